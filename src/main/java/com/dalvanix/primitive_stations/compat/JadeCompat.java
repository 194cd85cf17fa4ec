package com.dalvanix.primitive_stations.compat;

import com.dalvanix.primitive_stations.init.ModConfig;

import net.minecraft.world.entity.player.Player;

/**
 * Jade gate backed by {@link EquipmentQualification}. Runs on the client, so it uses
 * {@link EquipmentQualification#qualifiesClient}.
 */
public final class JadeCompat {

    /** The configured gating conditions for Jade. */
    public static EquipmentQualification.Config config() {
        // A new Config is built from the current config values on every call, so edits apply at
        // the next check without a restart.
        return EquipmentQualification.Config.fromStrings(
                ModConfig.JADE_COMPAT_ITEM.get(),
                ModConfig.JADE_COMPAT_TAG.get(),
                ModConfig.JADE_COMPAT_MODIFIER.get(),
                ModConfig.JADE_COMPAT_STAGE.get());
    }

    /** Whether {@code player} qualifies for the Jade information. */
    public static boolean playerQualifies(Player player) {
        // Uses the client check, so the stage condition reflects the local player's stages.
        return EquipmentQualification.qualifiesClient(player, config());
    }

    private JadeCompat() {}
}
