// Stand-in for AlekiShips' BlockCompartmentRenderer: draws a compartment's block (as its item model, recorded by the item renderer).
package com.alekiponi.alekiships.client.render.entity.vehicle.vehiclehelper;

import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.AbstractCompartmentEntity;
import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartment;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BlockCompartmentRenderer {
    /** Host entry: renders one compartment for a frame. */
    public void render(AbstractCompartmentEntity compartment, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        renderCompartmentContents(compartment, partialTick, poseStack, bufferSource, packedLight);
    }

    protected void renderCompartmentContents(AbstractCompartmentEntity compartment, float partialTick, PoseStack poseStack,
                                             MultiBufferSource bufferSource, int packedLight) {
        if (!(compartment instanceof BlockCompartment holder)) return;
        BlockState state = holder.getDisplayBlockState();
        if (state == null || state.m_60795_()) return;
        ItemStack stack = new ItemStack(state.m_60734_());
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        itemRenderer.m_115143_(stack, ItemDisplayContext.FIXED, false, poseStack, bufferSource, packedLight,
                OverlayTexture.f_118083_, itemRenderer.m_174264_(stack, null, null, 0));
    }
}
