/*
 * Defines a hammering recipe made of an input Ingredient, a fixed result stack, a tool Ingredient
 * and a hit count. The nested serializer reads these from JSON or a buffer and writes them back.
 * Matching looks only at the input at container index 0. The tool and the hit count are just
 * stored and exposed through getTool and getHitCount for callers to enforce. Every
 * result-returning method calls m_41777_ on the stored result instead of returning the field
 * itself.
 */
package com.dalvanix.primitive_stations.recipe;

import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.google.gson.JsonObject;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.MethodsReturnNonnullByDefault;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

@ParametersAreNonnullByDefault
@MethodsReturnNonnullByDefault
public class HammeringRecipe implements Recipe<Container> {

    private final ResourceLocation id;
    private final Ingredient ingredient;
    /**
     * Kept as a template; the accessors pass it through m_41777_ rather than handing out this
     * instance.
     */
    private final ItemStack result;
    private final Ingredient tool;
    /**
     * Not range-checked here; zero or negative values from JSON or the buffer pass through
     * unchanged.
     */
    private final int hitCount;

    public HammeringRecipe(ResourceLocation id, Ingredient ingredient,
                           ItemStack result, Ingredient tool, int hitCount) {
        this.id = id;
        this.ingredient = ingredient;
        this.result = result;
        this.tool = tool;
        this.hitCount = hitCount;
    }

    public int getHitCount() { return hitCount; }

    @Override
    public boolean m_5818_(Container container, Level level) {
        // The tool plays no part in matching; only the stack at container index 0 is tested
        // against the input Ingredient.
        return ingredient.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    // Convenience overload that needs no container or registry access.
    public ItemStack assemble() { return result.m_41777_(); }

    @Override
    public boolean m_8004_(int width, int height) { return true; }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122783_(Ingredient.f_43901_, ingredient);
    }

    public Ingredient getTool() { return tool; }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.HAMMERING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModRecipes.HAMMERING_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<HammeringRecipe> {

        @Override
        public HammeringRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Ingredient ingredient = Ingredient.m_43917_(json.get("ingredient"));
            ItemStack result = ShapedRecipe.m_151274_(json.getAsJsonObject("result"));
            // Without a "tool" key, the tool defaults to the minecraft:pickaxes tag, built by
            // parsing a fixed JSON string.
            Ingredient tool = json.has("tool")
                    ? Ingredient.m_43917_(json.get("tool"))
                    : Ingredient.m_43917_(GsonHelper.m_13864_("{\"tag\":\"minecraft:pickaxes\"}"));
            // The configured default is read once, when the recipe is parsed, so a later config
            // change leaves already loaded recipes alone. A non-numeric "hit_count" makes getAsInt
            // throw.
            int hitCount = json.has("hit_count")
                    ? json.get("hit_count").getAsInt()
                    : ModConfig.DEFAULT_HIT_COUNT.get();
            return new HammeringRecipe(id, ingredient, result, tool, hitCount);
        }

        @Nullable
        @Override
        public HammeringRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // The field order mirrors m_6178_: input, result, tool, hit count. The buffer carries
            // the already resolved tool and hit count, so the reading side never consults the
            // config default.
            Ingredient ingredient = Ingredient.m_43940_(buf);
            ItemStack result = buf.m_130267_();
            Ingredient tool = Ingredient.m_43940_(buf);
            int hitCount = buf.m_130242_();
            return new HammeringRecipe(id, ingredient, result, tool, hitCount);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, HammeringRecipe recipe) {
            recipe.ingredient.m_43923_(buf);
            buf.m_130055_(recipe.result);
            recipe.tool.m_43923_(buf);
            buf.m_130130_(recipe.hitCount);
        }
    }
}
