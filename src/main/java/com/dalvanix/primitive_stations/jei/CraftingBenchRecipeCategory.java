/*
 * Shows crafting bench recipes in JEI as a 3x3 input grid, one output slot and a catalyst slot.
 * The catalyst slot accepts any item in the CRAFTING_TRIGGER tag. The background is cut from a GUI
 * texture, and the category's size is taken from that cut-out. setRecipe places shaped recipes
 * according to their pattern size and row offset. Shapeless recipes are filled in reading order.
 */
package com.dalvanix.primitive_stations.jei;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.init.ModTags;
import com.dalvanix.primitive_stations.recipe.CraftingBenchRecipe;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

@ParametersAreNonnullByDefault
public class CraftingBenchRecipeCategory implements IRecipeCategory<CraftingBenchRecipe> {

    /**
     * Only a sub-rectangle of this texture is used, chosen in the constructor.
     */
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("primitive_stations", "textures/gui/jei_crafting.png");

    private final IDrawable background;
    private final IDrawable icon;

    public CraftingBenchRecipeCategory(IGuiHelper guiHelper) {
        // Crops a 116x54 region whose top-left corner is at (29,16) in the texture; the slot
        // coordinates in setRecipe are relative to this crop.
        background = guiHelper.createDrawable(TEXTURE, 29, 16, 116, 54);
        icon       = guiHelper.createDrawableItemStack(
                         new ItemStack(ModBlocks.crafting_bench.get()));
    }

    @Nonnull
    @Override
    public RecipeType<CraftingBenchRecipe> getRecipeType() {
        return ModJeiPlugin.CRAFTING_BENCH;
    }

    @Nonnull
    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.primitive_stations.crafting_bench");
    }

    /**
     * Width and height come from the cropped background, 116 by 54, so the category always matches
     * the image size.
     */
    @Override public int getWidth()  { return background.getWidth(); }
    @Override public int getHeight() { return background.getHeight(); }

    @Override
    public void draw(CraftingBenchRecipe recipe, IRecipeSlotsView recipeSlotsView,
                     GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // Only the background is painted here; JEI renders the slots and their contents.
        background.draw(guiGraphics, 0, 0);
    }

    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CraftingBenchRecipe recipe,
                          IFocusGroup focuses) {
        // Ingredients are stored row-major for shaped recipes, one entry per pattern cell.
        NonNullList<Ingredient> ingredients = recipe.m_7527_();

        // ---- 3x3 input grid ----
        if (recipe.isShaped()) {
            int patW      = recipe.getWidth();   // pattern columns
            int patH      = recipe.getHeight();  // pattern rows
            // The pattern is always placed from the left column; only its vertical position is
            // shifted.
            int rowOffset = recipe.getRowOffset(); // vertical offset of the pattern in the grid

            // All nine grid slots are added even when empty, so the full 3x3 grid appears on
            // screen.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    // Slots are spaced 18 pixels apart with a 1-pixel inset, so column 2, row 1
                    // lands at (37,19).
                    IRecipeSlotBuilder slot = builder.addSlot(
                        RecipeIngredientRole.INPUT,
                        1 + col * 18,
                        1 + row * 18
                    );

                    // Pattern row for this grid position
                    int patRow = row - rowOffset;
                    // Example: for a 2x2 pattern with rowOffset 1, grid row 0 gives patRow -1 and
                    // stays empty, grid row 1 maps to pattern row 0, and column 2 stays empty
                    // because it is not below patW.
                    if (col >= patW || patRow < 0 || patRow >= patH) continue; // empty cell

                    // Example: patRow 1, col 1 in a pattern 2 wide gives index 3, the bottom-right
                    // cell.
                    int idx = patRow * patW + col;
                    // If the list is shorter than the pattern, the remaining cells are left empty
                    // instead of throwing an exception.
                    if (idx < ingredients.size()) {
                        slot.addIngredients(ingredients.get(idx));
                    }
                }
            }
        } else {
            // Shapeless — fill all slots sequentially, empty at end
            int i = 0;
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 3; col++) {
                    IRecipeSlotBuilder slot = builder.addSlot(
                        RecipeIngredientRole.INPUT,
                        1 + col * 18,
                        1 + row * 18
                    );
                    // i moves forward only when an ingredient is placed, so ingredients fill the
                    // grid in reading order and trailing slots stay empty; any ingredients after
                    // the ninth are not shown.
                    if (i < ingredients.size()) slot.addIngredients(ingredients.get(i++));
                }
        }

        // ---- Output slot ----
        builder.addSlot(RecipeIngredientRole.OUTPUT, 95, 19)
               .addItemStack(recipe.m_8043_(RegistryAccess.f_243945_));

        // ---- Tier catalyst slot ----
        builder.addSlot(RecipeIngredientRole.CATALYST, 64, 37)
               .addIngredients(Ingredient.m_204132_(ModTags.CRAFTING_TRIGGER));
    }
}
