package com.dalvanix.primitive_stations.compat;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Isolated Curios bridge.
 *
 * <p>The Curios API is referenced only by this class's method <em>bodies</em>. It is
 * reached only after a "curios" presence check, so when Curios is absent the API types
 * never load.
 */
final class CuriosCompat {
    private CuriosCompat() {}

    /** Whether any equipped Curios stack satisfies {@code predicate}. */
    static boolean hasEquippedMatching(Player player, Predicate<ItemStack> predicate) {
        // A player without a Curios inventory gives an empty result, which counts as nothing
        // equipped rather than an error.
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.isEquipped(predicate))
                .orElse(false);
    }
}
