/*
 * Client-only setup for the mod. On client setup, it points the Creeper Ward block entity's static
 * expand and collapse callbacks at CreeperWardClientEvents.startAnimation. It also registers an
 * "angle" item property for the death compass, which turns the stored target into a needle value
 * from 0 to 1. A second handler binds block entity types to their renderer constructors. The two
 * handlers run on different mod-bus events and share no state.
 */
package com.dalvanix.primitive_stations.client;

import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.block.entity.renderer.AmphoraBlockEntityRenderer;
import com.dalvanix.primitive_stations.block.entity.renderer.CraftingBenchBlockEntityRenderer;
import com.dalvanix.primitive_stations.block.entity.renderer.CreeperWardBlockEntityRenderer;
import com.dalvanix.primitive_stations.block.entity.renderer.ShelfBlockEntityRenderer;
import com.dalvanix.primitive_stations.block.entity.renderer.SoulAnchorBlockEntityRenderer;
import com.dalvanix.primitive_stations.block.entity.renderer.StoneAnvilBlockEntityRenderer;
import com.dalvanix.primitive_stations.block.entity.renderer.WorkshopCoreBlockEntityRenderer;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.item.DeathCompassItem;
import com.dalvanix.primitive_stations.item.ModItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Registers client-only block entity renderers and item properties on the mod bus.
 * Only loaded on {@link Dist#CLIENT} — safe to reference client classes freely.
 */
@Mod.EventBusSubscriber(modid = "primitive_stations", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    /**
     * The callbacks are static fields, so they stay set for the whole session; they differ only in
     * the expanding flag passed on.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Wire client animation callbacks into the Creeper Ward block entity.
        CreeperWardBlockEntity.onExpand   = (pos, radius) -> CreeperWardClientEvents.startAnimation(pos, true,  radius);
        CreeperWardBlockEntity.onCollapse = (pos, radius) -> CreeperWardClientEvents.startAnimation(pos, false, radius);

        // enqueueWork defers the registration until after the parallel setup work, onto the main
        // thread.
        event.enqueueWork(() -> ItemProperties.register(
                ModItems.death_compass.get(),
                ResourceLocation.fromNamespaceAndPath("primitive_stations", "angle"),
                (stack, level, entity, seed) -> {
                    // With no holding entity, the needle sits at a fixed 0.5.
                    if (entity == null) return 0.5F;
                    if (!DeathCompassItem.hasTarget(stack)) {
                        // With no target, the needle spins once every 4 seconds of wall-clock
                        // time; at 6000 ms, 6000 / 4000 = 1.5, and 1.5 % 1 = 0.5.
                        return (float)((System.currentTimeMillis() / 4000.0) % 1.0);
                    }
                    // Adding 0.5 measures to the centre of the target block rather than its
                    // corner.
                    double dx = DeathCompassItem.getTargetX(stack) + 0.5 - entity.m_20185_();
                    double dz = DeathCompassItem.getTargetZ(stack) + 0.5 - entity.m_20189_();
                    // atan2 in Minecraft's coordinate system (+Z = south)
                    double angle      = Math.atan2(dx, -dz) / (2 * Math.PI);
                    // Yaw is shifted by 180 and scaled to turns, so a value of 0 gives playerYaw
                    // 0.5.
                    double playerYaw  = (entity.m_146908_() + 180.0) / 360.0;
                    // Example: a target with dx = 0 and dz = 10 gives angle = atan2(0, -10) / 2π =
                    // 0.5; with playerYaw 0.5, the result is (0.5 - 0.5 + 0.5) % 1 = 0.5.
                    float  result     = (float)((angle - playerYaw + 0.5) % 1.0);
                    // Java's % keeps the sign of the dividend, so a result of -0.25 is lifted to
                    // 0.75 to stay in 0..1.
                    return result < 0 ? result + 1.0F : result;
                }
        ));
    }

    /**
     * Each call binds one ModBlockEntities type to its renderer constructor, so a new rendered
     * block entity needs its own line here.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                ModBlockEntities.stone_anvil_BE.get(),
                StoneAnvilBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.crafting_bench_BE.get(),
                CraftingBenchBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.soul_anchor_BE.get(),
                SoulAnchorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.creeper_ward_BE.get(),
                CreeperWardBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.amphora_BE.get(),
                AmphoraBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.shelf_BE.get(),
                ShelfBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.workshop_core_BE.get(),
                WorkshopCoreBlockEntityRenderer::new);
    }
}
