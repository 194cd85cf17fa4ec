/*
 * Tests the workshop core: offerings clicked onto the core set a tier and range in the
 * WORKSHOP_CORE registry, and that registry gates crafting and block breaking nearby. Recipes and
 * data files are added per test by reloadWithPack, which writes into the temporary pack directory
 * before players and blocks are set up. Crafting is driven through menu.clickSlot, and fillGrid
 * moves items from the player's inventory into grid slots. Taking a gated result fails with a chat
 * message and an optional sound until a core of high enough tier covers the player. Listed blocks
 * break into parts unless a calibrated core is nearby.
 */
package com.dalvanix.primitive_stations.workshop;

import static com.dalvanix.primitive_stations.bench.CraftingBenchTest.count;
import static com.dalvanix.primitive_stations.bench.CraftingBenchTest.dropped;
import static com.dalvanix.primitive_stations.bench.CraftingBenchTest.lastMessage;
import static com.dalvanix.primitive_stations.bench.CraftingBenchTest.reloadWithPack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import com.dalvanix.primitive_stations.registry.BlockRangeRegistry;
import com.dalvanix.primitive_stations.registry.ModRegistries;
import com.dalvanix.primitive_stations.HostTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkshopCoreTest extends HostTest {
    /**
     * Placed at z=2, so the player grid checks at z 6.5 and 7.1 fall on either side of tier 1's
     * range of 4 from the centre 2.5.
     */
    private static final BlockPos CORE = new BlockPos(0, 64, 2);
    /**
     * A shapeless leather-and-string recipe for hide_wrap, written into the test pack so the
     * player's 2x2 grid can make an item that the core gates.
     */
    private static final String WRAP_RECIPE = "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":"
            + "[{\"item\":\"minecraft:leather\"},{\"item\":\"minecraft:string\"}],\"result\":{\"item\":\"primitive_stations:hide_wrap\"}}";

    /**
     * JUnit supplies a fresh temporary directory for each test, used as the pack root by
     * reloadWithPack.
     */
    @TempDir Path pack;

    private void offer(ServerPlayer player, ItemLike item) {
        holding(player, item, 1);
        // Offers one item by clicking the core's top face; the core's reaction is read back
        // through entry().
        click(player, CORE, Direction.UP, 0.5, 1, 0.5);
    }

    private BlockRangeRegistry.Entry entry() {
        // Asserts that exactly one core is registered before returning it, so a missing or
        // duplicate core fails here.
        assertEquals(1, ModRegistries.WORKSHOP_CORE.size());
        return ModRegistries.WORKSHOP_CORE.entries().iterator().next();
    }

    /** Puts one of each item into the menu's grid slots: picked up from main inventory slots 9.. and clicked into the grid. */
    private void fillGrid(AbstractContainerMenu menu, ServerPlayer player, int firstInventorySlot, int[] gridSlots, Item... items) {
        for (int i = 0; i < items.length; i++) {
            // Item i goes into inventory slot 9+i, which the menu shows at firstInventorySlot+i:
            // the first click picks it up and the second places it in gridSlots[i]. The crafting
            // menu passes 10 as that first slot and the player's own menu passes 9.
            player.m_150109_().m_6836_(9 + i, new ItemStack(items[i]));
            assertTrue(menu.clickSlot(firstInventorySlot + i, player));
            assertTrue(menu.clickSlot(gridSlots[i], player));
        }
    }

    @Test
    void offeringsCalibrateTheCoreWhoseEntryOutlivesSaveAndLoad() {
        ServerPlayer player = player("Smith");
        place(player, ModItems.workshop_core.get(), CORE);
        holding(player, Items.IRON_INGOT, 3);
        // Three iron, one taken: the core becomes tier 1 with range 4.
        click(player, CORE, Direction.UP, 0.5, 1, 0.5);
        assertEquals(2, player.m_21205_().m_41613_());
        assertEquals("The workshop core is calibrated.", lastMessage(player));
        assertEquals(CORE, entry().pos().get());
        assertEquals(1, entry().tier().get());
        assertEquals(4, entry().range().get());

        holding(player, Items.DIAMOND, 2);
        click(player, CORE, Direction.UP, 0.5, 1, 0.5);
        click(player, CORE, Direction.UP, 0.5, 1, 0.5); // the same offering again changes nothing
        // The diamond replaces the iron, which comes back as the one iron counted, and tier 2
        // gives range 16.
        assertEquals(1, player.m_21205_().m_41613_());
        assertEquals(1, count(player, Items.IRON_INGOT));
        assertEquals(2, entry().tier().get());
        assertEquals(16, entry().range().get());

        // With the selection moved to slot 8, a click resets the core: the diamond returns, making
        // 2 counted, and the range drops to 0.
        player.m_150109_().selected = 8;
        click(player, CORE, Direction.UP, 0.5, 1, 0.5);
        assertEquals("The workshop core is reset.", lastMessage(player));
        assertEquals(2, count(player, Items.DIAMOND));
        assertEquals(0, entry().range().get());

        offer(player, Items.NETHER_STAR);
        BlockEntity core = level.m_7702_(CORE);
        CompoundTag saved = core.m_187482_();
        // The "id" entry is written into the saved tag before the removal, and the load call below
        // receives only the position, state and this tag.
        saved.m_128359_("id", "primitive_stations:workshop_core_be");
        level.removeBlockEntity(CORE);
        assertEquals(0, ModRegistries.WORKSHOP_CORE.size());
        BlockEntity loaded = BlockEntity.m_155241_(CORE, level.m_8055_(CORE), saved);
        level.addBlockEntity(loaded);
        // A new object must carry the nether star's tier 4, range 64 and the same StationUUID, so
        // the entry is rebuilt from the saved data.
        assertNotSame(core, loaded);
        assertEquals(4, entry().tier().get());
        assertEquals(64, entry().range().get());
        assertEquals(saved.m_128342_("StationUUID"), loaded.m_187482_().m_128342_("StationUUID"));

        player.breakBlock(CORE);
        // Breaking drops the offered nether star and removes the registry entry.
        assertEquals(1, dropped(level, Items.NETHER_STAR));
        assertEquals(0, ModRegistries.WORKSHOP_CORE.size());
    }

    @Test
    void gatedResultsCannotBeTakenUntilACoreCoversThePlayer() {
        reloadWithPack(server, pack, Map.of("test/recipes/wrap.json", WRAP_RECIPE));
        ServerPlayer player = player("Crafter");
        BlockPos table = new BlockPos(2, 64, 0);
        level.m_7731_(table, Blocks.f_50091_.m_49966_(), 3);
        click(player, table, Direction.UP, 0.5, 1, 0.5);
        AbstractContainerMenu menu = assertInstanceOf(CraftingMenu.class, player.f_36096_);
        // Compass and bone in grid slots 1 and 5 give a death_compass result in slot 0; taking it
        // is refused with a message and a sound, and nothing ends up carried.
        fillGrid(menu, player, 10, new int[] {1, 5}, Items.COMPASS, Items.BONE);
        assertEquals(ModItems.death_compass.get(), menu.m_38853_(0).m_7993_().m_41720_());
        assertFalse(menu.clickSlot(0, player));
        assertEquals("This recipe needs a tier 1 workshop core nearby.", lastMessage(player));
        // The last recorded sound is compared by identity with the expected sound.
        assertSame(SoundEvents.f_12209_.m_203334_(), level.sounds.get(level.sounds.size() - 1).sound());
        assertTrue(menu.getCarried().m_41619_());

        place(player, ModItems.workshop_core.get(), CORE);
        // One iron makes a tier 1 core whose range covers the player, so the same take now
        // succeeds and the grid is consumed.
        offer(player, Items.IRON_INGOT);
        assertTrue(menu.clickSlot(0, player));
        assertEquals(ModItems.death_compass.get(), menu.getCarried().m_41720_());
        assertTrue(menu.m_38853_(1).m_7993_().m_41619_());
        player.closeContainer();

        // The player's own 2x2 grid, with a result tagged needs_tier1_workshop_core, out of the core's range and in it.
        AbstractContainerMenu own = player.f_36096_;
        assertNotSame(menu, own);
        fillGrid(own, player, 9, new int[] {1, 4}, Items.LEATHER, Items.STRING);
        // At z 7.1 the player is 4.6 from the core's centre z of 2.5, beyond tier 1's range of 4;
        // with the rejection sound off, the refusal records no sound.
        player.moveTo(0.5, 64, 7.1, 0, 0);
        int sounds = level.sounds.size();
        try {
            ModConfig.WORKSHOP_CORE_REJECTION_SOUND.set(false);
            assertFalse(own.clickSlot(0, player));
        } finally {
            ModConfig.WORKSHOP_CORE_REJECTION_SOUND.set(true);
        }
        assertEquals("This item needs a tier 1 workshop core nearby.", lastMessage(player));
        assertEquals(sounds, level.sounds.size());
        // At z 6.5 the distance is exactly 4, which still counts as in range.
        player.moveTo(0.5, 64, 6.5, 0, 0);
        assertTrue(own.clickSlot(0, player));
        assertEquals(ModItems.hide_wrap.get(), own.getCarried().m_41720_());
    }

    @Test
    void aCoreCoversItsTierAndLowerTiersWithinItsRange() {
        reloadWithPack(server, pack, Map.of("test/recipes/wrap.json", WRAP_RECIPE,
                "primitive_stations/tags/items/needs_tier3_workshop_core.json", "{\"values\":[\"primitive_stations:hide_wrap\"]}"));
        ServerPlayer player = player("Smith");
        place(player, ModItems.workshop_core.get(), CORE);
        // A diamond gives tier 2, but the pack also tags hide_wrap as tier 3.
        offer(player, Items.DIAMOND);
        AbstractContainerMenu own = player.f_36096_;
        fillGrid(own, player, 9, new int[] {1, 2}, Items.LEATHER, Items.STRING);
        // Tagged tier 1 and tier 3: the highest tag counts, and a tier 2 core is not enough.
        assertFalse(own.clickSlot(0, player));
        assertEquals("This item needs a tier 3 workshop core nearby.", lastMessage(player));
        // Netherite raises the core to tier 3, which is enough for the take.
        offer(player, Items.NETHERITE_INGOT);
        assertTrue(own.clickSlot(0, player));

        // Tier 3 reaches 32 blocks on each axis from the core's centre (0.5, 64.5, 2.5), in its own dimension.
        BlockRangeRegistry cores = ModRegistries.WORKSHOP_CORE;
        var overworld = level.m_46472_();
        // (32.5, 96.5, -29.5) is exactly 32 from the centre on every axis and is still found,
        // while 32.51 on x is just outside, so each axis bound is inclusive.
        assertTrue(cores.findFirstInRangeWithMinTier(overworld, 32.5, 96.5, -29.5, 3).isPresent());
        assertFalse(cores.findFirstInRangeWithMinTier(overworld, 32.51, 64.5, 2.5, 1).isPresent());
        // A tier 3 core does not meet a minimum of 4, and a query in the nether finds nothing.
        assertFalse(cores.findFirstInRangeWithMinTier(overworld, 0.5, 64.5, 2.5, 4).isPresent());
        assertFalse(cores.findFirstInRangeWithMinTier(Level.NETHER, 0.5, 64.5, 2.5, 1).isPresent());
        try {
            ModConfig.WORKSHOP_CORE_TIER3_RANGE.set(40);
            // The range is read from the config at query time, so raising tier 3 to 40 reaches x
            // 40.5 without recalibrating.
            assertTrue(cores.findFirstInRangeWithMinTier(overworld, 40.5, 64.5, 2.5, 3).isPresent());
        } finally {
            ModConfig.WORKSHOP_CORE_TIER3_RANGE.set(32);
        }
    }

    @Test
    void listedBlocksBreakIntoTheirPartsAwayFromACalibratedCore() {
        // A deconstruct entry for the crafting bench gives 4 sticks only when it faces north; the
        // block set at pos breaks into 3 planks and 1 stick instead of itself, with a message.
        reloadWithPack(server, pack, Map.of("test/workshop_core_deconstruct/primitive_stations/crafting_bench.json",
                "{\"drops\":[{\"item\":\"minecraft:stick\",\"count\":4}],\"require_state\":{\"facing\":\"north\"}}"));
        ServerPlayer player = player("Deconstructor");
        BlockPos pos = new BlockPos(4, 64, 0);
        level.m_7731_(pos, Blocks.f_50091_.m_49966_(), 3);
        player.breakBlock(pos);
        assertEquals(3, dropped(level, Items.OAK_PLANKS));
        assertEquals(1, dropped(level, Items.STICK));
        assertEquals(0, dropped(level, Items.CRAFTING_TABLE));
        assertEquals("Without a workshop core nearby, the block falls apart.", lastMessage(player));
        level.m_7731_(pos, Blocks.f_50091_.m_49966_(), 3);
        player.breakBlock(pos); // a second break in the same tick drops nothing
        assertEquals(3, dropped(level, Items.OAK_PLANKS));
        assertEquals(0, dropped(level, Items.CRAFTING_TABLE));

        // require_state: a bench facing north breaks into sticks, one facing east does not.
        for (float yRot : new float[] {180, -90}) {
            // Ticking and clearing the entities between rounds lifts the same-tick limit and
            // restarts the drop count.
            server.tickServer();
            level.entities.clear();
            // Yaw 180 gives a bench that matches require_state and yields 4 sticks, and -90 gives
            // one that yields none.
            player.moveTo(0.5, 64, 3.5, yRot, 0);
            place(player, ModItems.crafting_bench.get(), pos);
            player.breakBlock(pos);
            assertEquals(yRot == 180 ? 4 : 0, dropped(level, Items.STICK));
        }

        server.tickServer();
        level.entities.clear();
        try {
            // With deconstruction disabled, the block drops whole.
            ModConfig.WORKSHOP_CORE_DECONSTRUCT_ENABLED.set(false);
            level.m_7731_(pos, Blocks.f_50091_.m_49966_(), 3);
            player.breakBlock(pos);
            assertEquals(1, dropped(level, Items.CRAFTING_TABLE));
        } finally {
            ModConfig.WORKSHOP_CORE_DECONSTRUCT_ENABLED.set(true);
        }

        // An uncalibrated core does not keep a block whole; a calibrated one does.
        place(player, ModItems.workshop_core.get(), CORE);
        // pos is 4 blocks from the core's centre on x and 2 on z, within tier 1's range of 4; in
        // the first round the core is uncalibrated and the block still falls apart, and after one
        // iron it drops whole.
        for (ItemLike offering : new ItemLike[] {Items.AIR, Items.IRON_INGOT}) {
            if (offering != Items.AIR) offer(player, offering);
            server.tickServer();
            level.entities.clear();
            level.m_7731_(pos, Blocks.f_50091_.m_49966_(), 3);
            player.breakBlock(pos);
            assertEquals(offering == Items.AIR ? 0 : 1, dropped(level, Items.CRAFTING_TABLE));
        }
    }
}
