/*
 * Holds a soul-anchor offering: one Ingredient checked against the item at container index 0, plus
 * a tier derived from the last segment of the recipe id. The recipe yields no crafted result. Its
 * serializer carries only the Ingredient, so the constructor recomputes the tier from the id on
 * each JSON parse or network read.
 */
package com.dalvanix.primitive_stations.recipe;

import com.dalvanix.primitive_stations.init.ModRecipes;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SoulAnchorOfferingRecipe implements Recipe<Container> {

    private final ResourceLocation id;
    private final Ingredient        offering;
    private final int               tier;

    public SoulAnchorOfferingRecipe(ResourceLocation id, Ingredient offering) {
        this.id       = id;
        this.offering = offering;
        // The parsed number is clamped to 1..4, so "tier9" becomes 4 and "tier0" becomes 1.
        this.tier     = Math.max(1, Math.min(4, tierFromId(id)));
    }

    /**
     * Keeps the text after the final "/" of the id path, removes each "tier" occurrence and parses
     * what remains. "tier2" yields 2, while "ember" or "tier_a" throw NumberFormatException and
     * default to 1.
     */
    private static int tierFromId(ResourceLocation id) {
        String path = id.m_135815_();
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        try {
            return Integer.parseInt(name.replace("tier", ""));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public Ingredient getOffering() { return offering; }
    public int getTier() { return tier; }

    @Override
    public boolean m_5818_(Container container, Level level) {
        // Only index 0 is consulted; items in any other slot never change the outcome.
        return offering.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        // Both result methods return the shared ItemStack.f_41583_ constant rather than a new
        // stack.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_8004_(int width, int height) { return true; }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return ItemStack.f_41583_;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // The ingredient list holds just the offering, with Ingredient.f_43901_ given as the
        // list's default.
        return NonNullList.m_122783_(Ingredient.f_43901_, offering);
    }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.SOUL_ANCHOR_OFFERING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModRecipes.SOUL_ANCHOR_OFFERING_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<SoulAnchorOfferingRecipe> {

        @Override
        public SoulAnchorOfferingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Ingredient offering = Ingredient.m_43917_(json.get("offering"));
            return new SoulAnchorOfferingRecipe(id, offering);
        }

        @Override
        @Nullable
        public SoulAnchorOfferingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            Ingredient offering = Ingredient.m_43940_(buf);
            return new SoulAnchorOfferingRecipe(id, offering);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, SoulAnchorOfferingRecipe recipe) {
            // Only the Ingredient is written, because the reading side derives the tier from the
            // id again.
            recipe.offering.m_43923_(buf);
        }
    }
}
