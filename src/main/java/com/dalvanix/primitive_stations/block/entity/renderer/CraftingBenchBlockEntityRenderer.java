/*
 * Renders the bench's item slots as a 3 by 3 grid on the bench top, arranged to follow the block's
 * facing. For each non-empty slot, the row and column come from the slot index, worldX and worldZ
 * turn them into block coordinates, and the item is drawn inside its own push/pop with a yaw
 * chosen from the facing.
 */
package com.dalvanix.primitive_stations.block.entity.renderer;

import com.dalvanix.primitive_stations.block.entity.CraftingBenchBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class CraftingBenchBlockEntityRenderer
        implements BlockEntityRenderer<CraftingBenchBlockEntity> {

    private final ItemRenderer itemRenderer;

    private static final float SURFACE_Y = 0.5655f;

    // Local coordinates for canonical orientation (facing NORTH)
    private static final float[] SLOT_OFFSETS = {
            3f  / 16f,
            8f  / 16f,
            13f / 16f
    };

    private static final float DISPLAY_SCALE = 0.26f;

    public CraftingBenchBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(
            CraftingBenchBlockEntity be,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        Direction facing = be.getFacing();

        // row = slot / 3 indexes SLOT_OFFSETS, which has 3 entries, so SLOTS must not exceed 9;
        // slot 5 gives row 1, col 2.
        for (int slot = 0; slot < CraftingBenchBlockEntity.SLOTS; slot++) {
            ItemStack stack = be.getItem(slot);
            if (stack.m_41619_()) continue;

            // slot layout row‑major:
            // row = slot / 3 → 0 front, 1 middle, 2 back
            // col = slot % 3 → 0 left, 1 center, 2 right
            int row = slot / 3;
            int col = slot % 3;

            float worldX = worldX(col, row, facing);
            float worldZ = worldZ(col, row, facing);
            float worldY = 0.6955f;

            // One yaw for the whole grid; the vertical facings fall to 0, like SOUTH.
            float yRot = switch (facing) {
                case NORTH -> 180f;
                case SOUTH -> 0f;
                case EAST  -> 90f;
                case WEST  -> -90f;
                default    -> 0f;
            };

            poseStack.m_85836_();
            // The translation comes before the scale, so offsets stay 3/16, 8/16 and 13/16 of a
            // block.
            poseStack.m_252880_(worldX, worldY, worldZ);
            poseStack.m_252781_(
                    Axis.f_252436_.m_252977_(yRot));
            poseStack.m_85841_(DISPLAY_SCALE, DISPLAY_SCALE, DISPLAY_SCALE);

            // The slot index is passed as the last argument, where the other renderers pass 0.
            BakedModel model = itemRenderer.m_174264_(
                    stack, be.m_58904_(), null, slot);

            itemRenderer.m_115143_(
                    stack, ItemDisplayContext.NONE, false,
                    poseStack, bufferSource, packedLight, packedOverlay, model);

            poseStack.m_85849_();
        }
    }

    // Canonical (NORTH-facing) coordinate maps
    // These are rotated to match actual block facing

    private static float worldX(int col, int row, Direction facing) {
        return switch (facing) {
            case NORTH -> SLOT_OFFSETS[col];
            case SOUTH -> SLOT_OFFSETS[2 - col];
            case EAST  -> SLOT_OFFSETS[2 - row];
            case WEST  -> SLOT_OFFSETS[row];
            default    -> SLOT_OFFSETS[col];
        };
    }

    /**
     * Must stay paired with worldX: slot 0 gets z 3/16 facing NORTH, 13/16 SOUTH, 3/16 EAST and
     * 13/16 WEST, so EAST and WEST index by column where NORTH and SOUTH index by row.
     */
    private static float worldZ(int col, int row, Direction facing) {
        return switch (facing) {
            case NORTH -> SLOT_OFFSETS[row];
            case SOUTH -> SLOT_OFFSETS[2 - row];
            case EAST  -> SLOT_OFFSETS[col];
            case WEST  -> SLOT_OFFSETS[2 - col];
            default    -> SLOT_OFFSETS[row];
        };
    }
}
