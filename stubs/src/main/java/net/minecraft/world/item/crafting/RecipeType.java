// Stand-in for Minecraft's RecipeType: a recipe kind, named by its id.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = simple(new ResourceLocation("minecraft", "crafting"));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        String name = id.toString();
        return new RecipeType<T>() {
            @Override public String toString() { return name; }
        };
    }
}
