// Stand-in for Tinkers' ToolPartItem: a part whose material is stored on the stack under "Material".
package slimeknights.tconstruct.library.tools.part;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;

public class ToolPartItem extends Item implements IToolPart {
    public ToolPartItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack withMaterial(MaterialVariantId material) {
        ItemStack stack = new ItemStack(this);
        stack.m_41784_().m_128359_("Material", material.toString());
        return stack;
    }
}
