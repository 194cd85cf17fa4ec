// Stand-in for Forge's ForgeHooks: the furnace's fuel lookup, asking FurnaceFuelBurnTimeEvent.
package net.minecraftforge.common;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;

public final class ForgeHooks {
    private ForgeHooks() {
    }

    // Host-only: items carry no burn time of their own here (the vanilla set burns 0), so -1 falls back to 0.
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        FurnaceFuelBurnTimeEvent event = new FurnaceFuelBurnTimeEvent(stack, -1, recipeType);
        MinecraftForge.EVENT_BUS.post(event);
        return Math.max(event.getBurnTime(), 0);
    }
}
