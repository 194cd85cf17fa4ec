/*
 * Exercises the amphora on a simulated server: a player places it at a fixed spot and right-clicks
 * its top face, and the tests read back the block entity's count and the player's stack. The tests
 * cover single-item insert and extract, and sneaking moves of whole stacks up to eight stacks of
 * one item. They also check the item tooltip and that the contents persist through save and load
 * and drop when the block is broken.
 */
package com.dalvanix.primitive_stations.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.entity.AmphoraBlockEntity;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class AmphoraTest extends HostTest {
    private static final BlockPos AMPHORA = new BlockPos(0, 64, 0);

    private AmphoraBlockEntity placeAmphora(ServerPlayer player) {
        place(player, ModItems.amphora.get(), AMPHORA);
        return (AmphoraBlockEntity) level.m_7702_(AMPHORA);
    }

    private InteractionResult clickAmphora(ServerPlayer player) {
        // Hits the centre of the top face; every interaction in these tests goes through this one
        // point.
        return click(player, AMPHORA, Direction.UP, 0.5, 1.0, 0.5);
    }

    /** The stacks lying in the level of the given item. */
    private List<ItemStack> dropped(Item item) {
        List<ItemStack> stacks = new ArrayList<>();
        // Scans every level entity and keeps only dropped item entities of the given item, adding
        // each stack as is so the counts can be summed.
        for (Object e : level.entities)
            if (e instanceof ItemEntity entity && entity.m_32055_().m_150930_(item)) stacks.add(entity.m_32055_());
        return stacks;
    }

    @Test
    void anAmphoraTakesItemsInAndGivesThemBack() {
        ServerPlayer player = player("steve");
        AmphoraBlockEntity amphora = placeAmphora(player);
        holding(player, Items.FLINT, 5);
        assertEquals(InteractionResult.CONSUME, clickAmphora(player));
        clickAmphora(player);
        // Each plain click moves one item in: five flint after two clicks leaves 2 inside and 3
        // with the player.
        assertEquals(2, amphora.getCount());
        assertEquals(3, player.m_21205_().m_41613_());

        holding(player, Items.AIR, 0);
        // An empty-hand click takes one item back out, so the count drops from 2 to 1 and the
        // player holds one flint.
        assertEquals(InteractionResult.CONSUME, clickAmphora(player));
        assertEquals(1, amphora.getCount());
        assertTrue(player.m_21205_().m_150930_(Items.FLINT));
        assertEquals(1, player.m_21205_().m_41613_());

        List<Component> tooltip = new ArrayList<>();
        ModItems.amphora.get().m_7373_(new ItemStack(ModItems.amphora.get()), level, tooltip, TooltipFlag.NORMAL);
        // The tooltip has exactly two lines, the first mentioning inserting and the second
        // extracting.
        assertEquals(2, tooltip.size());
        assertTrue(tooltip.get(0).getString().contains("insert"));
        assertTrue(tooltip.get(1).getString().contains("extract"));
    }

    @Test
    void sneakingMovesStacksAndOnlyTheSameItemFitsUpToEightStacks() {
        ServerPlayer player = player("steve");
        AmphoraBlockEntity amphora = placeAmphora(player);
        player.setShiftKeyDown(true);
        // Eight sneaking clicks each move a whole stack of 16 ender pearls, filling the amphora to
        // 128.
        for (int i = 0; i < 8; i++) {
            holding(player, Items.ENDER_PEARL, 16);
            clickAmphora(player);
            assertTrue(player.m_21205_().m_41619_());
        }
        assertEquals(128, amphora.getCount());
        // A ninth stack is refused at the cap: the player keeps all 16 and the count stays at 128.
        holding(player, Items.ENDER_PEARL, 16);
        clickAmphora(player);
        assertEquals(16, player.m_21205_().m_41613_());
        assertEquals(128, amphora.getCount());

        // Refused inputs follow: a different item, a pearl stack given an "owner" entry, and an
        // iron pickaxe, which returns PASS; none of them changes the 128 stored.
        holding(player, Items.FLINT, 4);
        clickAmphora(player);
        assertEquals(4, player.m_21205_().m_41613_());
        ItemStack tagged = new ItemStack(Items.ENDER_PEARL, 4);
        tagged.m_41784_().m_128359_("owner", "alex");
        player.setItemInHand(InteractionHand.MAIN_HAND, tagged);
        clickAmphora(player);
        assertEquals(4, tagged.m_41613_());
        holding(player, Items.IRON_PICKAXE, 1);
        assertEquals(InteractionResult.PASS, clickAmphora(player));
        assertEquals(1, player.m_21205_().m_41613_());
        assertEquals(128, amphora.getCount());

        holding(player, Items.AIR, 0);
        // A sneaking empty-hand click takes out a full stack of 16 pearls, leaving 112.
        clickAmphora(player);
        assertEquals(16, player.m_21205_().m_41613_());
        assertEquals(112, amphora.getCount());
    }

    @Test
    void contentsSurviveSaveAndLoadAndDropInStacksOnBreak() {
        ServerPlayer player = player("steve");
        AmphoraBlockEntity amphora = placeAmphora(player);
        player.setShiftKeyDown(true);
        // Three sneaking clicks of 13 pearls store 39, a count that does not split evenly into
        // stacks of 16.
        for (int i = 0; i < 3; i++) {
            holding(player, Items.ENDER_PEARL, 13);
            clickAmphora(player);
        }

        CompoundTag saved = amphora.m_187482_();
        // The old block entity is removed before the saved tag is loaded into a fresh one, so the
        // count and item checked below can only come from the saved data.
        level.removeBlockEntity(AMPHORA);
        AmphoraBlockEntity loaded = ModBlockEntities.amphora_BE.get().create(AMPHORA, level.m_8055_(AMPHORA));
        loaded.m_142466_(saved);
        level.addBlockEntity(loaded);
        assertEquals(39, loaded.getCount());
        assertTrue(loaded.getStoredItem().m_150930_(Items.ENDER_PEARL));

        player.breakBlock(AMPHORA);
        List<ItemStack> pearls = dropped(Items.ENDER_PEARL);
        assertEquals(39, pearls.stream().mapToInt(ItemStack::m_41613_).sum());
        // The 39 pearls must come out as several stacks of at most 16 each, plus exactly one
        // amphora item.
        assertTrue(pearls.stream().allMatch(s -> s.m_41613_() <= 16), pearls.toString());
        assertEquals(1, dropped(ModItems.amphora.get()).size());
    }
}
