package com.dalvanix.primitive_stations.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side controller that keeps a status effect on every player who lacks a qualifying
 * item and removes it once the player qualifies. The effect is applied as ambient, without
 * particles or icon.
 *
 * <p>The client side hides the effect from the effect panels (see
 * {@link HiddenEffectClientCompat}).
 */
public final class HiddenEffectCompat {

    /** Duration of the applied effect; it is renewed before it runs out. */
    private static final int EFFECT_DURATION_TICKS = 6000;

    /** How often the player list is scanned for changes to apply. */
    private static final int POLL_INTERVAL_TICKS = 20;

    /** How often the effect is explicitly re-applied so it never expires. */
    private static final int REFRESH_INTERVAL_TICKS = 2000;

    private final ResourceLocation effectId;
    private final BooleanSupplier enabled;
    private final BooleanSupplier modsLoaded;
    private final Predicate<ServerPlayer> hasQualifyingItem;

    /**
     * Last applied state per player, so the poll only re-applies the effect when the state
     * actually changes instead of re-adding it every check.
     */
    private final Map<UUID, Boolean> hidden = new HashMap<>();

    /**
     * @param enabled           live config switch.
     * @param modsLoaded        live "are the required mods present" check.
     * @param hasQualifyingItem per-player qualification check (the effect is applied only when
     *                          this is {@code false}).
     */
    public HiddenEffectCompat(ResourceLocation effectId,
                              BooleanSupplier enabled,
                              BooleanSupplier modsLoaded,
                              Predicate<ServerPlayer> hasQualifyingItem) {
        this.effectId = effectId;
        this.enabled = enabled;
        this.modsLoaded = modsLoaded;
        this.hasQualifyingItem = hasQualifyingItem;
    }

    /** Whether the controller is wanted and its target effect is actually present. */
    private boolean active() {
        // Evaluated on every call, so config toggles apply live. A missing registry entry makes
        // this false, which keeps apply from ever receiving a null effect.
        return enabled.getAsBoolean() && modsLoaded.getAsBoolean() && getEffect() != null;
    }

    private MobEffect getEffect() {
        return ForgeRegistries.MOB_EFFECTS.getValue(effectId);
    }

    /** Force-sync {@code player}'s effect state immediately (login, respawn, or an equip change). */
    public void refresh(ServerPlayer player) {
        if (!active()) {
            return;
        }
        // Always applies the effect and records the result, bypassing the unchanged-state skip
        // used by the tick poll.
        apply(player, !hasQualifyingItem.test(player));
    }

    /** Adds or removes the effect on {@code player} according to {@code shouldHide} and records it. */
    private void apply(ServerPlayer player, boolean shouldHide) {
        if (shouldHide) {
            // Amplifier 0, ambient, no particles and no icon, lasting EFFECT_DURATION_TICKS
            // (6000).
            player.m_7292_(new MobEffectInstance(getEffect(), EFFECT_DURATION_TICKS, 0, true, false, false));
        } else {
            player.m_21195_(getEffect());
        }
        // The tick poll compares against this UUID-keyed entry to skip players whose state has not
        // changed.
        hidden.put(player.m_20148_(), shouldHide);
    }

    // -- Event hooks ----------------------------------------------------------------------

    @SubscribeEvent
    public void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only server players are handled. Equipment changes on other living entities are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's entry so the map holds only online players. The next login refresh
        // re-applies the effect.
        hidden.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    /**
     * Two duties. The quick poll ({@link #POLL_INTERVAL_TICKS}) catches qualification changes
     * that no equip event reports, such as Curios slots or stages. The slow re-push
     * ({@link #REFRESH_INTERVAL_TICKS}) renews the effect before it expires.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Handles only the END phase, so the work runs once per server tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!active()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // The tick count is shared by both schedules, so ticks that are multiples of 2000 also
        // fall on a 20-tick poll.
        int tick = server.m_129921_();
        // At 20 ticks this runs once a second. A player with no recorded state (wasHidden == null) is
        // always applied.
        if (tick % POLL_INTERVAL_TICKS == 0) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                boolean shouldHide = !hasQualifyingItem.test(player);
                Boolean wasHidden = hidden.get(player.m_20148_());
                // An effect cleared by other means (milk) counts as a change.
                if (wasHidden != null && wasHidden == shouldHide && (!shouldHide || player.m_21023_(getEffect()))) {
                    continue;   // no change — avoid re-adding/removing every second
                }
                apply(player, shouldHide);
            }
        }
        // An effect applied at any tick is renewed within 2000 ticks, so it never falls below 4000
        // of its 6000 ticks and never lapses.
        if (tick % REFRESH_INTERVAL_TICKS == 0) {
            for (Map.Entry<UUID, Boolean> entry : hidden.entrySet()) {
                if (!entry.getValue()) {
                    continue;   // qualifying players hold no effect to refresh
                }
                // Entries whose player is no longer in the player list are skipped here, not
                // removed.
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    // Renew the effect before it expires.
                    player.m_7292_(new MobEffectInstance(getEffect(), EFFECT_DURATION_TICKS, 0, true, false, false));
                }
            }
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Drop the per-player state so a later session starts clean.
        hidden.clear();
    }
}
