package com.dalvanix.primitive_stations.compat;

import net.minecraft.world.inventory.Slot;

/**
 * Access to the result slot of a Tinkers' menu.
 */
public interface ITinkerMenuAccess {

    /** Returns the menu's result slot. */
    Slot ps_getResultSlot();
}
