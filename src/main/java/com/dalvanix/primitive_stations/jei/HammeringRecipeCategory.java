/*
 * Shows stone anvil hammering recipes in JEI. The input, tool and output slots sit in a row, and
 * the number of hits needed is written underneath. The constructor makes a blank background of the
 * right size, and draw paints the texture and the hit count over it each frame.
 */
package com.dalvanix.primitive_stations.jei;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.recipe.HammeringRecipe;
import com.mojang.blaze3d.systems.RenderSystem;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class HammeringRecipeCategory implements IRecipeCategory<HammeringRecipe> {

    private final IDrawable background;
    private final IDrawable icon;

    /**
     * Instance field rather than static, so each category object holds its own ResourceLocation.
     */
    private final ResourceLocation BG_TEXTURE =
        new ResourceLocation("primitive_stations", "textures/gui/jei_hammering.png");

    public HammeringRecipeCategory(IGuiHelper guiHelper) {
        // Blank drawable only sets the 118x54 size; the visible image is drawn in draw.
        background = guiHelper.createBlankDrawable(118, 54);
        icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.stone_anvil.get()));
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public void draw(HammeringRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // Binds the texture to shader slot 0 before the blit call.
        RenderSystem.setShaderTexture(0, BG_TEXTURE);
        // The region and the declared texture size are both 118x54, so the entire image is drawn
        // once at 1:1 scale.
        guiGraphics.m_280163_(BG_TEXTURE, 0, 0, 0.0F, 0.0F, 118, 54, 118, 54);
        
        // Writes the hit count as, say, "4x" at (41,36) below the tool slot, in white with a
        // shadow.
        guiGraphics.m_280056_(
            Minecraft.m_91087_().f_91062_,
            recipe.getHitCount() + "x",
            41,
            36,
            0xFFFFFF,
            true
        );
    }

    @Override
    public RecipeType<HammeringRecipe> getRecipeType() {
        return ModJeiPlugin.HAMMERING;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.stone_anvil.hammering");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, HammeringRecipe recipe, IFocusGroup focuses) {
        // Input (left), Tool (center), Output (right) — all at y=19
        builder.addSlot(RecipeIngredientRole.INPUT, 11, 19)
                .addIngredients(recipe.m_7527_().get(0));
        // The tool is a catalyst: it is needed for the recipe but is not listed as consumed input.
        builder.addSlot(RecipeIngredientRole.CATALYST, 35, 19)
                .addIngredients(recipe.getTool());
        // All three slots share y=19 and are spread across the 118-pixel width.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 91, 19)
                .addItemStack(recipe.m_8043_(RegistryAccess.f_243945_));
    }
}
