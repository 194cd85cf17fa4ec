package com.dalvanix.primitive_stations.registry;

/**
 * Home for the in-memory runtime registries. These are not vanilla
 * registry entries — they're just maps queried by position.
 */
public class ModRegistries {
    /**
     * Process-wide shared instances; entries stay until unregistered or cleared.
     */
    public static final BlockRangeRegistry CREEPER_WARD = new BlockRangeRegistry();

    public static final BlockRangeRegistry WORKSHOP_CORE = new BlockRangeRegistry();
}
