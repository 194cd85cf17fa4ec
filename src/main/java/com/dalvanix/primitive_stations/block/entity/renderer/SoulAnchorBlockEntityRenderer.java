/*
 * Shows a floating item above the anchor block, chosen per viewer. The render method asks the
 * block entity for the offering tied to the local player's m_20148_ value. It draws that stack
 * 1.25 blocks up, centered on x and z, turned with the camera.
 */
package com.dalvanix.primitive_stations.block.entity.renderer;

import com.dalvanix.primitive_stations.block.entity.SoulAnchorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class SoulAnchorBlockEntityRenderer implements BlockEntityRenderer<SoulAnchorBlockEntity> {

    private final ItemRenderer itemRenderer;

    public SoulAnchorBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(SoulAnchorBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player there is no key to look up an offering, so nothing is drawn.
        if (mc.f_91074_ == null) return;

        ItemStack offering = be.getOffering(mc.f_91074_.m_20148_());
        // getOffering may return null or an empty stack, and both end the call before m_85836_
        // runs.
        if (offering == null || offering.m_41619_()) return;

        // The rotation factor 0.017453292 is π/180, so the camera's m_90590_ value is treated as
        // degrees and negated before JOML's rotateY; 90 becomes about 1.5708 radians.
        poseStack.m_85836_();

        // Float above the block center, just above the top surface
        poseStack.m_85837_(0.5, 1.25, 0.5);

        // Rotate to always face the player (billboard)
        poseStack.m_252781_(new Quaternionf().rotateY(-mc.f_91063_.m_109153_().m_90590_()
                * 0.017453292F));

        // Scale the item to a reasonable floating display size
        poseStack.m_85841_(0.4f, 0.4f, 0.4f);

        BakedModel model = itemRenderer.m_174264_(offering, be.m_58904_(), null, 0);
        itemRenderer.m_115143_(offering, ItemDisplayContext.FIXED, false,
                poseStack, bufferSource, packedLight, packedOverlay, model);

        poseStack.m_85849_();
    }
}
