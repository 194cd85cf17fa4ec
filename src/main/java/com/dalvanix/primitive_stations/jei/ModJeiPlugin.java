/*
 * Registers five JEI recipe categories, the recipe lists that fill them and the blocks that act as
 * their catalysts. JEI finds the class through @JeiPlugin and calls registerCategories,
 * registerRecipes and registerRecipeCatalysts. The five RecipeType constants tie these together:
 * each category returns its constant from getRecipeType, and the same constant keys its recipes
 * and its catalyst. Recipes are read from the RecipeManager reached through the Minecraft client,
 * so registerRecipes needs that client state to exist when JEI calls it.
 */
package com.dalvanix.primitive_stations.jei;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.recipe.CraftingBenchRecipe;
import com.dalvanix.primitive_stations.recipe.CreeperWardOfferingRecipe;
import com.dalvanix.primitive_stations.recipe.HammeringRecipe;
import com.dalvanix.primitive_stations.recipe.SoulAnchorOfferingRecipe;
import com.dalvanix.primitive_stations.recipe.WorkshopCoreOfferingRecipe;

import java.util.Comparator;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

@JeiPlugin
public class ModJeiPlugin implements IModPlugin {

    /**
     * Each constant pairs a namespace and path with a recipe class, and a category, its recipes
     * and its catalyst meet only when they use the same constant. This one sits in the stone_anvil
     * namespace, while the other four use primitive_stations.
     */
    public static final RecipeType<HammeringRecipe> HAMMERING = RecipeType.create("stone_anvil", "hammering", HammeringRecipe.class);

    public static final RecipeType<CraftingBenchRecipe> CRAFTING_BENCH = RecipeType.create("primitive_stations", "crafting_bench", CraftingBenchRecipe.class);

    public static final RecipeType<SoulAnchorOfferingRecipe> SOUL_ANCHOR_OFFERING =
        RecipeType.create("primitive_stations", "soul_anchor_offering", SoulAnchorOfferingRecipe.class);

    public static final RecipeType<CreeperWardOfferingRecipe> CREEPER_WARD_OFFERING =
        RecipeType.create("primitive_stations", "creeper_ward_offering", CreeperWardOfferingRecipe.class);

    public static final RecipeType<WorkshopCoreOfferingRecipe> WORKSHOP_CORE_OFFERING =
        RecipeType.create("primitive_stations", "workshop_core_offering", WorkshopCoreOfferingRecipe.class);

    @Override
    public ResourceLocation getPluginUid() {
        // JEI identifies this plugin by this value, which shares the stone_anvil namespace with
        // HAMMERING.
        return new ResourceLocation("stone_anvil", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // All five categories share one GUI helper and use it to build their blank backgrounds and
        // item icons.
        IGuiHelper helper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
            new HammeringRecipeCategory(helper),
            new CraftingBenchRecipeCategory(helper),
            new SoulAnchorOfferingCategory(helper),
            new CreeperWardOfferingCategory(helper),
            new WorkshopCoreOfferingCategory(helper)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Hammering and bench recipes are added in the order the recipe manager returns them. Only
        // the three offering types are reordered below.
        RecipeManager recipeManager = Minecraft.m_91087_().f_91073_.m_7465_();
        List<HammeringRecipe> hammering = recipeManager.m_44013_(ModRecipes.HAMMERING_TYPE.get());
        registration.addRecipes(HAMMERING, hammering);

        List<CraftingBenchRecipe> bench = recipeManager.m_44013_(ModRecipes.CRAFTING_BENCH_TYPE.get());
        registration.addRecipes(CRAFTING_BENCH, bench);

        // Sort by tier descending
        List<SoulAnchorOfferingRecipe> offerings = recipeManager.m_44013_(ModRecipes.SOUL_ANCHOR_OFFERING_TYPE.get())
            .stream()
            .sorted(Comparator.comparingInt(SoulAnchorOfferingRecipe::getTier).reversed())
            .toList();
        // Each offering list is sorted before it is registered, so JEI shows the highest tier
        // first. For example, tiers 1, 3, 2 come out as 3, 2, 1. The sort is stable, so recipes
        // with equal tiers keep the recipe manager's order.
        registration.addRecipes(SOUL_ANCHOR_OFFERING, offerings);

        List<CreeperWardOfferingRecipe> wardOfferings = recipeManager.m_44013_(ModRecipes.CREEPER_WARD_OFFERING_TYPE.get())
            .stream()
            .sorted(Comparator.comparingInt(CreeperWardOfferingRecipe::getTier).reversed())
            .toList();
        registration.addRecipes(CREEPER_WARD_OFFERING, wardOfferings);

        List<WorkshopCoreOfferingRecipe> coreOfferings = recipeManager.m_44013_(ModRecipes.WORKSHOP_CORE_OFFERING_TYPE.get())
            .stream()
            .sorted(Comparator.comparingInt(WorkshopCoreOfferingRecipe::getTier).reversed())
            .toList();
        registration.addRecipes(WORKSHOP_CORE_OFFERING, coreOfferings);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Each catalyst is the item form of the matching station block. JEI lists it on the
        // category and links it to that category's recipes.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.stone_anvil.get()), HAMMERING);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.crafting_bench.get()), CRAFTING_BENCH);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.soul_anchor.get()), SOUL_ANCHOR_OFFERING);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.creeper_ward.get()), CREEPER_WARD_OFFERING);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.workshop_core.get()), WORKSHOP_CORE_OFFERING);
    }
}
