package com.dalvanix.primitive_stations.registry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Generic per-dimension map of "block-position + range" pairs. Each entry
 * is keyed by a UUID supplied by the registering owner.
 *
 * <p>The {@link Entry} record carries position, range and tier as
 * <em>live suppliers</em> rather than fixed values, so changes are picked
 * up on the next lookup without unregistering and reregistering.
 *
 * <p>Lookups are {@code O(n)} in registered entries.
 */
public class BlockRangeRegistry {

    /**
     * Entry in the registry. {@code range} is evaluated on every lookup
     * so changes propagate live. {@code onConsume} is an optional hook
     * the owner may attach; it may be null.
     */
    public record Entry(
            ResourceKey<Level> dimension,
            Supplier<BlockPos> pos,
            Supplier<Integer> range,
            Supplier<Integer> tier,
            @Nullable Runnable onConsume
    ) {
        public @Nullable Runnable onConsume() { return onConsume; }
    }

    private final Map<UUID, Entry> entries = new HashMap<>();

    public void register(
            UUID uuid,
            ResourceKey<Level> dim,
            Supplier<BlockPos> pos,
            Supplier<Integer> range,
            Supplier<Integer> tier,
            @Nullable Runnable onConsume) {
        // Reusing a UUID replaces that owner's previous entry instead of adding a second one.
        entries.put(uuid, new Entry(dim, pos, range, tier, onConsume));
    }

    public void unregister(UUID uuid) {
        // Removing an unknown UUID does nothing.
        entries.remove(uuid);
    }

    /** True when any registered entry in {@code dim} is active and its XYZ AABB contains {@code (x, y, z)}. */
    public boolean isInRange(ResourceKey<Level> dim, double x, double y, double z) {
        return findFirstInRange(dim, x, y, z).isPresent();
    }

    /**
     * Return the first registered entry whose AABB contains {@code (x, y, z)}.
     *
     * <p>Iteration order for entries in the same dim is HashMap-ordered —
     * not deterministic across runs, so overlapping AABBs from multiple
     * entries would pick non-deterministically.
     */
    public Optional<Entry> findFirstInRange(ResourceKey<Level> dim, double x, double y, double z) {
        // A minimum tier of 0 still skips entries whose live tier is negative.
        return findFirstInRangeWithMinTier(dim, x, y, z, 0);
    }

    /** As {@link #findFirstInRange} but skips entries whose live
     *  {@code tier} is below {@code minTier}. */
    public Optional<Entry> findFirstInRangeWithMinTier(
            ResourceKey<Level> dim, double x, double y, double z, int minTier) {
        for (Entry e : entries.values()) {
            if (!e.dimension().equals(dim)) continue;
            if (e.tier().get() < minTier) continue;
            int r = e.range().get();
            // A range of zero or less switches the entry off without unregistering it.
            if (r <= 0) continue;
            BlockPos p = e.pos().get();
            // Distances are measured from the block centre. Example: a block at x=10 with r=2
            // covers x from 8.5 to 12.5 inclusive.
            double dx = x - (p.m_123341_() + 0.5);
            double dy = y - (p.m_123342_() + 0.5);
            double dz = z - (p.m_123343_() + 0.5);
            if (Math.abs(dx) <= r && Math.abs(dy) <= r && Math.abs(dz) <= r) {
                return Optional.of(e);
            }
        }
        return Optional.empty();
    }

    /** True when any registered entry in {@code dim} containing {@code (x, y, z)} satisfies {@code predicate}. */
    public boolean anyInRange(ResourceKey<Level> dim, double x, double y, double z, Predicate<Entry> predicate) {
        for (Entry e : entries.values()) {
            if (!e.dimension().equals(dim)) continue;
            int r = e.range().get();
            if (r <= 0) continue;
            BlockPos p = e.pos().get();
            double dx = x - (p.m_123341_() + 0.5);
            double dy = y - (p.m_123342_() + 0.5);
            double dz = z - (p.m_123343_() + 0.5);
            if (Math.abs(dx) <= r && Math.abs(dy) <= r && Math.abs(dz) <= r) {
                // The predicate sees only entries already inside their own range. Tier is not
                // checked here.
                if (predicate.test(e)) return true;
            }
        }
        return false;
    }

    /**
     * True when any registered {@code tier > 0} entry in {@code dim}
     * lies within a fixed {@code radius} (per axis) of {@code (x, y, z)},
     * ignoring the entry's own range.
     */
    public boolean anyCalibratedWithinFixedRange(ResourceKey<Level> dim, double x, double y, double z, int radius) {
        for (Entry e : entries.values()) {
            if (!e.dimension().equals(dim)) continue;
            // Tier must be strictly positive here, and the entry's range is ignored. A radius of 0
            // matches only the block centre itself.
            if (e.tier().get() <= 0) continue;
            BlockPos p = e.pos().get();
            double dx = x - (p.m_123341_() + 0.5);
            double dy = y - (p.m_123342_() + 0.5);
            double dz = z - (p.m_123343_() + 0.5);
            if (Math.abs(dx) <= radius && Math.abs(dy) <= radius && Math.abs(dz) <= radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * This returns the map's live values view. Registering or unregistering while iterating it
     * throws ConcurrentModificationException.
     */
    public Collection<Entry> entries() { return entries.values(); }

    public int size() { return entries.size(); }

    /** Drop every entry. */
    public void clear() { entries.clear(); }
}
