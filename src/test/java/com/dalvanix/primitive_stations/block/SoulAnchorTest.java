/*
 * Exercises the soul anchor block on the test server that HostTest provides. A player places an
 * anchor, clicks its top while holding an offering, and then dies. The test continues with the new
 * ServerPlayer the server hands back and checks its landing spot, respawn point and persistent
 * data. Each offering item selects a tier whose range comes from ModConfig. The anchor's block
 * entity keeps a drift offset for each player UUID, measured from the block above the anchor.
 */
package com.dalvanix.primitive_stations.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.entity.SoulAnchorBlockEntity;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SoulAnchorTest extends HostTest {
    /**
     * Anchor spot for tests that need no other position; with range 0, a respawn from this anchor
     * is expected at (1, 64, 0), one block east.
     */
    private static final BlockPos ANCHOR = new BlockPos(0, 64, 0);

    @AfterEach
    void resetConfig() {
        // Tests change tier ranges and the cumulative drift flag on the shared static config, so
        // without this reset those values would carry into later tests.
        ModConfig.SPEC.resetToDefaults();
    }

    /**
     * Fills the hand and clicks the centre of the anchor's top face, which is how an offering is
     * made; CONSUME means the anchor accepted it.
     */
    private InteractionResult offer(ServerPlayer player, BlockPos anchor, Item item, int count) {
        holding(player, item, count);
        return click(player, anchor, Direction.UP, 0.5, 1.0, 0.5);
    }

    /** Kills the player; the server respawns them as a new ServerPlayer, returned here. */
    private ServerPlayer die(ServerPlayer player) {
        assertTrue(player.die());
        // The object passed in is stale after death, so callers must carry on with the instance
        // returned here, which is looked up by the same UUID.
        return server.m_6846_().m_11259_(player.m_20148_());
    }

    /** The respawned player stands within range (x and z) of from, feet and head free, on a solid block. */
    private BlockPos assertLanded(ServerPlayer player, BlockPos from, int range) {
        // Only x and z are checked, as a square: with from at x 4, z 4 and range 3, any landing
        // with x and z in 1..7 passes, at any height.
        BlockPos at = player.m_20183_();
        assertTrue(Math.abs(at.m_123341_() - from.m_123341_()) <= range && Math.abs(at.m_123343_() - from.m_123343_()) <= range,
                at + " not within " + range + " of " + from);
        // Feet and head blocks must be free and the block below must not be, so a landing inside a
        // wall or over a drop fails.
        assertTrue(level.m_8055_(at).m_60795_() && level.m_8055_(at.m_7494_()).m_60795_() && !level.m_8055_(at.m_7495_()).m_60795_(), at.toString());
        // A respawn in another level also fails.
        assertEquals(level, player.m_9236_());
        return at;
    }

    @Test
    void anOfferingBindsTheSpawnAndARespawnLandsWithinTheTiersRange() {
        // With the anchor at (4, 64, 4), range 3 allows landings with x and z from 1 to 7.
        ModConfig.SOUL_ANCHOR_TIER1_RANGE.set(3);
        ServerPlayer steve = player("Steve");
        BlockPos pos = new BlockPos(4, 64, 4);
        place(steve, ModItems.soul_anchor.get(), pos);
        // The count falling from 5 to 4 shows that exactly one bone is taken per offering.
        assertEquals(InteractionResult.CONSUME, offer(steve, pos, Items.BONE, 5));

        assertEquals(4, steve.m_21205_().m_41613_());
        // The respawn point is the block above the anchor, and the usual set_spawn message is
        // sent.
        assertEquals(pos.m_7494_(), steve.m_8961_());
        assertTrue(steve.messages.contains(Component.m_237115_("block.minecraft.set_spawn")));
        // The binding is also stored in persistent data as X, Y, Z and a dimension id, and the
        // respawned player still carries it.
        CompoundTag data = steve.getPersistentData().m_128469_("SoulAnchorPos");
        assertEquals(List.of(4, 64, 4, "minecraft:overworld"),
                List.of(data.m_128451_("X"), data.m_128451_("Y"), data.m_128451_("Z"), data.m_128461_("Dim")));

        ServerPlayer reborn = die(steve);
        BlockPos at = assertLanded(reborn, pos.m_7494_(), 3);
        SoulAnchorBlockEntity anchor = (SoulAnchorBlockEntity) level.m_7702_(pos);
        // The stored drift is the landing position taken relative to the block above the anchor,
        // recorded under the respawned player's UUID.
        assertEquals(at.m_121996_(pos.m_7494_()), anchor.getDriftPosition(reborn.m_20148_()));
        assertEquals(pos.m_7494_(), reborn.m_8961_());
        assertTrue(reborn.getPersistentData().m_128441_("SoulAnchorPos"));
        // The not_valid message would mean the anchor was ignored at respawn.
        assertFalse(reborn.messages.contains(Component.m_237115_("block.minecraft.spawn.not_valid")));
    }

    @Test
    void eachTierUsesItsOwnRange() {
        // Offerings are listed in tier order, so index tier - 1 pairs each item with its range
        // setting.
        List<Item> offerings = List.of(Items.BONE, Items.GOLD_INGOT, Items.DIAMOND, Items.NETHER_STAR);
        List<ForgeConfigSpec.IntValue> ranges = List.of(ModConfig.SOUL_ANCHOR_TIER1_RANGE, ModConfig.SOUL_ANCHOR_TIER2_RANGE,
                ModConfig.SOUL_ANCHOR_TIER3_RANGE, ModConfig.SOUL_ANCHOR_TIER4_RANGE);
        ServerPlayer player = player("Steve");
        place(player, ModItems.soul_anchor.get(), ANCHOR);
        for (int tier = 1; tier <= 4; tier++) {
            // Only this tier has range 0, which lands next to the anchor, east first; the others scatter up to 4.
            for (int t = 1; t <= 4; t++) ranges.get(t - 1).set(t == tier ? 0 : 4);
            // Each round rebinds the same player, using the instance returned by the previous
            // death, to the same anchor at a new tier.
            offer(player, ANCHOR, offerings.get(tier - 1), 1);
            player = die(player);
            // Only range 0 is expected to give exactly (1, 64, 0), so applying another tier's
            // range of 4 could land elsewhere.
            assertEquals(new BlockPos(1, 64, 0), player.m_20183_(), "tier " + tier);
        }
    }

    @Test
    void respawnsDriftFromTheLastLandingWhenCumulative() {
        // A 33 by 33 stone floor under level 64 gives every column within 16 blocks a footing, so
        // the drift walk is not cut short by terrain.
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++)
                level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
        // Each step moves at most 1 block, so any landing farther than 1 from the anchor can only
        // come from steps adding up.
        ModConfig.SOUL_ANCHOR_TIER4_RANGE.set(1);
        ServerPlayer player = player("Steve");
        place(player, ModItems.soul_anchor.get(), ANCHOR);
        offer(player, ANCHOR, Items.NETHER_STAR, 1);
        SoulAnchorBlockEntity anchor = (SoulAnchorBlockEntity) level.m_7702_(ANCHOR);

        // last follows each landing, so every respawn is checked against the previous landing
        // rather than against the anchor.
        BlockPos last = ANCHOR.m_7494_();
        int farthest = 0;
        for (int i = 0; i < 20; i++) {
            player = die(player);
            last = assertLanded(player, last, 1);
            assertEquals(last.m_121996_(ANCHOR.m_7494_()), anchor.getDriftPosition(player.m_20148_()));
            farthest = Math.max(farthest, Math.max(Math.abs(last.m_123341_()), Math.abs(last.m_123343_())));
        }
        // For example, landings at x 1, z 0 and then x 2, z 1 make farthest 2, which proves the
        // steps accumulated.
        assertTrue(farthest > 1, "drift never added up: " + farthest);

        // With the flag off, landings are centred on the anchor again, even though earlier drift
        // has reached beyond 1.
        ModConfig.SOUL_ANCHOR_CUMULATIVE_DRIFT.set(false);
        for (int i = 0; i < 5; i++) assertLanded(player = die(player), ANCHOR.m_7494_(), 1);
    }

    @Test
    void breakingOrLeavingAnAnchorReleasesItsPlayers() {
        ServerPlayer steve = player("Steve");
        ServerPlayer alex = player("Alex");
        alex.setCreative(true);
        place(steve, ModItems.soul_anchor.get(), ANCHOR);
        offer(steve, ANCHOR, Items.BONE, 1);
        offer(alex, ANCHOR, Items.DIAMOND, 1);
        // Alex is in creative mode, so his diamond stays in hand while the offering still binds
        // him.
        assertEquals(1, alex.m_21205_().m_41613_());
        SoulAnchorBlockEntity first = (SoulAnchorBlockEntity) level.m_7702_(ANCHOR);
        assertTrue(first.hasOffering(steve.m_20148_()) && first.hasOffering(alex.m_20148_()));
        assertEquals(ANCHOR.m_7494_(), alex.m_8961_());

        // Steve moves to a second anchor: the first keeps only Alex's offering.
        BlockPos second = new BlockPos(5, 64, 0);
        place(steve, ModItems.soul_anchor.get(), second);
        offer(steve, second, Items.BONE, 1);
        // Offering at the second anchor makes the first one forget Steve.
        assertFalse(first.hasOffering(steve.m_20148_()));
        assertEquals(second.m_7494_(), steve.m_8961_());
        // Persistent data now points at the second anchor, at x 5.
        assertEquals(5, steve.getPersistentData().m_128469_("SoulAnchorPos").m_128451_("X"));

        // Breaking the first anchor releases Alex only.
        assertTrue(steve.breakBlock(ANCHOR));
        // Alex loses both his respawn point and his stored anchor, while Steve's binding to the
        // second anchor is unaffected.
        assertNull(alex.m_8961_());
        assertFalse(alex.getPersistentData().m_128441_("SoulAnchorPos"));
        assertEquals(second.m_7494_(), steve.m_8961_());

        // Breaking the second releases Steve; his next death finds no anchor and tells him so.
        assertTrue(alex.breakBlock(second));
        assertNull(steve.m_8961_());
        assertFalse(steve.getPersistentData().m_128441_("SoulAnchorPos"));
        ServerPlayer reborn = die(steve);
        assertTrue(reborn.messages.contains(Component.m_237115_("block.minecraft.spawn.not_valid")));
        // With no anchor left, the respawn falls back to (0, 64, 0).
        assertEquals(new BlockPos(0, 64, 0), reborn.m_20183_());
    }
}
