package com.dalvanix.primitive_stations.mixin.compat;

import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.AbstractCompartmentEntity;
import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.block.entity.renderer.CreeperWardBlockEntityRenderer;
import com.dalvanix.primitive_stations.compat.IHasTileEntityNbt;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a floating item above supported blocks placed in ship compartments,
 * using the tile data synced to the compartment entity:
 *   - SoulAnchor   — the local viewing player's offering.
 *   - WorkshopCore — the single offering.
 *   - CreeperWard  — the ward's stock, plus a fill gauge, radius-change animation
 *                    and a throttled ambient hum from the ship's live position.
 */
@Mixin(targets = "com.alekiponi.alekiships.client.render.entity.vehicle.vehiclehelper.BlockCompartmentRenderer", remap = false)
public class BlockCompartmentRendererMixin {

    /**
     * Wall-clock gap, in milliseconds, between ambient hums for one ship; the render hook runs
     * every frame, so without it the hum would restart each frame.
     */
    private static final long HUM_INTERVAL_MS = 4000;
    private static final float SHIP_HUM_VOLUME = 0.05f;

    /** Render the item overlay above supported blocks on ships. */
    @Inject(method = "renderCompartmentContents", at = @At("RETURN"), remap = false)
    private void primitiveStations_renderItemOverlay(AbstractCompartmentEntity compartment, float partialTick,
                                                     com.mojang.blaze3d.vertex.PoseStack poseStack,
                                                     net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                                     int packedLight, CallbackInfo ci) {
        // Only compartments that carry synced tile NBT get an overlay; an absent or empty tag
        // means there is nothing to show.
        if (!(compartment instanceof IHasTileEntityNbt nbtHolder)) return;
        CompoundTag nbt = nbtHolder.primitiveStations_getSyncedNbt();
        if (nbt == null || nbt.m_128456_()) return;

        // Assumes every compartment that carries synced NBT is a BlockCompartment; any other type
        // would throw ClassCastException here.
        net.minecraft.world.level.block.state.BlockState blockState =
                ((com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartment) compartment).getDisplayBlockState();
        if (blockState == null) return;

        // Starts empty so blocks matched by none of the branches below fall through to the early
        // return before rendering.
        ItemStack displayItem = ItemStack.f_41583_;

        if (blockState.m_60713_(ModBlocks.workshop_core.get())) {
            // ----------------------------------------------------------------
            // Workshop Core — shows the single offering.
            // ----------------------------------------------------------------
            if (nbt.m_128441_("Offering")) {
                displayItem = ItemStack.m_41712_(nbt.m_128469_("Offering"));
            }
        } else if (blockState.m_60713_(ModBlocks.soul_anchor.get())) {
            // ----------------------------------------------------------------
            // Soul Anchor — shows the offering bound to the local player.
            // ----------------------------------------------------------------
            Minecraft mc = Minecraft.m_91087_();
            // With no local player there is no UUID to look up, so nothing is shown. Offerings are
            // keyed by the player's UUID string, so each viewer sees only their own entry.
            if (mc.f_91074_ != null && nbt.m_128441_("Offerings")) {
                CompoundTag offerings = nbt.m_128469_("Offerings");
                String playerUuid = mc.f_91074_.m_20148_().toString();
                if (offerings.m_128441_(playerUuid)) {
                    displayItem = ItemStack.m_41712_(offerings.m_128469_(playerUuid));
                }
            }
        } else if (blockState.m_60713_(ModBlocks.creeper_ward.get())) {
            // ----------------------------------------------------------------
            // Creeper Ward — shows ward stock + fill gauge.
            // ----------------------------------------------------------------
            displayItem = CreeperWardBlockEntity.extractOfferingFromNbt(nbt);

            // Fill is the stack value over the item's max stack size, e.g. 16 of 64 gives 0.25. An
            // item that fails the first check shows as an empty gauge (0).
            float realFill = displayItem.m_41619_() ? 0.0f
                    : (float) displayItem.m_41613_() / displayItem.m_41720_().getMaxStackSize(displayItem);

            // The ship entity's UUID keys all per-ship ward state below, so several warded ships
            // are tracked apart.
            UUID shipUuid = compartment.m_20148_();
            CreeperWardBlockEntityRenderer.renderGauge(shipUuid, realFill, poseStack, bufferSource, packedLight,
                    OverlayTexture.f_118083_);

            // Detect a radius change across frames by remembering the last radius per ship entity.
            BlockPos shipPos = compartment.m_20183_();
            // Stays 0 when there is no client level or no stock, which also suppresses the hum
            // below.
            int newRadius = 0;
            {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null && !displayItem.m_41619_()) {
                    newRadius = CreeperWardBlockEntity.computeRadius(mc.f_91073_, displayItem);
                }
            }
            Integer lastRadius = CreeperWardBlockEntity.shipWardLastRadius.get(shipUuid);
            // On the first frame a ship is seen there is no previous radius, so no animation is
            // triggered. It only fires from the second frame on, when the radius differs.
            if (lastRadius != null) {
                CreeperWardBlockEntity.triggerAnimationIfPowerChanged(shipPos, lastRadius, newRadius);
            }
            // Stored every frame so the next frame compares against this one. This code only adds
            // to these maps and never removes entries.
            CreeperWardBlockEntity.shipWardLastRadius.put(shipUuid, newRadius);
            CreeperWardBlockEntity.shipWardLastPos.put(shipUuid, shipPos);

            // Play the ambient hum from the ship entity's live position, throttled to
            // HUM_INTERVAL_MS since this runs every frame.
            if (newRadius > 0) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null) {
                    long now = System.currentTimeMillis();
                    Long lastHum = CreeperWardBlockEntity.shipWardLastHumMs.get(shipUuid);
                    // The first hum for a ship plays at once. After that, with the 4000 ms
                    // interval, hums are at least 4 s apart. The timestamp is stored before
                    // playing.
                    if (lastHum == null || now - lastHum >= HUM_INTERVAL_MS) {
                        CreeperWardBlockEntity.shipWardLastHumMs.put(shipUuid, now);
                        CreeperWardBlockEntity.playAmbientHum(mc.f_91073_,
                                compartment.m_20185_(), compartment.m_20186_(), compartment.m_20189_(),
                                SHIP_HUM_VOLUME);
                    }
                }
            }
        }

        // Unsupported blocks, missing offerings and an empty ward all end here.
        if (displayItem.m_41619_()) return;

        // Render the item above the block:
        //   translate(0.5, 1.25, 0.5) — centered, above the block
        //   rotateY(deltaYaw)         — face the camera in ship-local space
        //   scale(0.4)
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        // Paired with the last call of the method; keep them balanced so the transforms below do
        // not leak into the caller's pose.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 1.25, 0.5);

        // Face camera in ship-local space
        var cam = Minecraft.m_91087_().f_91063_.m_109153_();
        float shipYaw = compartment.m_146908_();
        // The item turns by the ship's yaw minus the camera's, converted from degrees to radians.
        // For example, a 90° difference gives about 1.571 rad.
        poseStack.m_252781_(new Quaternionf().rotateY((shipYaw - cam.m_90590_()) * 0.017453292f));

        // Scale is applied after translating, so the 1.25 lift is in full block units and is not
        // shrunk.
        poseStack.m_85841_(0.4f, 0.4f, 0.4f);
        BakedModel model = itemRenderer.m_174264_(displayItem, null, null, 0);
        itemRenderer.m_115143_(displayItem, ItemDisplayContext.FIXED, false, poseStack, bufferSource, packedLight,
                OverlayTexture.f_118083_, model);
        poseStack.m_85849_();
    }
}
