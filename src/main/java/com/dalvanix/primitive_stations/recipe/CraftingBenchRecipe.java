/*
 * Wraps an ordinary crafting recipe so that it sits under this mod's own recipe type and
 * serializer. Matching, assembling, the result, the ingredients and the book metadata are all
 * forwarded to the wrapped recipe. The nested Serializer first rewrites "#"-prefixed item
 * ingredients in the JSON into tag form. It then hands that same JSON to the stock f_44076_ or
 * f_44077_ serializer. It also counts leading blank pattern rows as a row offset, which goes over
 * the network together with a shaped flag.
 */
package com.dalvanix.primitive_stations.recipe;

import com.dalvanix.primitive_stations.init.ModRecipes;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;

public class CraftingBenchRecipe implements CraftingRecipe {

    /**
     * Receives every call except id, type and serializer; whether it is a ShapedRecipe decides how
     * the wrapper is written to the buffer.
     */
    private final CraftingRecipe inner;
    private final ResourceLocation id;
    /**
     * Count of blank rows before the first non-blank pattern row; stays 0 for recipes parsed
     * without a "pattern" array.
     */
    private final int rowOffset;

    public CraftingBenchRecipe(ResourceLocation id, CraftingRecipe inner, int rowOffset) {
        this.id = id;
        this.inner = inner;
        this.rowOffset = rowOffset;
    }

    public boolean isShaped() {
        return inner instanceof ShapedRecipe;
    }

    public int getWidth() {
        // Width and height fall back to 3 for anything that is not a ShapedRecipe, so pattern-free
        // recipes report a full 3x3 grid.
        return inner instanceof ShapedRecipe shaped ? shaped.getRecipeWidth() : 3;
    }

    public int getHeight() {
        return inner instanceof ShapedRecipe shaped ? shaped.getRecipeHeight() : 3;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModRecipes.CRAFTING_BENCH_TYPE.get();
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.CRAFTING_BENCH_SERIALIZER.get();
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return inner.m_8043_(registryAccess);
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return inner.m_7527_();
    }

    public boolean matches(CraftingContainer container, Level level) {
        return inner.m_5818_(container, level);
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        return inner.m_5874_(container, registryAccess);
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return inner.m_8004_(width, height);
    }

    @Override
    public String m_6076_() {
        return inner.m_6076_();
    }

    @Override
    public boolean m_5598_() {
        return inner.m_5598_();
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return inner.m_245232_();
    }

    /**
     * Casts any Container to CraftingContainer before forwarding, so a container of another class
     * throws ClassCastException.
     */
    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }

    public static class Serializer implements RecipeSerializer<CraftingBenchRecipe> {

        @Override
        public CraftingBenchRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // For example, pattern ["   ", " A ", "BBB"] gives an offset of 1, and an all-blank
            // pattern gives its full length.
            int rowOffset = 0;
            if (json.has("pattern")) {
                var pattern = json.getAsJsonArray("pattern");
                // Count the leading blank pattern rows.
                for (int i = 0; i < pattern.size(); i++) {
                    String line = pattern.get(i).getAsString();
                    if (line.isBlank()) rowOffset++;
                    else break;
                }
                // The rewrite edits the JSON in place and must run before the stock parse below,
                // or "#..." strings would reach it as item ids.
                if (json.has("key")) {
                    for (var entry : json.getAsJsonObject("key").entrySet())
                        normalizeTagIngredient(entry.getValue());
                }
            } else if (json.has("ingredients")) {
                for (var elem : json.getAsJsonArray("ingredients"))
                    normalizeTagIngredient(elem);
            }

            // A "pattern" key selects f_44076_ even if "ingredients" is also present.
            CraftingRecipe inner = json.has("pattern")
                    ? RecipeSerializer.f_44076_.m_6729_(id, json)
                    : RecipeSerializer.f_44077_.m_6729_(id, json);

            return new CraftingBenchRecipe(id, inner, rowOffset);
        }

        /** Converts `{"item": "#ns:tag"}` to `{"tag": "ns:tag"}` in a single ingredient JSON element. */
        private static void normalizeTagIngredient(JsonElement elem) {
            // Non-object elements, such as arrays of alternatives, are skipped, so a "#" entry
            // inside an array is not rewritten.
            if (!elem.isJsonObject()) return;
            JsonObject ingredientJson = elem.getAsJsonObject();
            if (ingredientJson.has("item")) {
                String value = ingredientJson.get("item").getAsString();
                // For example, {"item": "#minecraft:planks"} becomes {"tag": "minecraft:planks"}.
                if (value.startsWith("#")) {
                    ingredientJson.remove("item");
                    ingredientJson.addProperty("tag", value.substring(1));
                }
            }
        }

        @Override
        public CraftingBenchRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads in the order m_6178_ writes: the shaped flag, the row offset, then the inner
            // recipe.
            boolean shaped = buf.readBoolean();
            int rowOffset = buf.m_130242_();
            CraftingRecipe inner = shaped
                    ? RecipeSerializer.f_44076_.m_8005_(id, buf)
                    : RecipeSerializer.f_44077_.m_8005_(id, buf);
            return new CraftingBenchRecipe(id, inner, rowOffset);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, CraftingBenchRecipe recipe) {
            buf.writeBoolean(recipe.isShaped());
            buf.m_130130_(recipe.rowOffset);
            // Anything that is not a ShapedRecipe is cast to ShapelessRecipe, so another
            // CraftingRecipe class throws here.
            if (recipe.isShaped())
                RecipeSerializer.f_44076_.m_6178_(buf, (ShapedRecipe) recipe.inner);
            else
                RecipeSerializer.f_44077_.m_6178_(buf, (ShapelessRecipe) recipe.inner);
        }
    }
}
