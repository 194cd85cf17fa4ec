/*
 * Holds a workshop-core offering: one Ingredient tested against container index 0, a tier taken
 * from the recipe id, and a proximity-crafting flag read from an optional JSON key. The recipe
 * produces no crafted item; callers read the offering, tier and flag through the getters. Only the
 * Ingredient and the flag cross the network, in that order. The constructor rebuilds the tier from
 * the id on each side.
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

/**
 * Offering fed into the Workshop Core. The last segment of the recipe id determines
 * the tier number (clamped to 1..4), e.g.:
 *   .../workshop_core/tier1  →  tier 1
 */
public class WorkshopCoreOfferingRecipe implements Recipe<Container> {

    private final ResourceLocation id;
    private final Ingredient        offering;
    private final int               tier;
    /**
     * False when "enableProximityCrafting" is absent from the JSON; otherwise it comes from
     * getAsBoolean on that value.
     */
    private final boolean           enableProximityCrafting;

    public WorkshopCoreOfferingRecipe(ResourceLocation id, Ingredient offering, boolean enableProximityCrafting) {
        this.id                     = id;
        this.offering               = offering;
        // Clamping means a parsed 10 becomes 4 and a parsed 0 or negative number becomes 1.
        this.tier                   = Math.max(1, Math.min(4, tierFromId(id)));
        this.enableProximityCrafting = enableProximityCrafting;
    }

    /**
     * Removes every "tier" from the last path segment and parses the remainder. "tier10" gives 10
     * before clamping, while a bare "tier" leaves an empty string, throws NumberFormatException
     * and falls back to 1.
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

    public Ingredient getOffering()             { return offering; }
    public int getTier()                        { return tier; }
    public boolean isProximityCraftingEnabled() { return enableProximityCrafting; }

    @Override
    public boolean m_5818_(Container container, Level level) {
        // Matching checks index 0 only; neither the tier nor the flag is involved.
        return offering.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        // Both result methods return the shared ItemStack.f_41583_ constant instead of a fresh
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
        return NonNullList.m_122783_(Ingredient.f_43901_, offering);
    }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.WORKSHOP_CORE_OFFERING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModRecipes.WORKSHOP_CORE_OFFERING_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<WorkshopCoreOfferingRecipe> {

        @Override
        public WorkshopCoreOfferingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Ingredient offering = Ingredient.m_43917_(json.get("offering"));
            boolean enableProximityCrafting = json.has("enableProximityCrafting")
                    && json.get("enableProximityCrafting").getAsBoolean();
            return new WorkshopCoreOfferingRecipe(id, offering, enableProximityCrafting);
        }

        @Override
        @Nullable
        public WorkshopCoreOfferingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads in the order m_6178_ writes, Ingredient then flag; changing one side alone
            // desynchronises the buffer.
            Ingredient offering = Ingredient.m_43940_(buf);
            boolean enableProximityCrafting = buf.readBoolean();
            return new WorkshopCoreOfferingRecipe(id, offering, enableProximityCrafting);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, WorkshopCoreOfferingRecipe recipe) {
            recipe.offering.m_43923_(buf);
            buf.writeBoolean(recipe.enableProximityCrafting);
        }
    }
}
