/*
 * Checks two behaviours. A sneaking player holding an item still uses the creeper ward, amphora
 * and shelf rather than the item, while a sneaking click on a plain block does use the item. The
 * second test checks the burn times of four mod items.
 */
package com.dalvanix.primitive_stations.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.entity.AmphoraBlockEntity;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.block.entity.ShelfBlockEntity;
import com.dalvanix.primitive_stations.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeHooks;
import org.junit.jupiter.api.Test;

class SneakUseAndFuelTest extends HostTest {

    @Test
    void sneakingWithAnItemUsesTheWardShelfAndAmphoraNotTheItem() {
        ServerPlayer player = player("steve");
        BlockPos ward = new BlockPos(-2, 64, 0), amphora = new BlockPos(0, 64, 0), shelf = new BlockPos(2, 64, 0);
        // At z 3.5 with yaw 180, the player stands south of the three stations, facing north
        // toward them.
        player.moveTo(0.5, 64, 3.5, 180.0F, 0.0F);
        place(player, ModItems.creeper_ward.get(), ward);
        place(player, ModItems.amphora.get(), amphora);
        place(player, ModItems.shelf.get(), shelf);
        player.setShiftKeyDown(true);

        holding(player, Items.EMERALD, 3);
        click(player, ward, Direction.UP, 0.5, 1.0, 0.5);
        // All three emeralds go into the ward's first slot.
        assertEquals(3, ((CreeperWardBlockEntity) level.m_7702_(ward)).getInventory().getStackInSlot(0).m_41613_());

        holding(player, Items.COBBLESTONE, 10);
        click(player, amphora, Direction.UP, 0.5, 1.0, 0.5);
        assertEquals(10, ((AmphoraBlockEntity) level.m_7702_(amphora)).getCount());
        // The block above the amphora stays air, so none of the held cobblestone was placed.
        assertTrue(level.m_8055_(amphora.m_7494_()).m_60795_());

        holding(player, Items.COBBLESTONE, 10);
        // A click on the shelf's south face moves all ten into shelf slot 4 and leaves the hand
        // empty; the block south of the shelf stays air.
        click(player, shelf, Direction.SOUTH, 0.5, 0.5, 1.0);
        assertEquals(10, ((ShelfBlockEntity) level.m_7702_(shelf)).getItem(4).m_41613_());
        assertTrue(level.m_8055_(shelf.m_121945_(Direction.SOUTH)).m_60795_());
        assertTrue(player.m_21205_().m_41619_());

        holding(player, Items.COBBLESTONE, 10);
        // On an ordinary block the sneaking click places one cobblestone, so 10 becomes 9.
        click(player, new BlockPos(4, 63, 0), Direction.UP, 0.5, 1.0, 0.5);
        assertEquals(9, player.m_21205_().m_41613_());
    }

    @Test
    void benchShelfAndTipiPolesBurnThreeHundredTicks() {
        // The bench, shelf and tipi poles each burn 300 ticks; the amphora is expected not to
        // count as fuel.
        assertEquals(300, ForgeHooks.getBurnTime(new ItemStack(ModItems.crafting_bench.get()), null));
        assertEquals(300, ForgeHooks.getBurnTime(new ItemStack(ModItems.shelf.get()), null));
        assertEquals(300, ForgeHooks.getBurnTime(new ItemStack(ModItems.tipi_poles.get()), null));
        assertEquals(0, ForgeHooks.getBurnTime(new ItemStack(ModItems.amphora.get()), null));
    }
}
