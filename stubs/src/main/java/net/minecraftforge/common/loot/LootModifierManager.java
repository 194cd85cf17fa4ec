// Host-only stand-in for Forge's LootModifierManager: loads the global loot modifiers from data and applies them to drops.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

/**
 * Unlike Forge's manager, which is a reload listener, this keeps the loaded modifiers in static
 * state that each load call replaces in full. Until load runs, modifiers() is empty and apply
 * returns the drops unchanged. A failing entry is logged and skipped. An unreadable index file
 * throws out of load and leaves the earlier list in place.
 */
public final class LootModifierManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation INDEX = new ResourceLocation("forge", "loot_modifiers/global_loot_modifiers.json");
    private static List<IGlobalLootModifier> modifiers = List.of();

    private LootModifierManager() {
    }

    // Reads data/forge/loot_modifiers/global_loot_modifiers.json of every pack ("replace" drops earlier packs' entries),
    // then decodes each entry's data/<ns>/loot_modifiers/<path>.json with the codec registered under its "type".
    public static void load(ResourceManager manager) {
        Map<ResourceLocation, List<Resource>> all = manager.m_214160_("loot_modifiers", id -> id.m_135815_().endsWith(".json"));
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        for (Resource index : all.getOrDefault(INDEX, List.of())) {
            JsonObject json = read(index).getAsJsonObject();
            if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
            for (JsonElement entry : json.getAsJsonArray("entries")) entries.add(new ResourceLocation(entry.getAsString()));
        }
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (ResourceLocation entry : entries) {
            List<Resource> stack = all.get(new ResourceLocation(entry.m_135827_(), "loot_modifiers/" + entry.m_135815_() + ".json"));
            try {
                if (stack == null) throw new IllegalStateException("no file for it");
                JsonObject json = read(stack.get(stack.size() - 1)).getAsJsonObject();
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getValue(type);
                if (codec == null) throw new IllegalStateException("unknown type " + type);
                loaded.add(codec.decode(json));
            } catch (RuntimeException e) {
                LOGGER.error("Could not load loot modifier {}: {}", entry, e.getMessage());
            }
        }
        modifiers = List.copyOf(loaded);
        LOGGER.info("Loaded {} global loot modifiers", modifiers.size());
    }

    private static JsonElement read(Resource resource) {
        try (Reader reader = resource.m_215508_()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<IGlobalLootModifier> modifiers() {
        return modifiers;
    }

    // What Forge does after a block's loot table rolled: each loaded modifier in order rewrites the drops.
    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }
}
