/*
 * Tests the crafting bench through player clicks. Items go into a 3x3 grid on its top, one per
 * cell, and clicking the centre with an iron axe crafts whatever the grid matches into the
 * inventory while wearing the axe. The tests cover grid orientation, pattern position, the config
 * switches that let vanilla recipes take part, workshop core tiers and crafting remainders. Two
 * items registered in the test namespace provide a remainder, and reloadWithPack adds recipe files
 * to the server's data. The public static helpers can be called from other test classes.
 */
package com.dalvanix.primitive_stations.bench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.CraftingBenchBlock;
import com.dalvanix.primitive_stations.block.entity.CraftingBenchBlockEntity;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CraftingBenchTest extends HostTest {
    private static final BlockPos BENCH = new BlockPos(0, 64, 0);
    /**
     * Both items register in the test namespace when the class loads, before any test runs.
     */
    private static final Item BOTTLE = registered("bottle", new Item(new Item.Properties()));
    /** A stackable ingredient that leaves a bottle behind, as a honey bottle does. */
    private static final Item FILLED_BOTTLE = registered("filled_bottle", new Item(new Item.Properties()) {
        @Override public ItemStack getCraftingRemainingItem(ItemStack stack) { return new ItemStack(BOTTLE); }
    });

    private static Item registered(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("test", name), item);
        return item;
    }

    @TempDir Path pack;

    /** Reloads the server's data with one more data pack holding the given files (paths under data/). */
    public static void reloadWithPack(MinecraftServer server, Path dir, Map<String, String> files) {
        // The context class loader is saved and restored in finally. The reload therefore sees the
        // pack directory through it only for this call, even when writing or reloading fails. IO
        // errors are rethrown unchecked.
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        try {
            for (var file : files.entrySet()) {
                // A key such as test/recipes/stick_frame.json becomes
                // dir/data/test/recipes/stick_frame.json, and its parent folders are created.
                Path path = dir.resolve("data").resolve(file.getKey());
                Files.createDirectories(path.getParent());
                Files.writeString(path, file.getValue());
            }
            thread.setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, loader));
            Launcher.reload(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            thread.setContextClassLoader(loader);
        }
    }

    public static int count(Player player, ItemLike item) {
        return player.m_150109_().items.stream().filter(s -> s.m_150930_(item.m_5456_())).mapToInt(ItemStack::m_41613_).sum();
    }

    public static int dropped(ServerLevel level, Item item) {
        int n = 0;
        for (Entity e : level.entities) if (e instanceof ItemEntity drop && drop.m_32055_().m_150930_(item)) n += drop.m_32055_().m_41613_();
        return n;
    }

    public static String lastMessage(Player player) {
        // Throws if the player has received no messages yet.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    /** A player at (0.5, 64, 3.5) facing north, towards the bench. */
    private ServerPlayer crafter() {
        ServerPlayer player = player("Crafter");
        player.moveTo(0.5, 64, 3.5, 180, 0);
        return player;
    }

    /** Clicks the top face of the bench at grid cell (xi, zi), counted from its north-west corner. */
    private void clickCell(ServerPlayer player, BlockPos pos, int xi, int zi) {
        // Cell centres fall at 1/6, 1/2 and 5/6 of the block, so cell (2, 0) is hit at x 0.833, z
        // 0.167. Every bench click uses the hit height 0.5625.
        click(player, pos, Direction.UP, (xi + 0.5) / 3, 0.5625, (zi + 0.5) / 3);
    }

    /** Puts one item in each listed slot of a north-facing bench, one click each. */
    private void fill(ServerPlayer player, BlockPos pos, ItemLike item, int... slots) {
        for (int slot : slots) {
            holding(player, item, 1);
            // Slots number the cells row by row, so slot 5 is column 2, row 1. Each slot gets a
            // fresh one-item stack.
            clickCell(player, pos, slot % 3, slot / 3);
        }
    }

    private ItemStack trigger(ServerPlayer player, BlockPos pos) {
        // An iron axe already held is reused, so wear builds up on one stack and the returned axe
        // shows the total. Otherwise a fresh axe is put in hand.
        ItemStack axe = player.m_21205_().m_150930_(Items.IRON_AXE) ? player.m_21205_() : holding(player, Items.IRON_AXE, 1).m_21205_();
        click(player, pos, Direction.UP, 0.5, 0.5625, 0.5);
        return axe;
    }

    private CraftingBenchBlockEntity bench(BlockPos pos) {
        return (CraftingBenchBlockEntity) level.m_7702_(pos);
    }

    @Test
    void sticksClickedIntoTheGridCraftTipiPolesIntoTheInventory() {
        ServerPlayer player = crafter();
        place(player, ModItems.crafting_bench.get(), BENCH);
        assertSame(Direction.NORTH, level.m_8055_(BENCH).m_61143_(CraftingBenchBlock.FACING));
        holding(player, Items.STICK, 4);
        // Slots 3, 5, 6 and 8 are the outer cells of rows 1 and 2, and all four sticks come from
        // one stack of four.
        for (int slot : new int[] {3, 5, 6, 8}) clickCell(player, BENCH, slot % 3, slot / 3);
        assertTrue(player.m_21205_().m_41619_());

        ItemStack axe = trigger(player, BENCH);
        assertEquals(1, count(player, ModItems.tipi_poles.get()));
        // A craft empties all nine cells, costs the axe one durability and plays sound f_12471_
        // last.
        for (int i = 0; i < 9; i++) assertTrue(bench(BENCH).getItem(i).m_41619_(), "slot " + i);
        assertEquals(1, axe.m_41773_());
        assertSame(SoundEvents.f_12471_, level.sounds.get(level.sounds.size() - 1).sound());

        // The pattern's blank first row does not pin it: the same sticks one row up craft too.
        fill(player, BENCH, Items.STICK, 0, 2, 3, 5);
        trigger(player, BENCH);
        assertEquals(2, count(player, ModItems.tipi_poles.get()));
    }

    @Test
    void gridSlotsTurnWithTheBenchAndHoldOneItemEach() {
        ServerPlayer player = player("Placer");
        // The bench's north-west cell is slot 0 facing north, 8 facing south, 6 facing east, 2 facing west.
        float[] yRots = {180, 0, -90, 90};
        int[] slots = {0, 8, 6, 2};
        BlockPos pos = BENCH;
        for (int i = 0; i < 4; i++) {
            // Benches stand at x -4, -2, 0 and 2, each placed with a different player yaw. The
            // same corner click must fill the listed slot and use one of the five dirt.
            pos = new BlockPos(2 * i - 4, 64, 0);
            player.moveTo(0.5, 64, 3.5, yRots[i], 0);
            place(player, ModItems.crafting_bench.get(), pos);
            holding(player, Items.DIRT, 5);
            clickCell(player, pos, 0, 0);
            for (int s = 0; s < 9; s++) assertEquals(s == slots[i] ? 1 : 0, bench(pos).getItem(s).m_41613_(), "bench " + i + " slot " + s);
            assertEquals(4, player.m_21205_().m_41613_());
        }
        clickCell(player, pos, 0, 0); // occupied: no swap, nothing used
        assertEquals(4, player.m_21205_().m_41613_());
        // An emptied hand takes the item back from slot 2, the last bench's corner, into the
        // inventory.
        player.m_21205_().m_41764_(0);
        clickCell(player, pos, 0, 0);
        assertTrue(bench(pos).getItem(2).m_41619_());
        assertEquals(1, count(player, Items.DIRT));

        // In creative the click fills slot 6 without using the held stack. Breaking the bench in
        // survival drops the grid's dirt and the bench item.
        player.setCreative(true);
        holding(player, Items.DIRT, 5);
        clickCell(player, pos, 2, 2);
        assertEquals(5, player.m_21205_().m_41613_());
        assertEquals(1, bench(pos).getItem(6).m_41613_());
        player.setCreative(false);
        player.breakBlock(pos);
        assertEquals(1, dropped(level, Items.DIRT));
        assertEquals(1, dropped(level, ModItems.crafting_bench.get()));
    }

    @Test
    void vanillaRecipesComeFirstAsTheInheritSwitchesAllow() {
        // The pack adds a three-wide shaped stick frame giving an oak log, which matches the same
        // cells as tipi poles. It also adds a shapeless stick plus dirt recipe giving cobblestone.
        reloadWithPack(server, pack, Map.of(
                "test/recipes/stick_frame.json", "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"S S\",\"S S\"],"
                        + "\"key\":{\"S\":{\"item\":\"minecraft:stick\"}},\"result\":{\"item\":\"minecraft:oak_log\"}}",
                "test/recipes/stick_and_dirt.json", "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":"
                        + "[{\"item\":\"minecraft:stick\"},{\"item\":\"minecraft:dirt\"}],\"result\":{\"item\":\"minecraft:cobblestone\"}}"));
        ServerPlayer player = crafter();
        place(player, ModItems.crafting_bench.get(), BENCH);
        fill(player, BENCH, Items.STICK, 3, 5, 6, 8);
        trigger(player, BENCH);
        // With both switches on, the frame recipe is chosen over tipi poles. With the 3x3 switch
        // off, the same cells give tipi poles.
        assertEquals(1, count(player, Items.OAK_LOG));
        try {
            ModConfig.CRAFTING_BENCH_INHERIT_3X3.set(false);
            fill(player, BENCH, Items.STICK, 3, 5, 6, 8);
            trigger(player, BENCH);
            assertEquals(1, count(player, ModItems.tipi_poles.get()));

            ModConfig.CRAFTING_BENCH_INHERIT_2X2.set(false);
            fill(player, BENCH, Items.STICK, 0);
            fill(player, BENCH, Items.DIRT, 1);
            // With the 2x2 switch off too, stick and dirt match nothing: sound f_11668_ plays, the
            // axe takes no wear and the items stay. Turning the switch back on lets the same grid
            // craft cobblestone.
            ItemStack axe = trigger(player, BENCH);
            assertSame(SoundEvents.f_11668_, level.sounds.get(level.sounds.size() - 1).sound());
            assertEquals(0, axe.m_41773_());
            assertEquals(Items.DIRT, bench(BENCH).getItem(1).m_41720_());

            ModConfig.CRAFTING_BENCH_INHERIT_2X2.set(true);
            trigger(player, BENCH);
            assertEquals(1, count(player, Items.COBBLESTONE));
        } finally {
            // The switches are restored in finally, so a failed assertion cannot leave them off
            // for later tests.
            ModConfig.CRAFTING_BENCH_INHERIT_2X2.set(true);
            ModConfig.CRAFTING_BENCH_INHERIT_3X3.set(true);
        }
    }

    @Test
    void tieredResultsNeedACoreOfTheirTierNearThePlayer() {
        ServerPlayer player = crafter();
        BlockPos compassBench = new BlockPos(-2, 64, 0), wrapBench = new BlockPos(2, 64, 0), core = new BlockPos(0, 64, 2);
        place(player, ModItems.crafting_bench.get(), compassBench);
        place(player, ModItems.crafting_bench.get(), wrapBench);
        fill(player, compassBench, Items.COMPASS, 0);
        fill(player, compassBench, Items.BONE, 1);
        // Without a core, compass and bone are refused with the recipe message. Leather and string
        // are refused with the item message, a rejection sound, no axe wear and the grid kept.
        trigger(player, compassBench);
        assertEquals("This recipe needs a tier 1 workshop core nearby.", lastMessage(player));

        fill(player, wrapBench, Items.LEATHER, 0, 1, 2);
        fill(player, wrapBench, Items.STRING, 3);
        int sounds = level.sounds.size();
        ItemStack axe = trigger(player, wrapBench);
        assertEquals("This item needs a tier 1 workshop core nearby.", lastMessage(player));
        assertSame(SoundEvents.f_12209_.m_203334_(), level.sounds.get(sounds).sound());
        assertEquals(0, axe.m_41773_());
        assertEquals(Items.STRING, bench(wrapBench).getItem(3).m_41720_());
        try {
            // With the rejection sound off, a refused craft adds no sound at all.
            ModConfig.WORKSHOP_CORE_REJECTION_SOUND.set(false);
            sounds = level.sounds.size();
            trigger(player, wrapBench);
            assertEquals(sounds, level.sounds.size());
        } finally {
            ModConfig.WORKSHOP_CORE_REJECTION_SOUND.set(true);
        }

        place(player, ModItems.workshop_core.get(), core);
        holding(player, Items.IRON_INGOT, 1);
        // An iron ingot clicked onto the core lets both tier 1 crafts through. Tipi poles and hide
        // wrap then need tier 2, which a diamond on the same core provides.
        click(player, core, Direction.UP, 0.5, 1, 0.5);
        trigger(player, compassBench);
        trigger(player, wrapBench);
        assertEquals(1, count(player, ModItems.death_compass.get()));
        assertEquals(1, count(player, ModItems.hide_wrap.get()));

        fill(player, wrapBench, ModItems.tipi_poles.get(), 0);
        fill(player, wrapBench, ModItems.hide_wrap.get(), 1);
        trigger(player, wrapBench);
        assertEquals("This item needs a tier 2 workshop core nearby.", lastMessage(player));
        holding(player, Items.DIAMOND, 1);
        click(player, core, Direction.UP, 0.5, 1, 0.5);
        trigger(player, wrapBench);
        assertEquals(1, count(player, ModItems.tipi.get()));
    }

    @Test
    void aSlotOfSeveralIngredientsKeepsTheRestAndItsRemainderDrops() {
        reloadWithPack(server, pack, Map.of("test/recipes/filled_bottle_to_string.json",
                "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[{\"item\":\"test:filled_bottle\"}],"
                        + "\"result\":{\"item\":\"minecraft:string\"}}"));
        ServerPlayer player = crafter();
        place(player, ModItems.crafting_bench.get(), BENCH);
        // A hopper fills a slot through the bench's item handler, several items at once.
        bench(BENCH).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP)
                .ifPresent(grid -> grid.insertItem(0, new ItemStack(FILLED_BOTTLE, 3), false));
        // One craft takes one of the three filled bottles and leaves two in slot 0. The remainder
        // bottle therefore cannot go into the slot and drops as an entity.
        trigger(player, BENCH);
        assertEquals(1, count(player, Items.STRING));
        assertEquals(2, bench(BENCH).getItem(0).m_41613_());
        assertEquals(1, dropped(level, BOTTLE));

        // With a single filled bottle, the slot empties on crafting and the remainder bottle takes
        // its place.
        bench(BENCH).setItem(0, new ItemStack(FILLED_BOTTLE));
        trigger(player, BENCH);
        assertEquals(BOTTLE, bench(BENCH).getItem(0).m_41720_());
    }
}
