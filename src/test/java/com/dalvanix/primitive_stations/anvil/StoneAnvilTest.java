/*
 * Drives the stone anvil through player clicks and server ticks. An item is set on its top and
 * struck with the tool its recipe names, and after the last strike the result pops out above the
 * anvil ten ticks later. The helpers read state back from the block entity's item handler, the
 * level's recorded entities and sounds, and the block at ANVIL. restoreConfig puts back any config
 * value a test changed. Further tests cover wear every few completions, overlapping crafts, tools
 * that don't strike, and state surviving a save and load while a client level stays in sync.
 */
package com.dalvanix.primitive_stations.anvil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.entity.StoneAnvilBlockEntity;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModSounds;
import com.dalvanix.primitive_stations.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StoneAnvilTest extends HostTest {
    private static final BlockPos ANVIL = new BlockPos(0, 64, 0);

    @AfterEach
    void restoreConfig() {
        ModConfig.SPEC.resetToDefaults();
    }

    /** Right clicks the anvil's top times, holding held (or what the hand holds when null). */
    private void use(ServerPlayer player, ItemStack held, int times) {
        // With null the hand keeps its stack, so a tool already held strikes again.
        if (held != null) player.setItemInHand(InteractionHand.MAIN_HAND, held);
        for (int i = 0; i < times; i++) click(player, ANVIL, Direction.UP, 0.5, 0.75, 0.5);
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    private StoneAnvilBlockEntity anvil(Level in) {
        return (StoneAnvilBlockEntity) in.m_7702_(ANVIL);
    }

    private ItemStack onAnvil() {
        return anvil(level).getCapability(ForgeCapabilities.ITEM_HANDLER).map(h -> h.getStackInSlot(0)).orElse(ItemStack.f_41583_);
    }

    private int dropped(Item item) {
        return level.entities.stream().filter(e -> e instanceof ItemEntity i && i.m_32055_().m_150930_(item))
                .mapToInt(e -> ((ItemEntity) e).m_32055_().m_41613_()).sum();
    }

    private long played(SoundEvent sound) {
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    private Block block() {
        return level.m_8055_(ANVIL).m_60734_();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    @Test
    void hammeringCobblestoneWithAPickaxePopsFlintAboveTenTicksLater() {
        ServerPlayer player = player("Smith");
        place(player, ModItems.stone_anvil.get(), ANVIL);
        assertSame(ModBlocks.stone_anvil.get(), block());

        ItemStack cobble = stack(Items.COBBLESTONE, 5);
        use(player, cobble, 2);
        assertEquals(1, onAnvil().m_41613_());
        assertEquals(4, cobble.m_41613_(), "one item placed, none over an occupied slot");
        assertEquals(1, played(ModSounds.ANVIL_ITEM.get()));

        ItemStack pick = stack(Items.STONE_PICKAXE, 1);
        // Two strikes leave the cobblestone in place, and a third with the pickaxe still held
        // completes it. Three strikes cost three durability, 3 x 0.005 exhaustion, three use stats
        // and three strike sounds, and give one experience point.
        use(player, pick, 2);
        assertEquals(Items.COBBLESTONE, onAnvil().m_41720_());
        use(player, null, 1);
        assertTrue(onAnvil().m_41619_());
        assertEquals(3, pick.m_41773_());
        assertEquals(3 * 0.005f, player.m_36324_().exhaustionLevel, 1e-6);
        assertEquals(3, player.stats.get(Stats.f_12982_.m_12902_(Items.STONE_PICKAXE)));
        assertEquals(3, played(ModSounds.HAMMER_STRIKE.get()));
        assertEquals(1, player.totalExperience);

        // The result is held for ten ticks: nothing after nine, two flint after the tenth. The
        // flint drops at y 65, just above the anvil at 64, and the hit count is back to 0.
        ticks(9);
        assertEquals(0, dropped(Items.FLINT));
        ticks(1);
        assertEquals(2, dropped(Items.FLINT));
        assertTrue(level.entities.stream().allMatch(e -> e.m_20183_().m_123342_() == 65));
        assertEquals(0, anvil(level).getHitCount());
    }

    @Test
    void everySecondCompletionWearsTheAnvilAndEachResultStillReachesTheWorld() {
        // With USES_PER_DAMAGE at 2 the stage index is craft / 2: craft 1 stays intact, crafts 2
        // and 3 are chipped, and 4 and 5 are damaged. The sixth removes the anvil, yet its two
        // flint still count toward 2 x 6 = 12.
        ModConfig.USES_PER_DAMAGE.set(2);
        ServerPlayer player = player("Smith");
        place(player, ModItems.stone_anvil.get(), ANVIL);
        Block[] stages = {ModBlocks.stone_anvil.get(), ModBlocks.stone_anvil_chipped.get(), ModBlocks.stone_anvil_damaged.get()};
        for (int craft = 1; craft <= 6; craft++) {
            use(player, stack(Items.COBBLESTONE, 1), 1);
            use(player, stack(Items.IRON_PICKAXE, 1), 3);
            ticks(10);
            assertEquals(2 * craft, dropped(Items.FLINT), "craft " + craft);
            if (craft < 6) assertSame(stages[craft / 2], block(), "craft " + craft);
        }
        assertTrue(level.m_8055_(ANVIL).m_60795_());
    }

    @Test
    void aSecondCraftBeforeTheFirstResultPopsLosesNeitherResult() {
        ServerPlayer player = player("Smith");
        place(player, ModItems.stone_anvil.get(), ANVIL);
        ItemStack pick = stack(Items.IRON_PICKAXE, 1);
        use(player, stack(Items.COBBLESTONE, 1), 1);
        use(player, pick, 3);
        // The second cobblestone goes on while the first result is still counting down. Four flint
        // after ten ticks is two results of two each, with neither lost.
        use(player, stack(Items.COBBLESTONE, 1), 1);
        use(player, pick, 1);
        ticks(10);
        assertEquals(4, dropped(Items.FLINT));
    }

    @Test
    void onlyTheRecipesToolStrikesAndAnythingElseJustSitsOnTheAnvil() {
        ServerPlayer player = player("Smith");
        place(player, ModItems.stone_anvil.get(), ANVIL);
        use(player, stack(Items.IRON_AXE, 1), 1);
        use(player, stack(Items.STONE_PICKAXE, 1), 1);
        assertTrue(onAnvil().m_41619_(), "tools and axes are not placed");

        // The oak log recipe names the iron axe as its tool and no hit count (default 4).
        use(player, stack(Items.OAK_LOG, 1), 1);
        // A stone pickaxe is not the log's tool, so its four strikes cost no durability, count no
        // hits and play no sound.
        ItemStack pick = stack(Items.STONE_PICKAXE, 1);
        use(player, pick, 4);
        assertEquals(0, pick.m_41773_());
        assertEquals(0, anvil(level).getHitCount());
        assertEquals(0, played(ModSounds.HAMMER_STRIKE.get()));

        ItemStack axe = stack(Items.IRON_AXE, 1);
        use(player, axe, 2);
        // Two axe strikes, then an empty hand, take the log back and reset the hit count. The next
        // log needs all four strikes again, so the axe ends at 2 + 4 = 6 damage, and one log gives
        // six planks.
        use(player, ItemStack.f_41583_, 1);
        assertTrue(player.m_150109_().items.stream().anyMatch(s -> s.m_150930_(Items.OAK_LOG)), "empty hand takes the log back");
        assertEquals(0, anvil(level).getHitCount());
        use(player, stack(Items.OAK_LOG, 1), 1);
        use(player, axe, 3);
        assertEquals(Items.OAK_LOG, onAnvil().m_41720_());
        use(player, axe, 1);
        ticks(10);
        assertEquals(6, dropped(Items.OAK_PLANKS));
        assertEquals(6, axe.m_41773_());

        // No recipe takes a stick: it stays put under strikes and drops when the anvil is broken.
        use(player, stack(Items.STICK, 1), 1);
        use(player, pick, 2);
        assertEquals(0, pick.m_41773_());
        player.breakBlock(ANVIL);
        assertEquals(1, dropped(Items.STICK));
    }

    @Test
    void savedAnvilResumesItsHitsCountdownAndWearAndSyncsToTheClient() {
        ModConfig.USES_PER_DAMAGE.set(2);
        // A client Level set as level.client receives the anvil's synced state. The player faces
        // yaw 180, so the stored placement yaw is 180.
        Level client = new Level(Level.f_46428_, true, null);
        level.client = client;
        ServerPlayer player = player("Smith");
        player.moveTo(0.5, 64, 3.5, 180f, 0f);
        place(player, ModItems.stone_anvil.get(), ANVIL);
        use(player, stack(Items.COBBLESTONE, 1), 1);
        use(player, stack(Items.IRON_PICKAXE, 1), 2);
        assertTrue(anvil(client).hasItem());
        assertEquals(2, anvil(client).getHitCount());
        assertEquals(180f, anvil(client).getPlacementYaw());

        // After a reload the third strike, still with the iron pickaxe, completes the craft, and
        // the client sees the anvil ejecting flint.
        reload();
        assertEquals(180f, anvil(level).getPlacementYaw());
        use(player, null, 1);
        assertTrue(anvil(client).isEjecting());
        assertEquals(Items.FLINT, anvil(client).getPendingOutput().m_41720_());
        // A reload five ticks into the ten-tick countdown must resume it: four more ticks drop
        // nothing and the fifth drops two flint.
        ticks(5);
        reload();
        ticks(4);
        assertEquals(0, dropped(Items.FLINT));
        ticks(1);
        assertEquals(2, dropped(Items.FLINT));
        assertFalse(anvil(client).isEjecting());

        // The reload between placing and striking checks that the completion count was saved. With
        // USES_PER_DAMAGE 2, this second completion chips the anvil on both server and client.
        use(player, stack(Items.COBBLESTONE, 1), 1);
        reload();
        use(player, stack(Items.IRON_PICKAXE, 1), 3);
        assertSame(ModBlocks.stone_anvil_chipped.get(), block(), "the completion count survived");
        assertSame(ModBlocks.stone_anvil_chipped.get(), client.m_8055_(ANVIL).m_60734_());
    }

    /** The chunk is saved and loaded again: a fresh block entity reads the saved NBT. */
    private void reload() {
        // The saved NBT is read into a new block entity for the same position and state, which
        // replaces the old one in the level.
        CompoundTag saved = anvil(level).m_187482_();
        StoneAnvilBlockEntity loaded = new StoneAnvilBlockEntity(ANVIL, level.m_8055_(ANVIL));
        loaded.m_142466_(saved);
        level.addBlockEntity(loaded);
    }
}
