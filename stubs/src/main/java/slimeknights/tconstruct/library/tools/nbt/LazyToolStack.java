// Stand-in for Tinkers' LazyToolStack: a tool stack whose tool data is read when asked.
package slimeknights.tconstruct.library.tools.nbt;

import net.minecraft.world.item.ItemStack;

public final class LazyToolStack {
    private final ItemStack stack;

    private LazyToolStack(ItemStack stack) {
        this.stack = stack;
    }

    public static LazyToolStack from(ItemStack stack) {
        return new LazyToolStack(stack);
    }

    public ItemStack getStack() {
        return stack;
    }
}
