/*
 * Shows a creeper ward offering in JEI as one input slot for the offering item, followed by the
 * ward's range in blocks. The range is read from the config for the recipe's tier each time the
 * recipe is drawn. The background is blank.
 */
package com.dalvanix.primitive_stations.jei;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.recipe.CreeperWardOfferingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class CreeperWardOfferingCategory implements IRecipeCategory<CreeperWardOfferingRecipe> {

    private final IDrawable background;
    private final IDrawable icon;

    public CreeperWardOfferingCategory(IGuiHelper guiHelper) {
        // Empty 90x23 drawable that only reserves the category's size.
        background = guiHelper.createBlankDrawable(90, 23);
        icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.creeper_ward.get()));
    }

    @Override
    public RecipeType<CreeperWardOfferingRecipe> getRecipeType() {
        return ModJeiPlugin.CREEPER_WARD_OFFERING;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.primitive_stations.creeper_ward_offering");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CreeperWardOfferingRecipe recipe, IFocusGroup focuses) {
        // The single slot sits near the left edge, and the range text is drawn to its right.
        builder.addSlot(RecipeIngredientRole.INPUT, 5, 3)
            .addIngredients(recipe.getOffering());
    }

    @Override
    public void draw(CreeperWardOfferingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The range is looked up while drawing, so changes to the config show up in JEI without
        // rebuilding the recipe.
        int range = ModConfig.getCreeperWardRange(recipe.getTier());
        // Singular only for exactly 1, e.g. "1 block" but "3 blocks"; drawn grey at (27,8) without
        // a shadow.
        guiGraphics.m_280056_(font, range + (range == 1 ? " block" : " blocks"), 27, 8, 0x808080, false);
    }
}
