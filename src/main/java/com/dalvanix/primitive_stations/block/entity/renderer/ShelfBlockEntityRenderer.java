/*
 * Draws the stacks held by a shelf block entity on a 3-by-3 grid against one face, then outlines
 * the grid cell that the current block hit points at. The render method walks the slots and turns
 * each index into a column and row. It asks faceCenter for that cell's block-space position and
 * renders the stack there, scaled smaller for block items. When the hit lands on this block's
 * facing side, ShelfBlock.hitToSlot picks the cell and slotBox gives its bounds. renderBox then
 * draws those bounds as twelve edges, each passed to seg.
 */
package com.dalvanix.primitive_stations.block.entity.renderer;

import com.dalvanix.primitive_stations.block.ShelfBlock;
import com.dalvanix.primitive_stations.block.entity.ShelfBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ShelfBlockEntityRenderer implements BlockEntityRenderer<ShelfBlockEntity> {

    // Item positions: 3 column centers × 3 row centers
    private static final float FACE_DIST = 0.375f;
    /**
     * Cell centers in block units, used for columns and rows alike. slotBox draws each cell as its
     * center ±0.125, so 0.25 becomes 0.125..0.375.
     */
    private static final float[] CENTERS = {0.25f, 0.5f, 0.75f};
    /**
     * Non-block stacks use this scale with the FIXED display context; BlockItem stacks use the
     * smaller BLOCK_SCALE with NONE.
     */
    private static final float ITEM_SCALE  = 0.22f;
    private static final float BLOCK_SCALE = 0.18f;

    private final ItemRenderer itemRenderer;

    public ShelfBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(ShelfBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Direction facing = be.getFacing();
        // One angle serves every slot: each item is rotated about Axis.f_252436_ by the facing's
        // m_122435_ value.
        float yRot = facing.m_122435_();

        // ── Items ─────────────────────────────────────────────────────────────
        for (int slot = 0; slot < ShelfBlockEntity.SLOTS; slot++) {
            ItemStack stack = be.getItem(slot);
            if (stack.m_41619_()) continue;

            // Slots map row-major, so slot 5 gives col 2, row 1. CENTERS[row] stays in range only
            // for slot indices 0 to 8.
            int col = slot % 3;
            int row = slot / 3;
            float[] center = faceCenter(col, row, facing);

            // Each slot's translate, rotate and scale sit between this m_85836_ and the m_85849_
            // at the loop end, so the pair must stay balanced in every iteration.
            poseStack.m_85836_();
            poseStack.m_252880_(center[0], center[1], center[2]);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yRot));

            boolean isBlock = stack.m_41720_() instanceof BlockItem;
            if (isBlock) {
                poseStack.m_85841_(BLOCK_SCALE, BLOCK_SCALE, BLOCK_SCALE);
                BakedModel model = itemRenderer.m_174264_(stack, be.m_58904_(), null, slot);
                itemRenderer.m_115143_(stack, ItemDisplayContext.NONE, false,
                        poseStack, bufferSource, packedLight, packedOverlay, model);
            } else {
                poseStack.m_85841_(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
                BakedModel model = itemRenderer.m_174264_(stack, be.m_58904_(), null, slot);
                itemRenderer.m_115143_(stack, ItemDisplayContext.FIXED, false,
                        poseStack, bufferSource, packedLight, packedOverlay, model);
            }

            poseStack.m_85849_();
        }

        // ── Hit-plane slot box ────────────────────────────────────────────────
        HitResult hr = Minecraft.m_91087_().f_91077_;
        // The outline shows only for a BLOCK hit on this exact position and on the facing side;
        // hits on any other face draw nothing.
        if (hr instanceof BlockHitResult bhr
                && bhr.m_6662_() == HitResult.Type.BLOCK
                && bhr.m_82425_().equals(be.m_58899_())
                && bhr.m_82434_() == facing) {

            int hovered = ShelfBlock.hitToSlot(bhr, be.m_58899_(), facing);
            float[] box = slotBox(hovered, facing);
            renderBox(poseStack, bufferSource.m_6299_(RenderType.m_110504_()),
                    box[0], box[1], box[2], box[3], box[4], box[5]);
        }
    }

    // ── Geometry helpers ──────────────────────────────────────────────────────

    /**
     * Block-space translate origin for an item at column {@code col} and row {@code row}
     * (row 0 is the lowest) on {@code facing}.
     */
    private static float[] faceCenter(int col, int row, Direction facing) {
        // SOUTH mirrors x and z, EAST and WEST put the column on z, and default covers NORTH plus
        // UP and DOWN. For col 2, row 1, NORTH gives (0.75, 0.5, 0.375) and SOUTH gives (0.25,
        // 0.5, 0.625).
        float v = CENTERS[row];
        return switch (facing) {
            case SOUTH -> new float[]{1f - CENTERS[col], v, 1f - FACE_DIST};
            case EAST  -> new float[]{1f - FACE_DIST,    v, CENTERS[col]};
            case WEST  -> new float[]{FACE_DIST,          v, 1f - CENTERS[col]};
            default    -> new float[]{CENTERS[col],        v, FACE_DIST};
        };
    }

    /**
     * Outline box for {@code slot} on {@code facing}, with a fixed depth of ±0.125 around
     * {@link #FACE_DIST}.
     */
    private static float[] slotBox(int slot, Direction facing) {
        int col = slot % 3, row = slot / 3;
        // Cells are 0.25 wide starting at 0.125, so col 2 spans 0.625..0.875 around CENTERS[2].
        // The depth zNear..zFar is 0.25..0.5 around FACE_DIST.
        float cMin = col * 0.25f + 0.125f, cMax = cMin + 0.25f;
        float rMin = row * 0.25f + 0.125f, rMax = rMin + 0.25f;
        float zNear = FACE_DIST - 0.125f;
        float zFar  = FACE_DIST + 0.125f;
        // Each case lists the min corner and then the max corner, taking 1 - cMax before 1 - cMin
        // where an axis is mirrored. Slot 0 on SOUTH gives x 0.625..0.875, y 0.125..0.375 and z
        // 0.5..0.75, which encloses faceCenter's (0.75, 0.25, 0.625).
        return switch (facing) {
            case SOUTH -> new float[]{1f - cMax, rMin, 1f - zFar,  1f - cMin, rMax, 1f - zNear};
            case EAST  -> new float[]{1f - zFar, rMin, cMin,         1f - zNear, rMax, cMax};
            case WEST  -> new float[]{zNear,   rMin, 1f - cMax,  zFar,  rMax, 1f - cMin};
            default    -> new float[]{cMin,    rMin, zNear,         cMax,  rMax, zFar};
        };
    }

    // ── Line drawing ──────────────────────────────────────────────────────────

    private static void renderBox(PoseStack poseStack, VertexConsumer c,
                                  float x0, float y0, float z0,
                                  float x1, float y1, float z1) {
        // Both matrices come from the current pose, and the caller adds no transform before
        // calling, so the box coordinates stay in block space.
        Matrix4f mat  = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();
        // Bottom face (y0)
        seg(c, mat, norm, x0, y0, z0,  x1, y0, z0);
        seg(c, mat, norm, x1, y0, z0,  x1, y0, z1);
        seg(c, mat, norm, x1, y0, z1,  x0, y0, z1);
        seg(c, mat, norm, x0, y0, z1,  x0, y0, z0);
        // Top face (y1)
        seg(c, mat, norm, x0, y1, z0,  x1, y1, z0);
        seg(c, mat, norm, x1, y1, z0,  x1, y1, z1);
        seg(c, mat, norm, x1, y1, z1,  x0, y1, z1);
        seg(c, mat, norm, x0, y1, z1,  x0, y1, z0);
        // Vertical edges
        seg(c, mat, norm, x0, y0, z0,  x0, y1, z0);
        seg(c, mat, norm, x1, y0, z0,  x1, y1, z0);
        seg(c, mat, norm, x1, y0, z1,  x1, y1, z1);
        seg(c, mat, norm, x0, y0, z1,  x0, y1, z1);
    }

    private static void seg(VertexConsumer c, Matrix4f mat, Matrix3f norm,
                            float x0, float y0, float z0,
                            float x1, float y1, float z1) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero-length edges, as on a box that is flat along one axis, are skipped so the division
        // below never divides by near zero.
        if (len < 1e-6f) return;
        // Both vertices carry the edge's unit direction, passed with norm to m_252939_. For
        // example, 0.125 to 0.375 along x gives len 0.25 and (1, 0, 0).
        float nx = dx / len, ny = dy / len, nz = dz / len;
        c.m_252986_(mat, x0, y0, z0).m_85950_(0.0f, 0.0f, 0.0f, 0.4f).m_252939_(norm, nx, ny, nz).m_5752_();
        c.m_252986_(mat, x1, y1, z1).m_85950_(0.0f, 0.0f, 0.0f, 0.4f).m_252939_(norm, nx, ny, nz).m_5752_();
    }
}
