/*
 * Shows each workshop core offering recipe in JEI as one input slot holding the offering, followed
 * by a grey label with the range for the recipe's tier. ModJeiPlugin registers this category and
 * its recipes under WORKSHOP_CORE_OFFERING. setRecipe places the slot from the recipe's offering,
 * and draw asks ModConfig for the range on every call instead of keeping it in a field.
 */
package com.dalvanix.primitive_stations.jei;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.recipe.WorkshopCoreOfferingRecipe;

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

public class WorkshopCoreOfferingCategory implements IRecipeCategory<WorkshopCoreOfferingRecipe> {

    private final IDrawable background;
    private final IDrawable icon;

    public WorkshopCoreOfferingCategory(IGuiHelper helper) {
        // A blank 90 by 23 area holds the offering slot at (5, 3) and the label that draw starts
        // at x 27, y 8.
        this.background = helper.createBlankDrawable(90, 23);
        this.icon = helper.createDrawableItemStack(new ItemStack(ModBlocks.workshop_core.get()));
    }

    @Override
    public RecipeType<WorkshopCoreOfferingRecipe> getRecipeType() {
        return ModJeiPlugin.WORKSHOP_CORE_OFFERING;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.primitive_stations.workshop_core_offering");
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
    public void setRecipe(IRecipeLayoutBuilder builder, WorkshopCoreOfferingRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 5, 3)
            .addIngredients(recipe.getOffering());
    }

    @Override
    public void draw(WorkshopCoreOfferingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The range comes from ModConfig's workshop core table for this recipe's tier and is read
        // again on each draw. Unlike the soul anchor label, this one has no ± sign. A range of 1
        // shows "1 block", while 0 or 6 show "0 blocks" and "6 blocks", since only exactly 1 takes
        // the singular.
        int range = ModConfig.getWorkshopCoreRange(recipe.getTier());

        // Grey range label next to the offering slot
        guiGraphics.m_280056_(font, String.valueOf(range) + (range == 1 ? " block" : " blocks"), 27, 8, 0x808080, false);
    }
}
