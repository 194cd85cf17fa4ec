/*
 * Tests the shelf's front-face interaction: a player standing south places it so it faces south,
 * then clicks the front at chosen points, each of which selects one of nine slots. The checks
 * cover placing and taking single items and sneaking moves of whole stacks up to 64. They also
 * check that other faces and different items are refused, and that breaking drops both the
 * contents and the shelf.
 */
package com.dalvanix.primitive_stations.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.ShelfBlock;
import com.dalvanix.primitive_stations.block.entity.ShelfBlockEntity;
import com.dalvanix.primitive_stations.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ShelfTest extends HostTest {
    private static final BlockPos SHELF = new BlockPos(0, 64, 0);

    /** A player south of the shelf spot, looking north at it, places the shelf. */
    private ShelfBlockEntity placeShelf(ServerPlayer player) {
        // Standing at z=3.5 with yaw 180 the player faces north, and the first test asserts that
        // this leaves the shelf facing south.
        player.moveTo(0.5, 64, 3.5, 180.0F, 0.0F);
        place(player, ModItems.shelf.get(), SHELF);
        return (ShelfBlockEntity) level.m_7702_(SHELF);
    }

    /** Right click on the shelf's south (front) face at (x, y) across it. */
    private InteractionResult clickFront(ServerPlayer player, double x, double y) {
        // A z of 1.0 is the block's south edge, the face being clicked.
        return click(player, SHELF, Direction.SOUTH, x, y, 1.0);
    }

    @Test
    void theFrontOfAShelfHoldsItemsWhereItIsClicked() {
        ServerPlayer player = player("steve");
        ShelfBlockEntity shelf = placeShelf(player);
        assertEquals(Direction.SOUTH, level.m_8055_(SHELF).m_61143_(ShelfBlock.FACING));

        holding(player, Items.BONE, 3);
        // The click point picks the slot as row*3+column, with column 0 at high x and row 0 at low
        // y: (0.8, 0.2) gives slot 0, the centre gives 4 and (0.2, 0.9) gives 8.
        assertEquals(InteractionResult.CONSUME, clickFront(player, 0.8, 0.2));
        assertEquals(1, shelf.getItem(0).m_41613_());
        clickFront(player, 0.5, 0.5);
        clickFront(player, 0.2, 0.9);
        assertEquals(1, shelf.getItem(4).m_41613_());
        assertEquals(1, shelf.getItem(8).m_41613_());
        assertTrue(player.m_21205_().m_41619_());

        // The hand is now empty, so clicking the centre takes slot 4's bone back.
        clickFront(player, 0.5, 0.5);
        assertTrue(shelf.getItem(4).m_41619_());
        assertEquals(1, player.m_21205_().m_41613_());

        player.breakBlock(SHELF);
        int bones = 0, shelves = 0;
        // Only dropped item entities count; the two bones left in slots 0 and 8 must drop, along
        // with one shelf.
        for (Object e : level.entities) {
            if (!(e instanceof ItemEntity item)) continue;
            if (item.m_32055_().m_150930_(Items.BONE)) bones += item.m_32055_().m_41613_();
            if (item.m_32055_().m_150930_(ModItems.shelf.get())) shelves++;
        }
        assertEquals(2, bones);
        assertEquals(1, shelves);
    }

    @Test
    void sneakingMovesStacksAndOnlyTheFrontAndTheSameItemCount() {
        ServerPlayer player = player("steve");
        ShelfBlockEntity shelf = placeShelf(player);
        holding(player, Items.BONE, 40);
        // Clicks on the top and back faces return PASS and leave all 40 bones with the player.
        assertEquals(InteractionResult.PASS, click(player, SHELF, Direction.UP, 0.5, 1.0, 0.5));
        assertEquals(InteractionResult.PASS, click(player, SHELF, Direction.NORTH, 0.5, 0.5, 0.0));
        assertEquals(40, player.m_21205_().m_41613_());

        player.setShiftKeyDown(true);
        // Sneaking at (0.5, 0.2) moves all 40 bones into slot 1.
        clickFront(player, 0.5, 0.2);
        assertEquals(40, shelf.getItem(1).m_41613_());
        holding(player, Items.BONE, 30);
        player.setShiftKeyDown(false);
        clickFront(player, 0.5, 0.2);
        // A plain click adds a single bone, so 40 becomes 41 and 29 of the new 30 remain.
        assertEquals(41, shelf.getItem(1).m_41613_());
        player.setShiftKeyDown(true);
        clickFront(player, 0.5, 0.2);
        // Sneaking fills only up to 64, so 23 of the 29 move and 6 stay; another sneaking click on
        // the full slot moves nothing.
        assertEquals(64, shelf.getItem(1).m_41613_());
        assertEquals(6, player.m_21205_().m_41613_());
        clickFront(player, 0.5, 0.2);
        assertEquals(6, player.m_21205_().m_41613_());

        holding(player, Items.FLINT, 5);
        // Flint is not accepted into a slot that holds bones.
        clickFront(player, 0.5, 0.2);
        assertTrue(shelf.getItem(1).m_150930_(Items.BONE));
        assertEquals(5, player.m_21205_().m_41613_());

        holding(player, Items.AIR, 0);
        // Still sneaking with an empty hand, the player takes all 64 back in one click.
        clickFront(player, 0.5, 0.2);
        assertTrue(shelf.getItem(1).m_41619_());
        assertEquals(64, player.m_21205_().m_41613_());
    }
}
