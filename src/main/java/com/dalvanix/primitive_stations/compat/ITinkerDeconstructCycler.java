package com.dalvanix.primitive_stations.compat;

/**
 * Access to the deconstruction state and part cycling of a Tinkers' deconstruction table.
 */
public interface ITinkerDeconstructCycler {
    /**
     * @return {@code true} when deconstruction is active.
     */
    boolean ps_isDeconstructActive();

    /** Moves the selected part index by {@code delta}. */
    void ps_cyclePartIndex(int delta);
}
