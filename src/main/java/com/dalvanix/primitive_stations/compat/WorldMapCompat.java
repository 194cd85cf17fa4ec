package com.dalvanix.primitive_stations.compat;

import com.dalvanix.primitive_stations.init.ModConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

/**
 * Xaero's World Map support — same framework as {@link MinimapCompat}, targeting the
 * {@code xaeroworldmap} namespace with its own independently-configurable settings.
 * Players without qualifying gear get the no-world-map effect.
 */
public final class WorldMapCompat {

    /** Xaero's World Map's no-world-map status effect, registered in the {@code xaeroworldmap} namespace. */
    private static final ResourceLocation NO_WORLD_MAP_ID =
            ResourceLocation.fromNamespaceAndPath("xaeroworldmap", "no_world_map");

    /**
     * Separate from the minimap controller, with its own player state and settings. Its handlers
     * run only once this instance is registered on the event bus, and this effect id must match
     * the one hidden in HiddenEffectClientCompat.init.
     */
    public static final HiddenEffectCompat CONTROLLER = new HiddenEffectCompat(
            NO_WORLD_MAP_ID,
            ModConfig.WORLDMAP_COMPAT_ENABLED::get,
            () -> ModList.get().isLoaded("xaeroworldmap"),
            player -> EquipmentQualification.qualifiesServer(player, config()));

    /** The configured gating conditions for the world-map effect. */
    private static EquipmentQualification.Config config() {
        return EquipmentQualification.Config.fromStrings(
                ModConfig.WORLDMAP_COMPAT_ITEM.get(),
                ModConfig.WORLDMAP_COMPAT_TAG.get(),
                ModConfig.WORLDMAP_COMPAT_MODIFIER.get(),
                ModConfig.WORLDMAP_COMPAT_STAGE.get());
    }

    private WorldMapCompat() {}
}
