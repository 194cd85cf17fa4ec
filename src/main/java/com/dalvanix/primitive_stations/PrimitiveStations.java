/*
 * Wires the mod into the Forge loader: the constructor runs once at load and registers the common
 * config, the deferred registers for blocks, items, block entities, recipes, sounds and loot
 * modifiers, and the lifecycle handlers. After that, the mod bus calls commonSetup, clientSetup,
 * addCreative and gatherData, while the Forge bus delivers server-start and reload events to this
 * instance. The reload handler attaches two data listeners each time server data loads, and the
 * crafting bench later reads the tier gates that WorkshopCoreGatedRecipes holds.
 */
package com.dalvanix.primitive_stations;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.compat.HiddenEffectClientCompat;
import com.dalvanix.primitive_stations.compat.MinimapCompat;
import com.dalvanix.primitive_stations.compat.WorldMapCompat;
import com.dalvanix.primitive_stations.datagen.ModBlockTagsProvider;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModLootModifiers;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.init.ModSounds;
import com.dalvanix.primitive_stations.init.WorkshopCoreDeconstructData;
import com.dalvanix.primitive_stations.init.WorkshopCoreGatedRecipes;
import com.dalvanix.primitive_stations.item.ModItems;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("primitive_stations")
public class PrimitiveStations {

    public static final String MOD_ID = "primitive_stations";
    private static final Logger LOGGER = LogUtils.getLogger();

    public PrimitiveStations(FMLJavaModLoadingContext context) {
        // Deferred registers are attached here in the constructor because registry events fire
        // after mod construction, and attaching later would miss them.
        IEventBus modEventBus = context.getModEventBus();

        // Common config
        context.registerConfig(ModConfig.Type.COMMON, com.dalvanix.primitive_stations.init.ModConfig.SPEC);

        // Register deferred registers onto the mod event bus
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);

        // Lifecycle and creative tab events are fired on the mod bus
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::addCreative);
        modEventBus.addListener(this::gatherData);

        // Register event listeners (Forge bus)
        MinecraftForge.EVENT_BUS.register(this);
        // Minimap and world map compat controllers
        MinecraftForge.EVENT_BUS.register(MinimapCompat.CONTROLLER);
        MinecraftForge.EVENT_BUS.register(WorldMapCompat.CONTROLLER);

        // Register additional registries
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModLootModifiers.register(modEventBus);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Primitive Stations mod loading!");

        // These checks only log which optional mods are present; nothing here turns behaviour on
        // or off.
        if (ModList.get().isLoaded("alekiships") && ModList.get().isLoaded("carryon")) {
            LOGGER.info("Primitive Stations: AlekiShips+CarryOn detected — Carry On round-trip compat active");
        }
        if (ModList.get().isLoaded("xaerominimap")) {
            LOGGER.info("Primitive Stations: Xaero Minimap detected — minimap qualification compat active");
        }
        if (ModList.get().isLoaded("xaeroworldmap")) {
            LOGGER.info("Primitive Stations: Xaero World Map detected — world map qualification compat active");
        }
        if (ModList.get().isLoaded("jade")) {
            LOGGER.info("Primitive Stations: Jade detected — tooltip overlay qualification compat active");
        }
        if (ModList.get().isLoaded("astages")) {
            LOGGER.info("Primitive Stations: AStages detected — stage-based qualification available");
        }
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // Runs only on the client, so client-side compat setup stays out of dedicated servers.
        HiddenEffectClientCompat.init();
    }

    // Add the mod's blocks to the Functional Blocks tab and the death compass to Tools & Utilities
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by identity, so each event call adds items only to the tab being
        // built, and the order of the calls sets the order of the items in that tab.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.m_246326_(ModItems.stone_anvil.get());
            event.m_246326_(ModItems.crafting_bench.get());
            event.m_246326_(ModItems.soul_anchor.get());
            event.m_246326_(ModItems.creeper_ward.get());
            event.m_246326_(ModItems.amphora.get());
            event.m_246326_(ModItems.shelf.get());
            event.m_246326_(ModItems.tipi.get());
            event.m_246326_(ModItems.tipi_poles.get());
            event.m_246326_(ModItems.hide_wrap.get());
            event.m_246326_(ModItems.workshop_core.get());
        }

        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(ModItems.death_compass.get());
        }
    }

    private void gatherData(GatherDataEvent event) {
        // The tag provider runs only when server data generation is requested, and it uses the
        // generator's output path and lookup provider.
        event.getGenerator().addProvider(event.includeServer(), new ModBlockTagsProvider(
                event.getGenerator().getPackOutput(), event.getLookupProvider(), event.getExistingFileHelper()));
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Primitive Stations server starting!");
    }

    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        // Fires on every server data load, including server start and a reload command, so new
        // listener instances re-read their data each time; the bench's tier check depends on what
        // WorkshopCoreGatedRecipes loads.
        event.addListener(new WorkshopCoreGatedRecipes());
        event.addListener(new WorkshopCoreDeconstructData());
    }
}
