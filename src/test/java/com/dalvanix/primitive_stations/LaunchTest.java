/*
 * Boots the host and checks what the mod registered. It covers the counts and some ids of its
 * blocks, items and block entity types, its recipe types and serializers, sound events and loot
 * modifier serializer. It also checks which creative tabs list its items, and in what order.
 */
package com.dalvanix.primitive_stations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.dalvanix.primitive_stations.item.ModItems;
import host.Launcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

class LaunchTest extends HostTest {

    /**
     * Gathers ids outside the minecraft, tconstruct and proximitycrafting namespaces into a sorted
     * set, so a failed count prints them in a stable order. Ids in any other namespace still
     * count.
     */
    private static Set<String> modIds(IForgeRegistry<?> registry) {
        Set<String> ids = new TreeSet<>();
        for (ResourceLocation id : registry.getKeys())
            if (!Set.of("minecraft", "tconstruct", "proximitycrafting").contains(id.m_135827_())) ids.add(id.toString());
        return ids;
    }

    @Test
    void launchingRegistersTheModsContentUnderItsIds() {
        Set<String> blocks = modIds(ForgeRegistries.BLOCKS);
        blocks.removeIf(id -> !id.startsWith("primitive_stations:"));
        assertEquals(11, blocks.size(), blocks.toString());
        assertTrue(blocks.containsAll(List.of("primitive_stations:tipi", "primitive_stations:dummy_tipi", "primitive_stations:stone_anvil_damaged")));
        Set<String> items = modIds(ForgeRegistries.ITEMS);
        items.removeIf(id -> !id.startsWith("primitive_stations:"));
        assertEquals(13, items.size(), items.toString());
        // Block entity types are not narrowed to primitive_stations, so this count of 7 covers
        // every namespace the filter lets through.
        assertEquals(7, modIds(ForgeRegistries.BLOCK_ENTITY_TYPES).size());
        // The hammering type sits under the stone_anvil namespace. Each id must exist both as a
        // recipe type and as a serializer.
        Set<String> types = Set.of("stone_anvil:hammering", "primitive_stations:crafting_bench", "primitive_stations:soul_anchor_offering",
                "primitive_stations:creeper_ward_offering", "primitive_stations:workshop_core_offering");
        assertTrue(modIds(ForgeRegistries.RECIPE_TYPES).containsAll(types));
        assertTrue(modIds(ForgeRegistries.RECIPE_SERIALIZERS).containsAll(types));
        assertEquals(Set.of("primitive_stations:hammer_strike", "primitive_stations:anvil_item"), modIds(ForgeRegistries.SOUND_EVENTS));
        assertTrue(ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().containsKey(new ResourceLocation("primitive_stations", "workshop_core_deconstruct")));
    }

    @Test
    void stationsGoToFunctionalBlocksAndTheCompassToToolsAndUtilities() {
        // List equality makes the order of the ten items in tab f_256791_ part of the check. Every
        // tab except that one and f_256869_ must be empty.
        List<Item> functional = Launcher.instance().tabContents().get(CreativeModeTabs.f_256791_);
        assertEquals(List.of(ModItems.stone_anvil.get(), ModItems.crafting_bench.get(), ModItems.soul_anchor.get(), ModItems.creeper_ward.get(),
                ModItems.amphora.get(), ModItems.shelf.get(), ModItems.tipi.get(), ModItems.tipi_poles.get(), ModItems.hide_wrap.get(),
                ModItems.workshop_core.get()), functional);
        assertEquals(List.of(ModItems.death_compass.get()), Launcher.instance().tabContents().get(CreativeModeTabs.f_256869_));
        Launcher.instance().tabContents().forEach((tab, entries) -> {
            if (tab != CreativeModeTabs.f_256791_ && tab != CreativeModeTabs.f_256869_) assertTrue(entries.isEmpty(), tab.toString());
        });
    }
}
