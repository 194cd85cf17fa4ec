// Stand-in for Minecraft's Ingredient: accepts stacks of listed items or of items in listed tags.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    /** Each value is an ItemStack (that item) or a TagKey<Item> (any item in the tag). */
    private final List<Object> values;

    private Ingredient(List<Object> values) { this.values = values; }

    public static Ingredient m_43927_(ItemStack... stacks) {
        List<Object> values = new ArrayList<>();
        for (ItemStack stack : stacks) if (!stack.m_41619_()) values.add(stack);
        return values.isEmpty() ? f_43901_ : new Ingredient(values);
    }

    public static Ingredient m_204132_(TagKey<Item> tag) { return new Ingredient(List.of(tag)); }

    @Override
    @SuppressWarnings("unchecked")
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (Object value : values) {
            if (value instanceof ItemStack s ? stack.m_150930_(s.m_41720_()) : stack.m_204117_((TagKey<Item>) value)) return true;
        }
        return false;
    }

    /** The stacks this ingredient shows: listed items, and the current contents of listed tags. */
    @SuppressWarnings("unchecked")
    public ItemStack[] m_43908_() {
        Set<Item> items = new LinkedHashSet<>();
        for (Object value : values) {
            if (value instanceof ItemStack s) items.add(s.m_41720_());
            else for (Object o : TagRegistry.values((TagKey<Item>) value)) items.add((Item) o);
        }
        // The shown stacks are fresh single items, so the count and data of a listed stack are
        // lost and an item that is listed twice, or sits in two listed tags, appears once.
        // Minecraft returns each listed stack itself and keeps such repeats.
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean m_43947_() { return values.isEmpty(); }

    /** An {"item": id} or {"tag": id} object, or a non-empty array of them. */
    public static Ingredient m_43917_(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        if (json.isJsonObject()) return new Ingredient(List.of(valueFromJson(json.getAsJsonObject())));
        if (!json.isJsonArray()) throw new JsonSyntaxException("Expected item to be object or array of objects");
        if (json.getAsJsonArray().isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
        List<Object> values = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new JsonSyntaxException("Expected item to be object");
            values.add(valueFromJson(e.getAsJsonObject()));
        }
        return new Ingredient(values);
    }

    private static Object valueFromJson(JsonObject json) {
        if (json.has("item") && json.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) return new ItemStack(ShapedRecipe.itemFromJson(json));
        if (json.has("tag")) return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(json.get("tag").getAsString()));
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    /** Written as the list of stacks it shows (tags resolved now). */
    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] items = m_43908_();
        buf.m_130130_(items.length);
        for (ItemStack stack : items) buf.m_130055_(stack);
    }

    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        ItemStack[] items = new ItemStack[buf.m_130242_()];
        for (int i = 0; i < items.length; i++) items[i] = buf.m_130267_();
        return m_43927_(items);
    }

    @Override public String toString() { return "Ingredient" + values; }
}
