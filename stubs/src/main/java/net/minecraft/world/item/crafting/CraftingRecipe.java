// Stand-in for Minecraft's CraftingRecipe: a crafting-table recipe (over any Container, as the mod's bench recipe needs).
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public interface CraftingRecipe extends Recipe<Container> {
    @Override default RecipeType<?> m_6671_() { return RecipeType.f_44107_; }

    CraftingBookCategory m_245232_();
}
