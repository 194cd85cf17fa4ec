/*
 * Draws an amphora's stored item on the side of the block given by its FACING property. An empty
 * stack draws nothing. Otherwise the pose is pushed, moved to that side at height FACE_Y, turned,
 * scaled by item kind, drawn with the model fetched for the stack and popped again.
 */
package com.dalvanix.primitive_stations.block.entity.renderer;

import com.dalvanix.primitive_stations.block.AmphoraBlock;
import com.dalvanix.primitive_stations.block.entity.AmphoraBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AmphoraBlockEntityRenderer implements BlockEntityRenderer<AmphoraBlockEntity> {

    private final ItemRenderer itemRenderer;

    /**
     * In block units: 11 pixels up, and the item sits 3 pixels in from the facing side.
     */
    private static final float FACE_Y     = 11.0f / 16.0f;
    private static final float FACE_DIST  = 3.0f / 16.0f;
    private static final float ITEM_SCALE  = 0.35f;  // flat items
    private static final float BLOCK_SCALE = 0.55f;  // block items

    public AmphoraBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(
            AmphoraBlockEntity be,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        ItemStack stored = be.getStoredItem();
        if (stored.m_41619_()) return;

        BlockState state  = be.m_58900_();
        Direction facing  = state.m_61143_(AmphoraBlock.FACING);

        // Block items are drawn larger than flat items
        boolean isBlockItem = stored.m_41720_() instanceof BlockItem;
        float scale = isBlockItem ? BLOCK_SCALE : ITEM_SCALE;

        poseStack.m_85836_();

        // Each case sets the item FACE_DIST in from its side and centred on the other axis; SOUTH
        // gives z = 1 - 3/16 = 0.8125. WEST and the vertical facings fall to default, x = 0.1875.
        switch (facing) {
            case NORTH -> poseStack.m_85837_(0.50, FACE_Y, FACE_DIST);
            case SOUTH -> poseStack.m_85837_(0.50, FACE_Y, 1.0 - FACE_DIST);
            case EAST  -> poseStack.m_85837_(1.0 - FACE_DIST, FACE_Y, 0.50);
            default    -> poseStack.m_85837_(FACE_DIST, FACE_Y, 0.50);
        }

        // The rotation comes after the translation, so the item turns in place at that point
        // rather than around the block corner.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_() + 180));

        // Scaling comes last so the translation stays in full block units; a BlockItem is drawn at
        // 0.55.
        poseStack.m_85841_(scale, scale, scale);

        BakedModel model = itemRenderer.m_174264_(
                stored, be.m_58904_(), null, 0);

        itemRenderer.m_115143_(
                stored,
                ItemDisplayContext.FIXED,
                false,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay,
                model
        );

        // Pairs with the push above; without it these transforms would carry over to whatever is
        // drawn next with this pose stack.
        poseStack.m_85849_();
    }
}
