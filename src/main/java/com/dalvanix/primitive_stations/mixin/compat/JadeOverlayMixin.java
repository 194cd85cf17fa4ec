package com.dalvanix.primitive_stations.mixin.compat;

import com.dalvanix.primitive_stations.compat.JadeCompat;
import com.dalvanix.primitive_stations.init.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates Jade's overlay on {@link JadeCompat#playerQualifies}. Injects a HEAD cancellable
 * on {@link snownee.jade.overlay.OverlayRenderer#shouldShow} to return false
 * for unqualified players.
 *
 * @see CompatMixinPlugin for the shouldApplyMixin / onLoad gate.
 */
@Mixin(targets = "snownee.jade.overlay.OverlayRenderer", remap = false)
public abstract class JadeOverlayMixin {

    /**
     * HEAD and cancellable, so setting a return value skips Jade's own logic for this call.
     */
    @Inject(method = "shouldShow", at = @At("HEAD"), cancellable = true, remap = false)
    private static void primitiveStations$gateOverlay(CallbackInfoReturnable<Boolean> cir) {
        // runtime check - if disabled, leave vanilla Jade fully intact
        if (!ModConfig.JADE_COMPAT_ENABLED.get()) return;
        // The check is made against the local client player only.
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        if (localPlayer == null) return; // leave vanilla alone when no player
        // Only the hide case is forced; qualified players fall through to Jade's normal result.
        if (!JadeCompat.playerQualifies(localPlayer)) {
            cir.setReturnValue(false); // hide Jade overlay for unqualified players
        }
    }
}
