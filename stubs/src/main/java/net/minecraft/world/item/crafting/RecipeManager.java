// Stand-in for Minecraft's RecipeManager: the loaded recipes by id, looked up by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    /** The first recipe of the type (in load order) that matches the container. */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        return this.<C, T>m_44013_(type).stream().filter(r -> r.m_5818_(container, level)).findFirst();
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> recipe : byName.values()) if (recipe.m_6671_() == type) out.add((T) recipe);
        return out;
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    /** Host: every loaded recipe. */
    public Collection<Recipe<?>> getRecipes() { return byName.values(); }

    /** Host: replaces every recipe. */
    public void replaceAll(Map<ResourceLocation, Recipe<?>> recipes) { byName = new LinkedHashMap<>(recipes); }

    /** Host: loads recipe JSON files by id, as a data reload does; broken files are logged and skipped. */
    public void loadJson(Map<ResourceLocation, JsonObject> files) {
        Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                recipes.put(id, fromJson(id, json));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        replaceAll(recipes);
        LOGGER.info("Loaded {} recipes", recipes.size());
    }

    /** Reads one recipe: its "type" names the registered serializer that parses the rest. */
    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json) {
        if (!json.has("type") || !json.get("type").isJsonPrimitive()) throw new JsonSyntaxException("Missing type, expected to find a string");
        String type = json.get("type").getAsString();
        RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(type));
        if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }
}
