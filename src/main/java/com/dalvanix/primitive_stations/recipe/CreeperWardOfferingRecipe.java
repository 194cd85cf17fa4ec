/*
 * Holds a creeper-ward offering: one Ingredient tested against the item at container index 0, plus
 * a tier number taken from the last segment of the recipe id rather than from JSON. The recipe
 * produces no crafted result. Its serializer moves only the Ingredient, so the constructor
 * recomputes the tier from the id on every JSON or network load.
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

public class CreeperWardOfferingRecipe implements Recipe<Container> {

    private final ResourceLocation id;
    private final Ingredient        offering;
    private final int               tier;

    public CreeperWardOfferingRecipe(ResourceLocation id, Ingredient offering) {
        this.id       = id;
        this.offering = offering;
        // The parsed tier is clamped into 1..4: "tier7" gives 4, and "tier0" or "tier-2" give 1.
        this.tier     = Math.max(1, Math.min(4, tierFromId(id)));
    }

    /**
     * Takes the text after the final "/" of the id path, deletes every "tier" substring and parses
     * the rest. "tier3" yields 3, while "gold" or "tier_2" throw NumberFormatException and fall
     * back to 1.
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
        // Only index 0 is tested; the other slots never affect a match.
        return offering.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        // Both result methods hand back the shared ItemStack.f_41583_ constant instead of building
        // a stack per call.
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
        // The ingredient list always contains just the offering, with Ingredient.f_43901_ passed
        // as the list's default.
        return NonNullList.m_122783_(Ingredient.f_43901_, offering);
    }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.CREEPER_WARD_OFFERING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModRecipes.CREEPER_WARD_OFFERING_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<CreeperWardOfferingRecipe> {

        @Override
        public CreeperWardOfferingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Ingredient offering = Ingredient.m_43917_(json.get("offering"));
            return new CreeperWardOfferingRecipe(id, offering);
        }

        @Override
        @Nullable
        public CreeperWardOfferingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            Ingredient offering = Ingredient.m_43940_(buf);
            return new CreeperWardOfferingRecipe(id, offering);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, CreeperWardOfferingRecipe recipe) {
            // Only the Ingredient is written; the tier needs no bytes because the reader rebuilds
            // it from the id.
            recipe.offering.m_43923_(buf);
        }
    }
}
