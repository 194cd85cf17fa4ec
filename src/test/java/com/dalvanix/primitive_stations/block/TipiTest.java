/*
 * Checks the tipi as a structure: placing it fills the positions from parts() with dummy_tipi
 * blocks, and breaking, mining or blowing up any one of them removes the whole set. assertStanding
 * checks every position together. drops() harvests item entities from the level's entity list, and
 * cracks() reads the block destruction packets a player received. Tests flip the deconstruct and
 * spawn switches, which resetConfig restores after each test.
 */
package com.dalvanix.primitive_stations.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TipiTest extends HostTest {
    private static final BlockPos TIPI = new BlockPos(3, 64, 3);

    @AfterEach
    void resetConfig() {
        ModConfig.SPEC.resetToDefaults();
    }

    /** The dummy parts around a tipi: its four sides at its height and one above, and 3 to 5 blocks above it. */
    private static List<BlockPos> parts() {
        List<BlockPos> parts = new ArrayList<>();
        // Four horizontal sides, each with the side block and the one above it, give eight
        // positions; the loop below adds three more, for eleven.
        for (Direction dir : Direction.Plane.HORIZONTAL) parts.addAll(List.of(TIPI.m_121945_(dir), TIPI.m_121945_(dir).m_7494_()));
        for (int y = 3; y <= 5; y++) parts.add(TIPI.m_6630_(y));
        return parts;
    }

    private void assertStanding(boolean standing) {
        // When checking a fallen tipi, every position must hold something else, so one leftover
        // part fails and its position is the message.
        assertEquals(standing, level.m_8055_(TIPI).m_60713_(ModBlocks.tipi.get()));
        for (BlockPos part : parts()) assertEquals(standing, level.m_8055_(part).m_60713_(ModBlocks.dummy_tipi.get()), part.toString());
    }

    /** Collects and removes the dropped items. */
    private List<Item> drops() {
        List<Item> items = new ArrayList<>();
        // add returns true, so the predicate both records each dropped item and removes its
        // entity; a later call sees only newer drops.
        level.entities.removeIf(e -> e instanceof ItemEntity item && items.add(item.m_32055_().m_41720_()));
        return items;
    }

    private static List<ClientboundBlockDestructionPacket> cracks(ServerPlayer player) {
        // Packets stay in send order, so list indices follow the order in which progress was
        // reported.
        return player.f_8906_.sent.stream().filter(p -> p instanceof ClientboundBlockDestructionPacket)
                .map(p -> (ClientboundBlockDestructionPacket) p).toList();
    }

    @Test
    void aPlacedTipiRaisesItsPartsAndMiningAPartBreaksItIntoItsComponents() {
        ServerPlayer steve = player("Steve");
        // Placing succeeds and uses up the only tipi item.
        assertTrue(place(steve, ModItems.tipi.get(), TIPI).m_19077_());
        assertTrue(steve.m_21205_().m_41619_());
        assertStanding(true);

        BlockPos top = TIPI.m_6630_(5);
        // mine returns true once the block breaks; each false result is followed by a tick, and
        // the 40-tick bound makes a part that never breaks fail instead of hang.
        for (int tick = 0; !steve.mine(top); tick++) {
            assertTrue(tick < 40, "the part never broke");
            server.tickServer();
        }
        assertStanding(false);
        // With default config, a broken tipi yields its two components, poles first and then the
        // wrap.
        assertEquals(List.of(ModItems.tipi_poles.get(), ModItems.hide_wrap.get()), drops());
    }

    @Test
    void theDeconstructSwitchDecidesTheDrops() {
        ServerPlayer steve = player("Steve");
        place(steve, ModItems.tipi.get(), TIPI);
        // Breaking the centre block removes all parts as well.
        assertTrue(steve.breakBlock(TIPI));
        assertStanding(false);
        assertEquals(List.of(ModItems.tipi_poles.get(), ModItems.hide_wrap.get()), drops());

        ModConfig.TIPI_DECONSTRUCT_ON_BREAK.set(false);
        place(steve, ModItems.tipi.get(), TIPI);
        // Breaking a part, here the upper west one, still removes everything; with deconstruction
        // off, the single tipi item drops instead.
        steve.breakBlock(TIPI.m_121945_(Direction.WEST).m_7494_());
        assertStanding(false);
        assertEquals(List.of(ModItems.tipi.get()), drops());

        // In creative mode nothing drops at all.
        steve.setCreative(true);
        place(steve, ModItems.tipi.get(), TIPI);
        steve.breakBlock(TIPI.m_121945_(Direction.NORTH));
        assertStanding(false);
        assertEquals(List.of(), drops());
    }

    @Test
    void aTipiNeedsRoomForItsPartsAndAnExplodedPartTakesItDown() {
        ServerPlayer steve = player("Steve");
        // Stone in a part position makes placement FAIL: the item is kept and nothing is placed,
        // not even the centre or the east side.
        level.m_7731_(TIPI.m_6630_(4), Blocks.STONE.m_49966_(), 3);
        assertEquals(InteractionResult.FAIL, place(steve, ModItems.tipi.get(), TIPI));
        assertEquals(1, steve.m_21205_().m_41613_());
        assertTrue(level.m_8055_(TIPI).m_60795_() && level.m_8055_(TIPI.m_121945_(Direction.EAST)).m_60795_());

        level.m_7731_(TIPI.m_6630_(4), Blocks.f_50016_.m_49966_(), 3);
        place(steve, ModItems.tipi.get(), TIPI);
        BlockPos part = TIPI.m_6630_(4);
        // A power 1 blast centred on the part 4 blocks up destroys that part, which must bring
        // down the whole tipi.
        level.explode(null, part.m_123341_() + 0.5, part.m_123342_() + 0.5, part.m_123343_() + 0.5, 1.0f);
        assertStanding(false);
    }

    @Test
    void sleepingInATipiSetsTheSpawnOnlyWhenConfigured() {
        ServerPlayer steve = player("Steve");
        place(steve, ModItems.tipi.get(), TIPI);
        // A click on the centre of the south face is the sleep attempt; with TIPI_SET_SPAWN still
        // at its reset value, it sets no respawn point and sends no message.
        click(steve, TIPI, Direction.SOUTH, 0.5, 0.5, 1.0);
        assertNull(steve.m_8961_());
        assertFalse(steve.messages.contains(Component.m_237115_("block.minecraft.set_spawn")));
        steve.die();
        // Death replaces the player object, so the test takes the respawned one from the player
        // list.
        steve = server.m_6846_().m_11259_(steve.m_20148_());
        assertFalse(steve.m_20183_().equals(TIPI.m_7494_()));

        ModConfig.TIPI_SET_SPAWN.set(true);
        click(steve, TIPI, Direction.SOUTH, 0.5, 0.5, 1.0);
        // With the switch on, the respawn point is the tipi block itself, and the respawn lands on
        // the block above it.
        assertEquals(TIPI, steve.m_8961_());
        assertTrue(steve.messages.contains(Component.m_237115_("block.minecraft.set_spawn")));
        steve.die();
        steve = server.m_6846_().m_11259_(steve.m_20148_());
        assertEquals(TIPI.m_7494_(), steve.m_20183_());
    }

    @Test
    void miningAPartCracksTheTipiForPlayersNearbyUntilIdle() {
        ServerPlayer steve = player("Steve");
        ServerPlayer alex = player("Alex");
        ServerPlayer far = player("Far");
        // Far stands about 97 blocks east of the tipi and must receive no crack packets.
        far.setPos(100.5, 64, 3.5);
        place(steve, ModItems.tipi.get(), TIPI);

        BlockPos side = TIPI.m_121945_(Direction.EAST);
        for (int i = 0; i < 10; i++) {
            // Ten ticks of mining the east part never break it, so the overlay is still in
            // progress.
            assertFalse(steve.mine(side));
            server.tickServer();
        }
        List<ClientboundBlockDestructionPacket> seen = cracks(alex);
        // A nearby onlooker receives the same packets as the miner: progress 0 to 3 over the ten
        // ticks.
        assertEquals(cracks(steve).size(), seen.size());
        assertTrue(cracks(far).isEmpty());
        assertEquals(List.of(0, 1, 2, 3), seen.stream().map(ClientboundBlockDestructionPacket::getProgress).toList());
        for (ClientboundBlockDestructionPacket crack : seen) {
            // The cracks are placed on the centre block even though a side part is being mined.
            assertEquals(TIPI, crack.getPos());
            // The id is the miner's entity id plus one, negated: for entity id 5 it is -6.
            assertEquals(-(steve.m_19879_() + 1), crack.getId());
        }

        // The last mining tick was idle tick 1; the overlay stays through idle tick 5 and is cleared at the 6th.
        for (int i = 0; i < 4; i++) server.tickServer();
        assertEquals(4, cracks(alex).size());
        server.tickServer();
        // Progress -1 clears the overlay, and both players receive it.
        assertEquals(-1, cracks(alex).get(4).getProgress());
        assertEquals(-1, cracks(steve).get(4).getProgress());
        // The idle reset only clears the overlay; the tipi remains.
        assertStanding(true);
    }
}
