/*
 * Tests the creeper ward on a simulated server: placing it adds one entry to the CREEPER_WARD
 * registry, and offerings clicked into its single inventory slot set that entry's range by tier.
 * Creeper explosions over stone floor blocks show whether blocks are protected. Blasts inside the
 * range leave the floor intact and, at a consumption chance of 1.0, use up one stored item each
 * until the slot is empty and the range falls to 0. The registry entry follows the block entity
 * through removal, reload from saved data and breaking.
 */
package com.dalvanix.primitive_stations.ward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import com.dalvanix.primitive_stations.registry.ModRegistries;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class CreeperWardTest extends HostTest {
    private static final BlockPos WARD = new BlockPos(0, 64, 0);

    private CreeperWardBlockEntity placeWard(ServerPlayer player) {
        place(player, ModItems.creeper_ward.get(), WARD);
        return (CreeperWardBlockEntity) level.m_7702_(WARD);
    }

    private InteractionResult clickWard(ServerPlayer player) {
        return click(player, WARD, Direction.UP, 0.5, 1.0, 0.5);
    }

    /** A creeper blowing up just above the floor block at (x, 63, z); true when that block survived. */
    private boolean creeperSpares(int x, int z) {
        // The creeper stands on the block above (x, 63, z) and explodes at once; the result is
        // whether that block is still stone afterwards.
        Creeper creeper = new Creeper(level);
        creeper.setPos(x + 0.5, 64, z + 0.5);
        level.m_7967_(creeper);
        creeper.explode();
        return level.m_8055_(new BlockPos(x, 63, z)).m_60713_(Blocks.STONE);
    }

    private static List<String> keys(ServerPlayer player) {
        // Each message is cast to MutableComponent so that translation keys, not rendered text,
        // are compared.
        return player.messages.stream().map(m -> ((MutableComponent) m).getKey()).toList();
    }

    private static int range() {
        // Reads the range of the first registry entry, so callers must have exactly one ward
        // placed; 0 means uncharged.
        return ModRegistries.CREEPER_WARD.entries().iterator().next().range().get();
    }

    @Test
    void aChargedWardStopsACreeperBreakingBlocks() {
        ServerPlayer player = player("steve");
        CreeperWardBlockEntity ward = placeWard(player);
        holding(player, Items.GUNPOWDER, 3);

        // A plain click moves one gunpowder in, leaves 2 with the player and sends the activated
        // message.
        assertEquals(InteractionResult.CONSUME, clickWard(player));
        assertEquals(1, ward.getInventory().getStackInSlot(0).m_41613_());
        assertEquals(2, player.m_21205_().m_41613_());
        assertEquals(List.of("message.primitive_stations.creeper_ward_activated"), keys(player));

        // A creeper 4 blocks away is within the tier 1 range of 10, so the floor survives and the
        // single charge is spent.
        assertTrue(creeperSpares(4, 0));
        assertTrue(ward.getInventory().getStackInSlot(0).m_41619_());
    }

    @Test
    void theRadiusFollowsTheOfferingsTier() {
        ServerPlayer player = player("steve");
        placeWard(player);
        assertEquals(1, ModRegistries.CREEPER_WARD.size());
        // A freshly placed ward has range 0 until something is offered.
        assertEquals(0, range());
        Item[] tiers = {Items.GUNPOWDER, Items.IRON_INGOT, Items.EMERALD, Items.NETHER_STAR};
        // Each tier's offering sets the range to ModConfig.getCreeperWardRange(tier), which is 10
        // per tier here, e.g. an emerald gives 30; an empty-hand click takes it back out and
        // resets the range to 0.
        for (int tier = 1; tier <= 4; tier++) {
            holding(player, tiers[tier - 1], 1);
            clickWard(player);
            assertEquals(ModConfig.getCreeperWardRange(tier), range());
            assertEquals(10 * tier, range());
            holding(player, Items.AIR, 0);
            clickWard(player);
            assertEquals(0, range());
        }
        // Four inserts and four removals produce eight messages, one per click.
        assertEquals(8, player.messages.size());
        holding(player, Items.STICK, 1);
        // A stick is not an offering: the click returns PASS and the range stays 0.
        assertEquals(InteractionResult.PASS, clickWard(player));
        assertEquals(0, range());
    }

    @Test
    void sneakingMovesTheWholeStackAndOnlyTheSameItemGoesIn() {
        ServerPlayer player = player("steve");
        CreeperWardBlockEntity ward = placeWard(player);
        player.setShiftKeyDown(true);
        holding(player, Items.GUNPOWDER, 5);
        clickWard(player);
        assertEquals(5, ward.getInventory().getStackInSlot(0).m_41613_());
        assertTrue(player.m_21205_().m_41619_());

        holding(player, Items.IRON_INGOT, 4);
        // A different item cannot join the gunpowder stack, and the range stays at tier 1's 10.
        assertEquals(InteractionResult.PASS, clickWard(player));
        assertEquals(4, player.m_21205_().m_41613_());
        assertEquals(10, range());

        player.setShiftKeyDown(false);
        holding(player, Items.AIR, 0);
        // A plain empty-hand click takes one out, 5 becoming 4, and sends no new message because
        // the ward is still charged.
        clickWard(player);
        assertEquals(4, ward.getInventory().getStackInSlot(0).m_41613_());
        assertEquals(List.of("message.primitive_stations.creeper_ward_activated"), keys(player));
        assertEquals(1, player.m_21205_().m_41613_());
        player.setShiftKeyDown(true);
        holding(player, Items.AIR, 0);
        // Sneaking takes the remaining four at once, and emptying the slot sends the deactivated
        // message.
        clickWard(player);
        assertTrue(ward.getInventory().getStackInSlot(0).m_41619_());
        assertEquals(List.of("message.primitive_stations.creeper_ward_activated", "message.primitive_stations.creeper_ward_deactivated"), keys(player));
        assertEquals(4, player.m_21205_().m_41613_());
    }

    @Test
    void explosionsUseUpChargesAndOnlyThoseInRangeAreStopped() {
        ServerPlayer player = player("steve");
        CreeperWardBlockEntity ward = placeWard(player);
        player.setShiftKeyDown(true);
        holding(player, Items.GUNPOWDER, 2);
        clickWard(player);

        // At a consumption chance of 0 the floor still survives but no charge is used; the finally
        // block restores 1.0 so the later blasts do consume.
        ModConfig.CREEPER_WARD_CONSUMPTION_CHANCE.set(0.0);
        try {
            assertTrue(creeperSpares(-3, 2));
        } finally {
            ModConfig.CREEPER_WARD_CONSUMPTION_CHANCE.set(1.0);
        }
        assertEquals(2, ward.getInventory().getStackInSlot(0).m_41613_());

        // Stone is placed at (11, 63, 0) first; a blast 11 blocks out on x is beyond the range of
        // 10, breaks it and uses no charge.
        level.m_7731_(new BlockPos(11, 63, 0), Blocks.STONE.m_49966_(), 3);
        assertFalse(creeperSpares(11, 0));
        assertEquals(2, ward.getInventory().getStackInSlot(0).m_41613_());

        // Two blasts in range use up the last two charges, after which the range is 0 and the
        // blast at (3, 3) is no longer stopped.
        assertTrue(creeperSpares(2, -3));
        assertTrue(creeperSpares(-2, -3));
        assertTrue(ward.getInventory().getStackInSlot(0).m_41619_());
        assertEquals(0, range());
        assertFalse(creeperSpares(3, 3));
    }

    @Test
    void theRegistryEntryFollowsTheWardThroughSaveLoadAndBreaking() {
        ServerPlayer player = player("steve");
        CreeperWardBlockEntity ward = placeWard(player);
        player.setShiftKeyDown(true);
        holding(player, Items.EMERALD, 3);
        clickWard(player);
        // The ward's saved UUID is kept so that after the reload it can show the same entry came
        // back.
        UUID id = ward.m_187482_().m_128342_("WardUUID");

        CompoundTag saved = ward.m_187482_();
        level.removeBlockEntity(WARD);
        // Removing the block entity drops its registry entry, and loading the saved tag registers
        // it again with the emerald's tier 3 range of 30.
        assertEquals(0, ModRegistries.CREEPER_WARD.size());
        CreeperWardBlockEntity loaded = ModBlockEntities.creeper_ward_BE.get().create(WARD, level.m_8055_(WARD));
        loaded.m_142466_(saved);
        level.addBlockEntity(loaded);
        assertEquals(1, ModRegistries.CREEPER_WARD.size());
        assertEquals(30, range());
        assertEquals(id, loaded.m_187482_().m_128342_("WardUUID"));

        player.breakBlock(WARD);
        assertEquals(0, ModRegistries.CREEPER_WARD.size());
        // Breaking must drop the three stored emeralds and one ward item, remove the registry
        // entry and clear the block.
        int emeralds = 0, wards = 0;
        for (Object e : level.entities) {
            if (!(e instanceof ItemEntity item)) continue;
            ItemStack stack = item.m_32055_();
            if (stack.m_150930_(Items.EMERALD)) emeralds += stack.m_41613_();
            if (stack.m_150930_(ModItems.creeper_ward.get())) wards += stack.m_41613_();
        }
        assertEquals(3, emeralds);
        assertEquals(1, wards);
        assertFalse(level.m_8055_(WARD).m_60713_(ModBlocks.creeper_ward.get()));
    }
}
