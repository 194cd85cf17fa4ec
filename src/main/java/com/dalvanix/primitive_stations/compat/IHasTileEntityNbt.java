package com.dalvanix.primitive_stations.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Duck interface exposing stored block entity NBT, the display block state and core
 * range registration.
 */
public interface IHasTileEntityNbt {

    /** Returns the stored tile entity NBT, or null. */
    @Nullable
    CompoundTag primitiveStations_getTileEntityNbt();

    /** Stores the tile entity NBT. */
    void primitiveStations_setTileEntityNbt(@Nullable CompoundTag nbt);

    /** Returns the synced NBT, or null. */
    @Nullable
    CompoundTag primitiveStations_getSyncedNbt();

    /** Returns the block state to display, or null. */
    @Nullable
    BlockState primitiveStations_getDisplayBlockState();

    /** Unregisters the range contribution from workshop cores. */
    void primitiveStations_unregisterWorkshopCore();

    /** Unregisters the range contribution from creeper ward cores. */
    void primitiveStations_unregisterCreeperWard();

    /** Re-registers the range contributions. */
    void primitiveStations_reregisterRanges();
}
