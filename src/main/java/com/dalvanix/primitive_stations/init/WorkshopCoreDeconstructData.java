/*
 * Reads deconstruction drop lists from data packs on every resource reload and serves them by
 * block id. The reload method parses the matching JSON files through loadAll on the background
 * executor and then waits at the reload barrier. It then swaps the finished map into the static
 * DATA on the game executor, where getEntryFor reads it.
 */
package com.dalvanix.primitive_stations.init;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Loads all JSON files under workshop_core_deconstruct/ on reload.
 * Each file maps one block type (by file path) to a list of drop ItemStacks.
 *
 * Path format:  workshop_core_deconstruct/stone_anvil/iron_anvil.json
 *               → block id "stone_anvil:iron_anvil"
 *
 * File format:
 * {
 *   "drops": [
 *     { "item": "primitive_stations:metal_plate", "count": 4 },
 *     { "item": "minecraft:copper_block", "count": 1 }
 *   ],
 *   "require_state": { ... }   (optional)
 * }
 */
public class WorkshopCoreDeconstructData implements PreparableReloadListener {

    /**
     * drops is empty when the array is empty or every item was skipped; requireState is empty when
     * the file has no require_state. No state matching happens in this class.
     */
    public record Entry(List<ItemStack> drops, Map<String, String> requireState) {}

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    /**
     * DATA is replaced as a whole, never changed in place. Readers keep whatever map was current,
     * and before the first reload it is empty.
     */
    private static Map<ResourceLocation, Entry> DATA = new HashMap<>();

    @Override
    public CompletableFuture<Void> m_5540_(
            PreparationBarrier barrier,
            ResourceManager manager,
            ProfilerFiller prepProfiler,
            ProfilerFiller applyProfiler,
            Executor backgroundExecutor,
            Executor gameExecutor
    ) {
        // The parse runs before the barrier and the swap runs after it, so DATA changes only in
        // the apply phase, on the game executor.
        return CompletableFuture.supplyAsync(() -> loadAll(manager), backgroundExecutor)
                .thenCompose(barrier::m_6769_)
                .thenAcceptAsync(loaded -> {
                    DATA = loaded;
                    LOGGER.info("[PrimitiveStations] Loaded {} workshop_core_deconstruct entries", loaded.size());
                }, gameExecutor);
    }

    private Map<ResourceLocation, Entry> loadAll(ResourceManager manager) {
        Map<ResourceLocation, Entry> result = new HashMap<>();
        Map<ResourceLocation, List<Resource>> stacks = manager.m_214160_(
                "workshop_core_deconstruct",
                loc -> loc.m_135815_().endsWith(".json")
        );

        for (var entry : stacks.entrySet()) {
            // Last resource in the stack wins
            Resource resource = entry.getValue().get(entry.getValue().size() - 1);
            try (Reader reader = resource.m_215508_()) {
                JsonObject obj = GSON.fromJson(reader, JsonObject.class);

                // Derive block ID from file path:
                // "workshop_core_deconstruct/stone_anvil/iron_anvil.json" → "stone_anvil:iron_anvil"
                String path = entry.getKey().m_135815_(); // e.g. "workshop_core_deconstruct/stone_anvil/iron_anvil.json"
                // The prefix length matches the folder passed above. For example,
                // "workshop_core_deconstruct/foo.json" gives inner "foo", which has no slash, so
                // the file is skipped. "workshop_core_deconstruct/a/b/c.json" gives block id
                // a:b/c.
                String inner = path.substring("workshop_core_deconstruct/".length(),
                        path.length() - ".json".length()); // "stone_anvil/iron_anvil"
                int slash = inner.indexOf('/');
                if (slash < 0) {
                    LOGGER.warn("[PrimitiveStations] Skipping malformed deconstruct path: {}", path);
                    continue;
                }
                // Characters that are not valid in a resource location throw here. The catch below
                // then skips the whole file.
                ResourceLocation blockId = ResourceLocation.fromNamespaceAndPath(
                        inner.substring(0, slash), inner.substring(slash + 1));

                List<ItemStack> drops = new ArrayList<>();
                // A file with no drops array fails on the loop below and is skipped by the catch.
                JsonArray dropsArr = obj.getAsJsonArray("drops");
                for (JsonElement el : dropsArr) {
                    JsonObject dropObj = el.getAsJsonObject();
                    String itemStr = dropObj.get("item").getAsString();
                    // count is used as written; when it is absent it defaults to 1.
                    int count = dropObj.has("count") ? dropObj.get("count").getAsInt() : 1;
                    // An item string that cannot be parsed throws and loses the whole file, not
                    // just this drop.
                    Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(itemStr));
                    if (item == null) {
                        LOGGER.warn("[PrimitiveStations] Unknown item '{}' in deconstruct entry for {}", itemStr, blockId);
                        // Only this drop is dropped; the rest of the entry still loads.
                        continue;
                    }
                    drops.add(new ItemStack(item, count));
                }

                // Optional block state predicate (property name → value)
                Map<String, String> requireState = new HashMap<>();
                if (obj.has("require_state")) {
                    JsonObject stateObj = obj.getAsJsonObject("require_state");
                    for (var prop : stateObj.entrySet()) {
                        // A primitive becomes its string form, so true is stored as "true". An
                        // object or array value throws and skips the file.
                        requireState.put(prop.getKey(), prop.getValue().getAsString());
                    }
                }

                // Two files in different data namespaces can give the same block id; the later put
                // wins, and HashMap iteration order decides which is later.
                result.put(blockId, new Entry(drops, requireState));
            } catch (Exception e) {
                // Catching here keeps one bad file from aborting the reload; the loop continues
                // with the next file.
                LOGGER.warn("[PrimitiveStations] Failed to load deconstruct entry {}: {}", entry.getKey(), e.getMessage());
            }
        }
        return result;
    }

    public static Entry getEntryFor(ResourceLocation blockId) {
        // Returns null for a block with no entry, including any lookup made before the first
        // reload finishes.
        return DATA.get(blockId);
    }
}
