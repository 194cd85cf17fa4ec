/*
 * Checks what opens when crafting tables and Tinkers' stations are used near a workshop core. core
 * places the core at CORE and calibrates it by clicking it with an offering. use sets a table
 * block at TABLE, clicks it with an empty hand and returns the menu the player then has open.
 * Whether a ProximityCraftingMenu or a plain CraftingMenu opens depends on the offering used and
 * on the intercept settings, which restoreConfig resets after each test. The last test works on
 * the Tinker station's result directly rather than through a menu.
 */
package com.dalvanix.primitive_stations.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import dev.maeiro.proximitycrafting.ProximityCrafting;
import dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandlerModifiable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import slimeknights.tconstruct.TConstruct;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.tables.block.entity.table.TinkerStationBlockEntity;

class ProximityCraftingTest extends HostTest {
    /**
     * TABLE and CORE are at the same height, two blocks apart on the x axis; the tests expect a
     * diamond-calibrated core to reach the table from there.
     */
    private static final BlockPos TABLE = new BlockPos(0, 64, 0);
    private static final BlockPos CORE = new BlockPos(2, 64, 0);

    @AfterEach
    void restoreConfig() {
        // Tests switch the intercept and durability settings, and resetting keeps them from
        // leaking into the next test.
        ModConfig.SPEC.resetToDefaults();
    }

    /** A workshop core beside the table, calibrated by the player with the given offering. */
    private void core(ServerPlayer player, Item offering) {
        // The core must be placed before it is calibrated, because the offering is given by
        // clicking the placed block.
        place(player, ModItems.workshop_core.get(), CORE);
        calibrate(player, offering);
    }

    private void calibrate(ServerPlayer player, Item offering) {
        // One item in hand, offered by clicking the centre of the core's top face.
        holding(player, offering, 1);
        click(player, CORE, Direction.UP, 0.5, 1.0, 0.5);
    }

    private AbstractContainerMenu use(ServerPlayer player, Block table) {
        // Sets the block straight into the level each time, replacing whatever stood at TABLE, so
        // one test can switch between table types.
        level.m_7731_(TABLE, table.m_49966_(), 3);
        // The hand is cleared first so the click opens the table instead of using a held item.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        click(player, TABLE, Direction.UP, 0.5, 1.0, 0.5);
        return player.f_36096_;
    }

    @Test
    void craftingTableBesideAnEnablingCoreOpensProximityCrafting() {
        ServerPlayer player = player("Crafter");
        core(player, Items.DIAMOND);
        // Calibrating with a diamond is expected to enable proximity crafting on a plain crafting
        // table.
        assertInstanceOf(ProximityCraftingMenu.class, use(player, Blocks.f_50091_));
    }

    @Test
    void noEnablingCoreOrInterceptOffLeavesTheTableAlone() {
        ServerPlayer player = player("Crafter");
        // Comparing the exact class rather than using instanceof rules out any subclass of
        // CraftingMenu.
        assertSame(CraftingMenu.class, use(player, Blocks.f_50091_).getClass());
        core(player, Items.IRON_INGOT); // tier 1 has no enableProximityCrafting
        assertSame(CraftingMenu.class, use(player, Blocks.f_50091_).getClass());
        // The core is recalibrated with a diamond, so in the next two checks only the intercept
        // switch decides the menu.
        calibrate(player, Items.DIAMOND);
        ModConfig.VANILLA_CRAFTING_TABLE_INTERCEPT.set(false);
        assertSame(CraftingMenu.class, use(player, Blocks.f_50091_).getClass());
        ModConfig.VANILLA_CRAFTING_TABLE_INTERCEPT.set(true);
        assertInstanceOf(ProximityCraftingMenu.class, use(player, Blocks.f_50091_));
    }

    @Test
    void tinkersStationGridMovesIntoTheMenuAndBackOnClose() {
        ServerPlayer player = player("Crafter");
        core(player, Items.DIAMOND);
        // The grid items are written straight into the station's item handler: two sticks in slot
        // 0 and three cobblestone in slot 4.
        level.m_7731_(TABLE, TConstruct.CRAFTING_STATION.m_49966_(), 3);
        IItemHandlerModifiable grid = (IItemHandlerModifiable) level.m_7702_(TABLE).getCapability(ForgeCapabilities.ITEM_HANDLER).map(h -> h).orElse(null);
        grid.setStackInSlot(0, new ItemStack(Items.STICK, 2));
        grid.setStackInSlot(4, new ItemStack(Items.COBBLESTONE, 3));

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        click(player, TABLE, Direction.UP, 0.5, 1.0, 0.5);
        AbstractContainerMenu menu = assertInstanceOf(ProximityCraftingMenu.class, player.f_36096_);
        // Opening moves each stack into the menu one slot index higher and empties the station's
        // slots, so the items are never in both places at once.
        assertEquals(2, menu.m_38853_(1).m_7993_().m_41613_());
        assertEquals(Items.COBBLESTONE, menu.m_38853_(5).m_7993_().m_41720_());
        assertTrue(grid.getStackInSlot(0).m_41619_() && grid.getStackInSlot(4).m_41619_());

        // Closing must put both stacks back into the same station slots with their counts, leaving
        // the player's inventory empty.
        player.closeContainer();
        assertEquals(2, grid.getStackInSlot(0).m_41613_());
        assertEquals(3, grid.getStackInSlot(4).m_41613_());
        assertTrue(player.m_150109_().items.stream().allMatch(ItemStack::m_41619_), "the grid went back to the station, not the player");
    }

    @Test
    void proximityTableFallsBackToAPlainGridWithoutACore() {
        ServerPlayer player = player("Crafter");
        // With the default config the proximity table opens its own menu even with no core nearby.
        assertInstanceOf(ProximityCraftingMenu.class, use(player, ProximityCrafting.TABLE));
        player.closeContainer();
        // With its intercept on and still no core, the same table should give a plain crafting
        // menu; a diamond core then brings the proximity menu back.
        ModConfig.PROXIMITY_CRAFTING_TABLE_INTERCEPT.set(true);
        AbstractContainerMenu plain = use(player, ProximityCrafting.TABLE);
        assertInstanceOf(CraftingMenu.class, plain);
        assertFalse(plain instanceof ProximityCraftingMenu);
        player.closeContainer();
        core(player, Items.DIAMOND);
        assertInstanceOf(ProximityCraftingMenu.class, use(player, ProximityCrafting.TABLE));
    }

    /**
     * Iron, wood and copper are set in the same order as the parts the station hands back (head,
     * handle, binding), followed by the given damage.
     */
    private static ItemStack pickaxe(int damage) {
        ItemStack tool = new ItemStack(TConstruct.PICKAXE);
        ToolStack.from(tool).setMaterials(new MaterialVariantId("tconstruct:iron"), new MaterialVariantId("tconstruct:wood"),
                new MaterialVariantId("tconstruct:copper"));
        tool.setDamageValue(damage);
        return tool;
    }

    @Test
    void tinkerStationOffersTheToolsPartsInOrderAboveTheDurabilityFloor() {
        ServerPlayer player = player("Tinkerer");
        level.m_7731_(TABLE, TConstruct.TINKER_STATION.m_49966_(), 3);
        TinkerStationBlockEntity station = (TinkerStationBlockEntity) level.m_7702_(TABLE);
        IItemHandlerModifiable slots = (IItemHandlerModifiable) station.getCapability(ForgeCapabilities.ITEM_HANDLER).map(h -> h).orElse(null);
        ItemStack tool = pickaxe(50); // 80% left: at the default floor

        // The parts are expected to cycle head, handle, binding and then the head again, each
        // carrying its material under the Material key. A fresh copy of the tool goes in each
        // round, because taking a part uses the tool up.
        ItemLike[] order = {TConstruct.PICK_HEAD, TConstruct.TOOL_HANDLE, TConstruct.TOOL_BINDING, TConstruct.PICK_HEAD};
        String[] materials = {"tconstruct:iron", "tconstruct:wood", "tconstruct:copper", "tconstruct:iron"};
        for (int i = 0; i < order.length; i++) {
            slots.setStackInSlot(0, tool.m_41777_());
            ItemStack part = station.takeResult(player);
            assertEquals(order[i].m_5456_(), part.m_41720_(), "part " + i);
            assertEquals(materials[i], part.m_41783_().m_128461_("Material"));
            assertTrue(slots.getStackInSlot(0).m_41619_(), "taking the part uses up the tool");
        }

        // The 80% note implies 250 durability, so 51 damage leaves 199/250, or 79.6%, just under
        // the default floor.
        slots.setStackInSlot(0, pickaxe(51));
        assertTrue(station.getResult().m_41619_(), "below the floor nothing is offered");
        // With the floor at 0, a tool with 249 damage and 1 point left of 250 is still offered;
        // the slot is emptied before the new tool goes in.
        ModConfig.TINKERS_DECONSTRUCT_MIN_DURABILITY_PCT.set(0);
        slots.setStackInSlot(0, ItemStack.f_41583_);
        slots.setStackInSlot(0, pickaxe(249));
        assertFalse(station.getResult().m_41619_());
    }
}
