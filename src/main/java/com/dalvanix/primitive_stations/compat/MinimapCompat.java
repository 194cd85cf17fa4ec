package com.dalvanix.primitive_stations.compat;

import com.dalvanix.primitive_stations.init.ModConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

/**
 * Xaero's Minimap support: composes {@link EquipmentQualification} (the shared
 * equipped-gear check) with {@link HiddenEffectCompat} (the effect controller).
 * Players without qualifying gear get the no-minimap effect.
 */
public final class MinimapCompat {

    /** Xaero's Minimap's no-minimap status effect, registered in the {@code xaerominimap} namespace. */
    private static final ResourceLocation NO_MINIMAP_ID =
            ResourceLocation.fromNamespaceAndPath("xaerominimap", "no_minimap");

    public static final HiddenEffectCompat CONTROLLER = new HiddenEffectCompat(
            NO_MINIMAP_ID,
            ModConfig.MINIMAP_COMPAT_ENABLED::get,
            () -> ModList.get().isLoaded("xaerominimap"),
            player -> EquipmentQualification.qualifiesServer(player, config()));

    /** The configured gating conditions for the minimap effect. */
    private static EquipmentQualification.Config config() {
        return EquipmentQualification.Config.fromStrings(
                ModConfig.MINIMAP_COMPAT_ITEM.get(),
                ModConfig.MINIMAP_COMPAT_TAG.get(),
                ModConfig.MINIMAP_COMPAT_MODIFIER.get(),
                ModConfig.MINIMAP_COMPAT_STAGE.get());
    }

    private MinimapCompat() {}
}
