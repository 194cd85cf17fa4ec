/*
 * Floats the workshop core's single offering above it, scaled to 0.4 and turned with the camera.
 * Unlike the per-player soul anchor display, every viewer sees the same stack.
 */
package com.dalvanix.primitive_stations.block.entity.renderer;

import com.dalvanix.primitive_stations.block.entity.WorkshopCoreBlockEntity;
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

public class WorkshopCoreBlockEntityRenderer implements BlockEntityRenderer<WorkshopCoreBlockEntity> {

    private final ItemRenderer itemRenderer;

    public WorkshopCoreBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(WorkshopCoreBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack offering = be.getOffering();
        // The emptiness check calls m_41619_ directly, so getOffering must not return null here.
        if (offering.m_41619_()) return;

        poseStack.m_85836_();
        // This uses the same placement as the soul anchor: centered on x and z and 1.25 up, which
        // is 0.25 above a full block.
        poseStack.m_85837_(0.5, 1.25, 0.5);

        // The camera's m_90590_ value times π/180 (0.017453292) becomes radians for JOML's rotateY
        // and is negated, so 180 becomes about -3.1416.
        poseStack.m_252781_(new Quaternionf().rotateY(-Minecraft.m_91087_().f_91063_.m_109153_().m_90590_() * 0.017453292F));

        poseStack.m_85841_(0.4f, 0.4f, 0.4f);

        BakedModel model = itemRenderer.m_174264_(offering, be.m_58904_(), null, 0);
        itemRenderer.m_115143_(offering, ItemDisplayContext.FIXED, false,
                poseStack, bufferSource, packedLight, packedOverlay, model);

        poseStack.m_85849_();
    }
}
