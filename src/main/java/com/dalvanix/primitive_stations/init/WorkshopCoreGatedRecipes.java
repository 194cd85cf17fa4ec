package com.dalvanix.primitive_stations.init;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Loads all per-tier recipe ID lists from
 * workshop_core_recipes/tier{1-4}.json
 *
 * After each reload, call {@link #getRequiredTierForContainer} to ask which
 * Workshop Core tier the recipe matching a crafting container is gated at.
 */
public class WorkshopCoreGatedRecipes implements PreparableReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson   GSON   = new Gson();

    // tier (1-4) → set of gated recipe IDs at that tier
    private static final Map<Integer, Set<ResourceLocation>> GATED = new HashMap<>();

    @Override
    public CompletableFuture<Void> m_5540_(
            PreparationBarrier barrier,
            ResourceManager manager,
            ProfilerFiller prepProfiler,
            ProfilerFiller applyProfiler,
            Executor backgroundExecutor,
            Executor gameExecutor) {

        // The load runs in the background and is applied on the game executor after the barrier.
        // GATED is cleared and refilled in place.
        return CompletableFuture
                .supplyAsync(() -> loadAll(manager), backgroundExecutor)
                .thenCompose(barrier::m_6769_)
                .thenAcceptAsync(loaded -> {
                    GATED.clear();
                    GATED.putAll(loaded);
                }, gameExecutor);
    }

    private Map<Integer, Set<ResourceLocation>> loadAll(ResourceManager manager) {
        // Initialise all four tiers so missing files still get an empty set
        Map<Integer, Set<ResourceLocation>> result = new HashMap<>();
        // Because all four tiers are pre-filled, GATED is never empty after a reload. The isEmpty
        // shortcut at lookup only fires before the first reload.
        for (int t = 1; t <= 4; t++) result.put(t, new HashSet<>());

        for (int tier = 1; tier <= 4; tier++) {
            String fileName = "tier" + tier + ".json";

            // The predicate matches one exact path, so each namespace adds at most one tierN.json
            // per tier.
            Map<ResourceLocation, List<Resource>> stacks = manager.m_214160_(
                    "workshop_core_recipes",
                    loc -> loc.m_135815_().equals("workshop_core_recipes/" + fileName)
            );

            // Every pack's copy is read and unioned, so a pack can add gated ids but cannot remove
            // ids listed by another pack.
            for (var entry : stacks.entrySet()) {
                // Every resource in the stack is merged into the tier's set
                for (Resource resource : entry.getValue()) {
                    try (Reader reader = resource.m_215508_()) {
                        JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                        JsonArray  arr = obj.getAsJsonArray("recipes");
                        for (JsonElement el : arr) {
                            String id = el.getAsString();
                            // Ids are not checked against loaded recipes here; one with no recipe
                            // simply never matches at lookup.
                            result.get(tier).add(ResourceLocation.parse(id));
                        }
                    } catch (Exception e) {
                        // A bad file stops reading only that file. Ids added from it before the
                        // error stay in the set.
                        LOGGER.warn("[PrimitiveStations] Failed to load workshop_core_recipes/{}: {}", fileName, e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the Workshop Core tier a gated recipe matching the given container is listed at,
     * or 0 if no gated recipe matches.
     * Tiers are checked 4 → 1; the highest matching tier is returned.
     */
    public static int getRequiredTierForContainer(CraftingContainer container, Level level) {
        if (GATED.isEmpty()) return 0;

        RecipeManager rm = level.m_7465_();
        // Check tiers from most-restrictive (4) down to least-restrictive (1)
        for (int tier = 4; tier >= 1; tier--) {
            Set<ResourceLocation> gated = GATED.get(tier);
            if (gated == null || gated.isEmpty()) continue;
            for (ResourceLocation id : gated) {
                // Each call looks up and matches every gated id against the container. Ids with no
                // recipe, and recipes that are not crafting recipes, are passed over.
                Optional<? extends Recipe<?>> recipe = rm.m_44043_(id);
                if (recipe.isPresent()
                        && recipe.get() instanceof CraftingRecipe cr
                        && cr.m_5818_(container, level)) {
                    // An id listed in several tiers reports the highest one. For example, an id in
                    // tier2 and tier4 gives 4.
                    return tier; // highest gated tier whose recipe matches
                }
            }
        }
        return 0; // not gated
    }
}
