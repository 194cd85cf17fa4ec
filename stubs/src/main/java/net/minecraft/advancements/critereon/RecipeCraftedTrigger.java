// Stand-in for Minecraft's RecipeCraftedTrigger: no advancements here; each trigger is recorded.
package net.minecraft.advancements.critereon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class RecipeCraftedTrigger {
    /** Host: one entry per trigger call. */
    public record Fired(ServerPlayer player, ResourceLocation recipeId, List<ItemStack> ingredients) {}

    public final List<Fired> fired = new CopyOnWriteArrayList<>();

    /** trigger(player, recipeId, ingredients) */
    public void m_280437_(ServerPlayer player, ResourceLocation recipeId, List<ItemStack> ingredients) {
        fired.add(new Fired(player, recipeId, List.copyOf(ingredients)));
    }
}
