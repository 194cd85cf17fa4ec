/*
 * Draws the ward's slot-0 item floating above the block, turned toward the camera, and paints a
 * fill gauge on all four sides, sized by stack count over maximum stack size. renderGauge keeps
 * static per-key state in two maps, the last fill seen and any running transition, and
 * getAnimatedFill turns these into the fill drawn this frame. This renderer uses be.m_58899_() as
 * the key; renderGauge is public and takes any Object, so every caller shares the same maps and
 * needs distinct keys.
 */
package com.dalvanix.primitive_stations.block.entity.renderer;

import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CreeperWardBlockEntityRenderer implements BlockEntityRenderer<CreeperWardBlockEntity> {

    private static final ResourceLocation GAUGE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("primitive_stations",
                    "textures/block/creeper_ward_side_gauge.png");

    /**
     * Each quad sits 0.002 outside its block face, and the gauge spans heights 1/16 to 15/16.
     */
    private static final float OFFSET      = 0.002f;
    private static final float GAUGE_BOT   = 1.0f / 16.0f;
    private static final float GAUGE_RANGE = 14.0f / 16.0f;

    // ── Animated gauge cache ──────────────────────────────────────────────────
    private static final long GAUGE_ANIM_MS = 2000;

    private record GaugeAnim(long startMs, float startFill, float endFill) {}
    /**
     * Static, so shared by all renderer instances; entries in lastRealFill are only ever added or
     * overwritten here, never removed.
     */
    private static final Map<Object, GaugeAnim> gaugeAnims  = new HashMap<>();
    private static final Map<Object, Float>     lastRealFill = new HashMap<>();

    private final ItemRenderer itemRenderer;

    public CreeperWardBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(
            CreeperWardBlockEntity be,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // ── Floating item ─────────────────────────────────────────────────
        ItemStack stock = be.getInventory().getStackInSlot(0);

        // Only the item is skipped when the slot is empty; the gauge below still runs so a drop to
        // zero can animate out.
        if (!stock.m_41619_()) {
            poseStack.m_85836_();

            // 1.25 blocks above the block origin, centred in x and z.
            double yOffset = 1.25;
            poseStack.m_85837_(0.5, yOffset, 0.5);

            // Turn the item to face the camera (degrees to radians)
            Quaternionf billboard = new Quaternionf()
                    .rotateY(-Minecraft.m_91087_().f_91063_.m_109153_().m_90590_() * 0.017453292f);
            // Applied after the translation, so the item turns about its own centre above the
            // block.
            poseStack.m_252781_(billboard);

            poseStack.m_85841_(0.4f, 0.4f, 0.4f);

            BakedModel model = itemRenderer.m_174264_(
                    stock, be.m_58904_(), null, 0);

            itemRenderer.m_115143_(
                    stock, ItemDisplayContext.FIXED, false,
                    poseStack, bufferSource, packedLight, packedOverlay, model);

            poseStack.m_85849_();
        }

        // Fill level is the stack size relative to its maximum stack size
        float realFill = stock.m_41619_() ? 0f
                : (float) stock.m_41613_() / stock.m_41720_().getMaxStackSize(stock);
        // Fill lies between 0 and 1 for a normal stack: 16 items with a maximum of 64 give 0.25,
        // and an empty slot gives 0.
        renderGauge(be.m_58899_(), realFill, poseStack, bufferSource, packedLight, packedOverlay);
    }

    /**
     * Draws the fill gauge on the four sides of the block.
     *
     * The first call for a key only records the fill without animating.
     * After that, a change from empty to filled or from filled to empty
     * starts a timed animation between the old and new fill.
     */
    public static void renderGauge(
            Object key,
            float  realFill,
            PoseStack pose,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // Seed silently on first encounter
        Float prev = lastRealFill.get(key);
        // Because the first sighting only records the fill, a ward that is already full when first
        // drawn appears full at once.
        if (prev == null) {
            lastRealFill.put(key, realFill);
        } else if (prev == 0f && realFill > 0f) {
            float from = getAnimatedFill(key, 0f);
            gaugeAnims.put(key, new GaugeAnim(System.currentTimeMillis(), from, realFill));
            lastRealFill.put(key, realFill);
        } else if (prev > 0f && realFill == 0f) {
            float from = getAnimatedFill(key, prev);
            gaugeAnims.put(key, new GaugeAnim(System.currentTimeMillis(), from, 0f));
            lastRealFill.put(key, realFill);
        } else {
            lastRealFill.put(key, realFill);
        }

        float fill = getAnimatedFill(key, realFill);
        // Nothing is drawn at zero, including once a fade-out has finished.
        if (fill <= 0f) return;

        // Height and v shrink together, so the texture is cropped rather than stretched: fill 0.5
        // gives y from 0.0625 to 0.5 and v from 0.9375 to 0.5.
        float yBot   = GAUGE_BOT;
        float yTop   = yBot + fill * GAUGE_RANGE;
        float vBot   = 15f / 16f;
        float vTop   = vBot - fill * GAUGE_RANGE;

        VertexConsumer vc = bufferSource.m_6299_(
                RenderType.m_110470_(GAUGE_TEXTURE));
        // Taken from the caller's current pose, so the gauge follows any transform applied before
        // the call.
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nm  = pose.m_85850_().m_252943_();
        // A fixed light value stands in for packedLight, so the gauge's brightness does not depend
        // on the lighting passed in.
        int light = 0xF000F0;

        // North face at z = -OFFSET with normal -Z, vertices ordered top-right, bottom-right,
        // bottom-left, top-left in x.
        vtx(vc,mat,nm, 1f, yTop,-OFFSET, 1f,vTop, 0,0,-1, light,packedOverlay);
        vtx(vc,mat,nm, 1f, yBot,-OFFSET, 1f,vBot, 0,0,-1, light,packedOverlay);
        vtx(vc,mat,nm, 0f, yBot,-OFFSET, 0f,vBot, 0,0,-1, light,packedOverlay);
        vtx(vc,mat,nm, 0f, yTop,-OFFSET, 0f,vTop, 0,0,-1, light,packedOverlay);

        // South face just past z = 1, normal +Z.
        vtx(vc,mat,nm, 0f, yTop,1f+OFFSET, 1f,vTop, 0,0,1, light,packedOverlay);
        vtx(vc,mat,nm, 0f, yBot,1f+OFFSET, 1f,vBot, 0,0,1, light,packedOverlay);
        vtx(vc,mat,nm, 1f, yBot,1f+OFFSET, 0f,vBot, 0,0,1, light,packedOverlay);
        vtx(vc,mat,nm, 1f, yTop,1f+OFFSET, 0f,vTop, 0,0,1, light,packedOverlay);

        // West face at x = -OFFSET, normal -X.
        vtx(vc,mat,nm, -OFFSET, yTop, 0f, 0f,vTop, -1,0,0, light,packedOverlay);
        vtx(vc,mat,nm, -OFFSET, yBot, 0f, 0f,vBot, -1,0,0, light,packedOverlay);
        vtx(vc,mat,nm, -OFFSET, yBot, 1f, 1f,vBot, -1,0,0, light,packedOverlay);
        vtx(vc,mat,nm, -OFFSET, yTop, 1f, 1f,vTop, -1,0,0, light,packedOverlay);

        // East face just past x = 1, normal +X.
        vtx(vc,mat,nm, 1f+OFFSET, yTop, 1f, 0f,vTop, 1,0,0, light,packedOverlay);
        vtx(vc,mat,nm, 1f+OFFSET, yBot, 1f, 0f,vBot, 1,0,0, light,packedOverlay);
        vtx(vc,mat,nm, 1f+OFFSET, yBot, 0f, 1f,vBot, 1,0,0, light,packedOverlay);
        vtx(vc,mat,nm, 1f+OFFSET, yTop, 0f, 1f,vTop, 1,0,0, light,packedOverlay);
    }

    /**
     * Linear interpolation with t capped at 1: 500 ms into a 0 to 0.5 animation gives t 0.25 and
     * fill 0.125. The record is removed the first time t reaches 1, so this call also ends
     * finished animations, and later calls get the fallback.
     */
    private static float getAnimatedFill(Object key, float fallback) {
        GaugeAnim anim = gaugeAnims.get(key);
        if (anim == null) return fallback;
        float t      = Math.min((System.currentTimeMillis() - anim.startMs()) / (float) GAUGE_ANIM_MS, 1f);
        float result = anim.startFill() + t * (anim.endFill() - anim.startFill());
        if (t >= 1f) gaugeAnims.remove(key);
        return result;
    }

    private static void vtx(
            VertexConsumer vc,
            Matrix4f mat,
            Matrix3f nm,
            float x, float y, float z,
            float u, float v,
            float nx, float ny, float nz,
            int light, int overlay
    ) {
        // The position goes through mat and the normal through nm, both from the caller's pose.
        vc.m_252986_(mat, x, y, z)
                .m_85950_(1f, 1f, 1f, 1f)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(nm, nx, ny, nz)
                .m_5752_();
    }
}
