// Stand-in for Minecraft's ShapedRecipe: a pattern matched anywhere in the crafting grid, mirrored or not.
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width, height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    public int getRecipeWidth() { return width; }
    public int getRecipeHeight() { return height; }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44076_; }
    @Override public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return recipeItems; }
    @Override public boolean m_8004_(int w, int h) { return w >= width && h >= height; }
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return result.m_41777_(); }

    @Override
    public boolean m_5818_(Container container, Level level) {
        // This method accepts any Container and returns false for anything that is not a
        // CraftingContainer, while Minecraft's shaped recipe is only ever matched against a
        // CraftingContainer.
        if (!(container instanceof CraftingContainer grid)) return false;
        for (int x = 0; x <= grid.m_39347_() - width; x++)
            for (int y = 0; y <= grid.m_39346_() - height; y++)
                if (matches(grid, x, y, true) || matches(grid, x, y, false)) return true;
        return false;
    }

    private boolean matches(CraftingContainer grid, int x0, int y0, boolean mirrored) {
        for (int i = 0; i < grid.m_39347_(); i++) {
            for (int j = 0; j < grid.m_39346_(); j++) {
                int k = i - x0, l = j - y0;
                Ingredient ingredient = Ingredient.f_43901_;
                if (k >= 0 && l >= 0 && k < width && l < height)
                    ingredient = recipeItems.get(mirrored ? width - k - 1 + l * width : k + l * width);
                if (!ingredient.test(grid.m_8020_(i + j * grid.m_39347_()))) return false;
            }
        }
        return true;
    }

    /** A result object: "item", optional "count" (at least 1). */
    public static ItemStack m_151274_(JsonObject json) {
        Item item = itemFromJson(json);
        if (json.has("data")) throw new JsonParseException("Disallowed data tag found");
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        return new ItemStack(item, count);
    }

    public static Item itemFromJson(JsonObject json) {
        String id = string(json, "item");
        ResourceLocation key = new ResourceLocation(id);
        if (!ForgeRegistries.ITEMS.containsKey(key)) throw new JsonSyntaxException("Unknown item '" + id + "'");
        Item item = ForgeRegistries.ITEMS.getValue(key);
        if (item == Items.AIR) throw new JsonSyntaxException("Invalid item: " + id);
        return item;
    }

    static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string");
        return e.getAsString();
    }

    static JsonObject object(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonObject()) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonObject");
        return e.getAsJsonObject();
    }

    static CraftingBookCategory category(JsonObject json) {
        // This stub upper-cases the name, so "building" and "BUILDING" both work, and an unknown
        // name throws IllegalArgumentException. Minecraft reads only the lower-case names and
        // falls back to MISC for an unknown one.
        return json.has("category") ? CraftingBookCategory.valueOf(string(json, "category").toUpperCase(Locale.ROOT)) : CraftingBookCategory.MISC;
    }

    static String group(JsonObject json) { return json.has("group") ? string(json, "group") : ""; }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Map<String, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : object(json, "key").entrySet()) {
                if (e.getKey().length() != 1)
                    throw new JsonSyntaxException("Invalid key entry: '" + e.getKey() + "' is an invalid symbol (must be 1 character only).");
                if (" ".equals(e.getKey())) throw new JsonSyntaxException("Invalid key entry: ' ' is a reserved symbol.");
                key.put(e.getKey(), Ingredient.m_43917_(e.getValue()));
            }
            String[] pattern = shrink(patternFromJson(json));
            int width = pattern[0].length(), height = pattern.length;
            Ingredient[] items = new Ingredient[width * height];
            Set<String> unused = new HashSet<>(key.keySet());
            for (int i = 0; i < pattern.length; i++) {
                for (int j = 0; j < width; j++) {
                    String s = pattern[i].substring(j, j + 1);
                    Ingredient ingredient = " ".equals(s) ? Ingredient.f_43901_ : key.get(s);
                    if (ingredient == null) throw new JsonSyntaxException("Pattern references symbol '" + s + "' but it's not defined in the key");
                    unused.remove(s);
                    items[j + width * i] = ingredient;
                }
            }
            if (!unused.isEmpty()) throw new JsonSyntaxException("Key defines symbols that aren't used in pattern: " + unused);
            ItemStack result = m_151274_(object(json, "result"));
            return new ShapedRecipe(id, group(json), category(json), width, height, NonNullList.m_122783_(Ingredient.f_43901_, items), result);
        }

        private static String[] patternFromJson(JsonObject json) {
            if (!(json.get("pattern") instanceof JsonArray rows)) throw new JsonSyntaxException("Missing pattern, expected to find a JsonArray");
            if (rows.size() > 3) throw new JsonSyntaxException("Invalid pattern: too many rows, 3 is maximum");
            if (rows.isEmpty()) throw new JsonSyntaxException("Invalid pattern: empty pattern not allowed");
            String[] pattern = new String[rows.size()];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = rows.get(i).getAsString();
                if (pattern[i].length() > 3) throw new JsonSyntaxException("Invalid pattern: too many columns, 3 is maximum");
                if (i > 0 && pattern[0].length() != pattern[i].length()) throw new JsonSyntaxException("Invalid pattern: each row must be the same width");
            }
            return pattern;
        }

        /** Drops blank rows and columns around the pattern. */
        private static String[] shrink(String[] rows) {
            int first = Integer.MAX_VALUE, last = 0, top = 0, blankBottom = 0;
            for (int i = 0; i < rows.length; i++) {
                String row = rows[i];
                int lead = 0;
                while (lead < row.length() && row.charAt(lead) == ' ') lead++;
                int end = row.length() - 1;
                while (end >= 0 && row.charAt(end) == ' ') end--;
                first = Math.min(first, lead);
                last = Math.max(last, end);
                if (end < 0) {
                    if (top == i) top++;
                    blankBottom++;
                } else {
                    blankBottom = 0;
                }
            }
            if (rows.length == blankBottom) return new String[0];
            String[] out = new String[rows.length - blankBottom - top];
            for (int i = 0; i < out.length; i++) out[i] = rows[i + top].substring(first, last + 1);
            return out;
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int width = buf.m_130242_(), height = buf.m_130242_();
            String group = buf.m_130277_();
            CraftingBookCategory category = CraftingBookCategory.values()[buf.m_130242_()];
            Ingredient[] items = new Ingredient[width * height];
            for (int i = 0; i < items.length; i++) items[i] = Ingredient.m_43940_(buf);
            ItemStack result = buf.m_130267_();
            return new ShapedRecipe(id, group, category, width, height, NonNullList.m_122783_(Ingredient.f_43901_, items), result);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe) {
            buf.m_130130_(recipe.width);
            buf.m_130130_(recipe.height);
            buf.m_130070_(recipe.group);
            buf.m_130130_(recipe.category.ordinal());
            for (Ingredient ingredient : recipe.recipeItems) ingredient.m_43923_(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
