/*
 * Draws the stack sitting on a stone anvil, or its pending output while it is ejecting, laid flat
 * and turned by the anvil's placement yaw. Each strike counted by getHitCount turns the item
 * further, so repeated hits visibly jolt it.
 */
package com.dalvanix.primitive_stations.block.entity.renderer;

import com.dalvanix.primitive_stations.block.entity.StoneAnvilBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class StoneAnvilBlockEntityRenderer implements BlockEntityRenderer<StoneAnvilBlockEntity> {

    private final ItemRenderer itemRenderer;

    public StoneAnvilBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(StoneAnvilBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack displayStack;
        // While ejecting, the pending output replaces slot 0's contents. Otherwise slot 0 of the
        // item handler is shown, or an empty stack if that capability is absent, which ends the
        // call at the emptiness check.
        if (be.isEjecting()) {
            displayStack = be.getPendingOutput();
        } else {
            displayStack = be.getCapability(ForgeCapabilities.ITEM_HANDLER)
                    .map(h -> h.getStackInSlot(0))
                    .orElse(ItemStack.f_41583_);
        }

        if (displayStack.m_41619_()) return;

        poseStack.m_85836_();
        // The item is placed 0.77 blocks up from the base, centered on x and z.
        poseStack.m_85837_(0.5, 0.77, 0.5);

        // Block Rotation
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-be.getPlacementYaw() + 180F));

        // Lay the item flat
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));

        // This rotation comes after the lay-flat turn, so this Axis.f_252403_ rotation and the
        // ones below spin the item within its flattened plane.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));

        // Jolt effect: wiggle around the vertical axis (post-rotation)
        int strikes = be.getHitCount();
        // Ejecting takes priority over the hit count and adds a fixed 90°. Otherwise each strike
        // adds 45°, so 3 strikes give 135° and 8 strikes reach 360°, which looks the same as none.
        if (be.isEjecting()) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
        } else if (strikes > 0) {
            float wobble = strikes * 45.0f;
            poseStack.m_252781_(Axis.f_252403_.m_252977_(wobble));
        }

        poseStack.m_85841_(0.4f, 0.4f, 0.4f);

        BakedModel model = itemRenderer.m_174264_(displayStack, be.m_58904_(), null, 0);
        itemRenderer.m_115143_(displayStack, ItemDisplayContext.FIXED, false,
                poseStack, bufferSource, packedLight, packedOverlay, model);

        poseStack.m_85849_();
    }
}
