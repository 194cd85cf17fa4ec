// Stand-in for Minecraft's StatType: a kind of statistic keyed by a value (an item).
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public record StatType<T>(ResourceLocation id) {
    /** get(value) */
    public Stat<T> m_12902_(T value) { return new Stat<>(this, value); }
}
