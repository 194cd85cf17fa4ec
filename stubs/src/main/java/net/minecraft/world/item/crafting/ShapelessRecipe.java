// Stand-in for Minecraft's ShapelessRecipe: each ingredient matched by a different grid stack, in any position.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result,
                           NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44077_; }
    @Override public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public boolean m_8004_(int w, int h) { return w * h >= ingredients.size(); }
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return result.m_41777_(); }

    /** True when the non-empty stacks and the ingredients pair up one to one. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        // Matching here is a plain augmenting-path search that gives each ingredient its own
        // stack. Minecraft instead counts the stacks in StackedContents, and Forge passes recipes
        // with non-simple ingredients to RecipeMatcher.
        List<ItemStack> inputs = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) inputs.add(container.m_8020_(i));
        if (inputs.size() != ingredients.size()) return false;
        int[] owner = new int[inputs.size()];
        Arrays.fill(owner, -1);
        for (int ing = 0; ing < ingredients.size(); ing++)
            if (!assign(ing, inputs, owner, new boolean[inputs.size()])) return false;
        return true;
    }

    private boolean assign(int ing, List<ItemStack> inputs, int[] owner, boolean[] seen) {
        for (int i = 0; i < inputs.size(); i++) {
            if (seen[i] || !ingredients.get(ing).test(inputs.get(i))) continue;
            seen[i] = true;
            if (owner[i] < 0 || assign(owner[i], inputs, owner, seen)) {
                owner[i] = ing;
                return true;
            }
        }
        return false;
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            if (!(json.get("ingredients") instanceof JsonArray array)) throw new JsonParseException("Missing ingredients, expected to find a JsonArray");
            List<Ingredient> list = new ArrayList<>();
            for (JsonElement e : array) list.add(Ingredient.m_43917_(e));
            if (list.isEmpty()) throw new JsonParseException("No ingredients for shapeless recipe");
            // The limit is fixed at 9 in this stub, while Minecraft takes it from ShapedRecipe's
            // grid size, which Forge lets mods enlarge.
            if (list.size() > 9) throw new JsonParseException("Too many ingredients for shapeless recipe. The maximum is 9");
            ItemStack result = ShapedRecipe.m_151274_(ShapedRecipe.object(json, "result"));
            return new ShapelessRecipe(id, ShapedRecipe.group(json), ShapedRecipe.category(json), result,
                    NonNullList.m_122783_(Ingredient.f_43901_, list.toArray(new Ingredient[0])));
        }

        @Override
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            String group = buf.m_130277_();
            CraftingBookCategory category = CraftingBookCategory.values()[buf.m_130242_()];
            Ingredient[] items = new Ingredient[buf.m_130242_()];
            for (int i = 0; i < items.length; i++) items[i] = Ingredient.m_43940_(buf);
            ItemStack result = buf.m_130267_();
            return new ShapelessRecipe(id, group, category, result, NonNullList.m_122783_(Ingredient.f_43901_, items));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapelessRecipe recipe) {
            buf.m_130070_(recipe.group);
            buf.m_130130_(recipe.category.ordinal());
            buf.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) ingredient.m_43923_(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
