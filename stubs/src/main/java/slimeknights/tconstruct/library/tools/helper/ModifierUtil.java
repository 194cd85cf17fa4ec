// Stand-in for Tinkers' ModifierUtil: modifier levels of a stack (only modifiable tools carry modifiers).
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class ModifierUtil {
    private ModifierUtil() {}

    public static int getModifierLevel(ItemStack stack, ModifierId modifier) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable)) return 0;
        return ToolStack.from(stack).getModifierLevel(modifier);
    }
}
