// Stand-in for Minecraft's FeatureFlagSet: the feature flags a level enables or an item requires.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet(Set.of("minecraft:vanilla"));
    /** Every flag known here: what a level enables. */
    public static final FeatureFlagSet ALL = VANILLA;
    private final Set<String> flags;

    public FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }

    public boolean isSubsetOf(FeatureFlagSet other) { return other.flags.containsAll(flags); }
}
