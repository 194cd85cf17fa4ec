package com.dalvanix.primitive_stations.compat;

import com.dalvanix.primitive_stations.init.ModConfig;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Client side of the hidden-effect compat controllers (see {@link HiddenEffectCompat}).
 *
 * <p>Each enabled controlled effect gets a client extension that hides it from the
 * inventory and HUD effect panels.
 */
public final class HiddenEffectClientCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Suppresses the icon in both effect panels. */
    private static final IClientMobEffectExtensions HIDDEN = new IClientMobEffectExtensions() {
        // One shared instance serves every hidden effect, since it holds no per-effect state.
        @Override
        public boolean isVisibleInInventory(MobEffectInstance effectInstance) {
            return false;
        }

        @Override
        public boolean isVisibleInGui(MobEffectInstance effectInstance) {
            return false;
        }
    };

    /** Hides the effects of the enabled compat integrations on the client. */
    public static void init() {
        // The config is read only when init runs, so switching a compat on or off afterwards
        // changes nothing here until init runs again.
        if (ModConfig.MINIMAP_COMPAT_ENABLED.get()) {
            hide(ResourceLocation.fromNamespaceAndPath("xaerominimap", "no_minimap"));
        }
        if (ModConfig.WORLDMAP_COMPAT_ENABLED.get()) {
            hide(ResourceLocation.fromNamespaceAndPath("xaeroworldmap", "no_world_map"));
        }
    }

    private static void hide(ResourceLocation effectId) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
        if (effect == null) {
            // The effect is not registered in this client, so there is nothing to hide.
            return;
        }
        // The per-effect client render extension is held in MobEffect's private
        // effectRenderer field; swap it via reflection.
        try {
            // The field is looked up by this exact name. If it is not found, the exception below
            // is logged and the effect stays visible in the panels.
            Field field = MobEffect.class.getDeclaredField("effectRenderer");
            field.setAccessible(true);
            field.set(effect, HIDDEN);
        } catch (ReflectiveOperationException e) {
            // Purely cosmetic; log it and carry on.
            LOGGER.warn("Primitive Stations: failed to hide {} from the inventory effect panel", effectId, e);
        }
    }

    private HiddenEffectClientCompat() {}
}
