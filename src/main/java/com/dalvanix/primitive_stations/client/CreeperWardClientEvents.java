package com.dalvanix.primitive_stations.client;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.compat.IHasTileEntityNbt;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.recipe.WorkshopCoreOfferingRecipe;
import com.dalvanix.primitive_stations.registry.ModRegistries;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * Client-side event handling for the Creeper Ward:
 *
 * <ul>
 *   <li>Renders a faint green box around a ward while the player holds Shift
 *       and looks at the Ward block (or a carried Ward entity).</li>
 *   <li>Renders expand and collapse box animations ({@link #startAnimation}).</li>
 *   <li>Gates Proximity Crafting screens by Workshop Core range.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "primitive_stations",
                        value  = Dist.CLIENT)
public class CreeperWardClientEvents {

    // ── Proximity Crafting compat ─────────────────────────────────────────────

    /**
     * When a Proximity Crafting screen is about to open, check whether any Workshop Core
     * in range has a tier whose recipe enables proximity crafting.
     * If none qualify, cancel the screen.
     */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // This check comes first so nothing below runs when that mod is absent.
        if (!ModList.get().isLoaded("proximitycrafting")) return;


        if (!ModConfig.PROXIMITY_CRAFTING_TABLE_INTERCEPT.get()) return;
        // Matching on the class-name prefix filters that mod's screens without a compile-time
        // reference to its classes.
        if (!event.getScreen().getClass().getName().startsWith("dev.maeiro.proximitycrafting")) return;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> cs)) return;

        ResourceLocation menuId = ForgeRegistries.MENU_TYPES.getKey(cs.m_6262_().m_6772_());
        // An unregistered menu type (null key) or a menu from another namespace leaves the screen
        // untouched.
        if (menuId == null || !menuId.m_135827_().equals("proximitycrafting")) return;


        Minecraft mc = Minecraft.m_91087_();
        // Without a player or level the screen opens unchecked.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;


        // One core in range with an enabled tier is enough. If no core is in range, the screen is
        // cancelled.
        boolean allowed = ModRegistries.WORKSHOP_CORE.anyInRange(
                mc.f_91073_.m_46472_(),
                mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                entry -> proximityCraftingEnabledForTier(entry.tier().get())
        );
        if (!allowed) {
            event.setCanceled(true);
        }
    }

    /** Returns {@code true} if the recipe for {@code tier} has Proximity Crafting enabled. */
    private static boolean proximityCraftingEnabledForTier(int tier) {
        net.minecraft.world.level.Level level = Minecraft.m_91087_().f_91073_;
        // Without a level there are no recipes to consult, so the answer is false.
        if (level == null) return false;
        // The first recipe with a matching tier decides, and later duplicates of that tier are
        // ignored. No matching recipe yields false.
        return level.m_7465_()
                .m_44013_(ModRecipes.WORKSHOP_CORE_OFFERING_TYPE.get())
                .stream()
                .filter(r -> r.getTier() == tier)
                .findFirst()
                .map(WorkshopCoreOfferingRecipe::isProximityCraftingEnabled)
                .orElse(false);
    }

    // ── Animation state ───────────────────────────────────────────────────────

    private record AnimState(long expandStartMs, long holdStartMs, long collapseStartMs, int radius, boolean collapsing) {}

    /**
     * This map is keyed by ward position. Any new start or refresh at a position replaces the
     * animation running there.
     */
    private static final Map<BlockPos, AnimState> animations = new HashMap<>();

    /**
     * Timeline: expand takes 2000 ms, hold lasts 5000 ms from holdStartMs, and fade takes 2000 ms.
     * A fresh expand is therefore gone after 9000 ms.
     */
    private static final long  EXPAND_MS = 2000; // expand stage duration
    private static final long  HOLD_MS   = 5000; // hold stage duration
    private static final long  FADE_MS   = 2000; // fade stage duration
    private static final float BASE_ALPHA = 0.2f;

    /**
     * Start the expand or collapse animation for the ward at {@code pos}.
     * @param radius the ward radius
     */
    public static void startAnimation(BlockPos pos, boolean expanding, int radius) {
        long now = System.currentTimeMillis();
        // -1 marks a stage as unused. For an expand, hold starts exactly when expand ends (now +
        // 2000).
        if (expanding) {
            animations.put(pos, new AnimState(now, now + EXPAND_MS, -1L, radius, false));
        } else {
            // "collapse" is an independent stage
            animations.put(pos, new AnimState(-1L, -1L, now, radius, true));
        }
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    /** Clears cached ship-ward state when an entity leaves the client level, collapsing its box if it was active. */
    @SubscribeEvent
    public static void onShipWardEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_()) return;
        var uuid = event.getEntity().m_20148_();
        // All three per-UUID caches are dropped together, so a returning entity starts with no
        // cached state.
        Integer lastRadius = CreeperWardBlockEntity.shipWardLastRadius.remove(uuid);
        BlockPos lastPos   = CreeperWardBlockEntity.shipWardLastPos.remove(uuid);
        CreeperWardBlockEntity.shipWardLastHumMs.remove(uuid);
        // Collapse only when a positive radius and a position were cached. The new radius 0 is
        // passed as the changed value.
        if (lastRadius != null && lastRadius > 0 && lastPos != null) {
            // Trigger a collapse when the entity leaves the level
            CreeperWardBlockEntity.triggerAnimationIfPowerChanged(lastPos, lastRadius, 0);
        }
    }

    /** Extend the hold timer once per client tick while the player is sneaking and looking at the Ward. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires for both START and END. Without this filter, each tick would refresh
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Only act when sneaking
        if (!mc.f_91074_.m_6144_()) return;

        // Check looked-at block is a Creeper Ward
        if (mc.f_91077_ instanceof BlockHitResult bhr
                && bhr.m_6662_() == HitResult.Type.BLOCK
                && mc.f_91073_.m_7702_(bhr.m_82425_()) instanceof CreeperWardBlockEntity cwbe) {
            int radius = computeRadius(mc.f_91073_, cwbe);
            // A radius of 0 or less means no box is shown.
            if (radius > 0) refreshShiftLookAnimation(bhr.m_82425_(), radius);
        }

        // Check looked-at entity is a carried Creeper Ward (entity mod compat)
        if (mc.f_91077_ instanceof EntityHitResult ehr) {
            var target = ehr.m_82443_();
            if (target instanceof IHasTileEntityNbt nbtHolder) {
                BlockState bs = nbtHolder.primitiveStations_getDisplayBlockState();
                // The display state may be null. Only entities showing a Creeper Ward block count.
                if (bs != null && bs.m_60713_(ModBlocks.creeper_ward.get())) {
                    var nbt = nbtHolder.primitiveStations_getSyncedNbt();
                    ItemStack offering = CreeperWardBlockEntity.extractOfferingFromNbt(nbt);
                    int radius = CreeperWardBlockEntity.computeRadius(mc.f_91073_, offering);
                    // The box is centred on the entity's block position, not on any stored ward
                    // position.
                    if (radius > 0) refreshShiftLookAnimation(target.m_20183_(), radius);
                }
            }
        }
    }

    /**
     * Restart the animation for {@code pos} as an already-expanded hold entry so it stays
     * visible while looked at, unless it is still in its expand stage.
     */
    private static void refreshShiftLookAnimation(BlockPos pos, int radius) {
        long now = System.currentTimeMillis();
        AnimState existing = animations.get(pos);
        // An expand in progress is left to finish. Anything else, including a collapse, is
        // replaced by a hold starting now.
        if (existing == null || existing.collapsing() || existing.expandStartMs() < 0
                || now >= existing.expandStartMs() + EXPAND_MS) {
                // Because this runs every tick while the player looks, the hold keeps restarting
                // and never fades. After the player looks away, about 7000 ms remain (5000 hold +
                // 2000 fade).
                animations.put(pos, new AnimState(-1, now, -1, radius, false));
            }
        }

    // ── Render ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for many stages per frame. Drawing only after translucent blocks avoids
        // drawing every box several times.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (animations.isEmpty()) return;

        long now = System.currentTimeMillis();
        Camera camera = event.getCamera();
        Vec3 cam      = camera.m_90583_();
        PoseStack ps  = event.getPoseStack();

        MultiBufferSource.BufferSource buf = Minecraft.m_91087_().m_91269_().m_110104_();
        // Removal is deferred until after the loop, since removing from the HashMap while
        // iterating its entrySet would throw.
        List<BlockPos> expired = new ArrayList<>();

        for (var entry : animations.entrySet()) {
            BlockPos pos   = entry.getKey();
            AnimState anim = entry.getValue();

            if (anim.collapsing()) {
                // Collapse reuses EXPAND_MS, so it lasts 2000 ms. Radius 8 at 500 ms shrinks to 6.
                float t = (float)(now - anim.collapseStartMs()) / (float) EXPAND_MS;
                if (t >= 1f) { expired.add(pos); continue; }
                double r = (1.0 - t) * anim.radius(); // shrinking
                // A radius of 0.01 or less would give a degenerate box, so it is skipped.
                if (r > 0.01) renderWardBox(ps, buf, cam, pos, r, BASE_ALPHA);

            } else {
                double r     = anim.radius();
                float  alpha = BASE_ALPHA;

                // Refreshed hold entries have expandStartMs -1 and skip straight to the hold and
                // fade branch.
                if (anim.expandStartMs() >= 0 && now < anim.expandStartMs() + EXPAND_MS) {
                    // Expand
                    float t = (float)(now - anim.expandStartMs()) / (float) EXPAND_MS;
                    // Radius 8 at 1000 ms gives 4.
                    r = (t) * anim.radius();
                } else {
                    long holdEnd = anim.holdStartMs() + HOLD_MS;
                    if (now < holdEnd) {
                        // Hold at full radius
                    } else {
                        // Fade out
                        long fadeElapsed = now - holdEnd;
                        if (fadeElapsed >= FADE_MS) { expired.add(pos); continue; }
                        // Alpha falls linearly from 0.2 to 0 over 2000 ms, so at 1000 ms it is
                        // 0.1.
                        alpha = BASE_ALPHA * (1f - (float)fadeElapsed / (float) FADE_MS);
                    }
                }
                if (r > 0.01) renderWardBox(ps, buf, cam, pos, r, alpha);
            }
        }

        expired.forEach(animations::remove);
        // This is called once after all boxes, with the same render type fillBox writes to.
        buf.m_109912_(RenderType.m_269166_());
    }

    /**
     * Draws a cube with half-size {@code radius} centred on {@code pos}.
     */
    private static void renderWardBox(PoseStack ps,
                                      MultiBufferSource.BufferSource buf,
                                      Vec3 cam, BlockPos pos,
                                      double radius, float alpha) {
        // The +0.5 centres the box on the block. Each side spans 2 × radius, so radius 8 gives 16
        // blocks.
        double cx = pos.m_123341_() + 0.5, cy = pos.m_123342_() + 0.5, cz = pos.m_123343_() + 0.5;
        AABB box = new AABB(cx - radius, cy - radius, cz - radius,
                            cx + radius, cy + radius, cz + radius);

        // This push is paired with the pop below, so the camera offset does not leak into later
        // rendering.
        ps.m_85836_();
        // Vertices are given in world coordinates, so the pose is offset by the negated camera
        // position.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        // Faint green filled quads
        fillBox(ps, buf.m_6299_(RenderType.m_269166_()), box,
                0f, 1f, 0f, alpha);
        ps.m_85849_();
    }

    static int computeRadius(net.minecraft.world.level.Level level, CreeperWardBlockEntity cwbe) {
        return CreeperWardBlockEntity.computeRadius(level, cwbe.getEffectiveOffering());
    }


    private static void fillBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                float r, float g, float b, float alpha) {
        // All six faces are emitted as quads of four vertices each (24 in total), all sharing one
        // colour and alpha.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float x0 = (float) box.f_82288_, y0 = (float) box.f_82289_, z0 = (float) box.f_82290_;
        float x1 = (float) box.f_82291_, y1 = (float) box.f_82292_, z1 = (float) box.f_82293_;

        // 6 faces × 4 vertices

        // Bottom (y0)
        consumer.m_252986_(matrix, x0, y0, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y0, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y0, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x0, y0, z1).m_85950_(r, g, b, alpha).m_5752_();

        // Top (y1)
        consumer.m_252986_(matrix, x0, y1, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x0, y1, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z0).m_85950_(r, g, b, alpha).m_5752_();

        // North (z0)
        consumer.m_252986_(matrix, x0, y0, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x0, y1, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y0, z0).m_85950_(r, g, b, alpha).m_5752_();

        // South (z1)
        consumer.m_252986_(matrix, x0, y0, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y0, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x0, y1, z1).m_85950_(r, g, b, alpha).m_5752_();

        // West (x0)
        consumer.m_252986_(matrix, x0, y0, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x0, y0, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x0, y1, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x0, y1, z0).m_85950_(r, g, b, alpha).m_5752_();

        // East (x1)
        consumer.m_252986_(matrix, x1, y0, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z0).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z1).m_85950_(r, g, b, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y0, z1).m_85950_(r, g, b, alpha).m_5752_();
    }
}
