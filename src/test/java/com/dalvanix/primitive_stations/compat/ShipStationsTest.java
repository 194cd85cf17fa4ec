/*
 * Checks stations inside AlekiShips compartments and moved with Carry On. stationOnShip spawns an
 * EmptyCompartmentEntity and uses a station item on it, and compartment then finds the resulting
 * BlockCompartmentEntity by scanning the level. Offerings are handed over the same way through
 * use. The station's block-entity data is read through IHasTileEntityNbt, and the core and ward
 * ranges through the ModRegistries registries. The tests expect those registries to empty when a
 * station is broken or picked up. Chat messages are compared by their translation key.
 */
package com.dalvanix.primitive_stations.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alekiponi.alekiships.client.render.entity.vehicle.vehiclehelper.BlockCompartmentRenderer;
import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity;
import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.EmptyCompartmentEntity;
import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.item.ModItems;
import com.dalvanix.primitive_stations.registry.ModRegistries;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;
import tschipp.carryon.common.carry.PickupHandler;

/** Stations in AlekiShips compartments, and Carry On picking stations and compartments up (J20). */
class ShipStationsTest extends HostTest {

    /** A player fills an empty compartment at (x, 64, z) by clicking it with the station. */
    private BlockCompartmentEntity stationOnShip(ServerPlayer player, ItemLike station, double x, double z) {
        // Spawned at height 64, the same height coreInRange checks, so all range checks stay on
        // one level.
        EmptyCompartmentEntity empty = emptyCompartment(x, z);
        holding(player, station, 1);
        player.interactOn(empty, InteractionHand.MAIN_HAND);
        // The block ends up in a BlockCompartmentEntity rather than in the empty compartment, so
        // it is looked up again.
        return compartment();
    }

    private EmptyCompartmentEntity emptyCompartment(double x, double z) {
        EmptyCompartmentEntity empty = new EmptyCompartmentEntity(level);
        empty.setPos(x, 64, z);
        level.m_7967_(empty);
        return empty;
    }

    /** The newest compartment holding a block. */
    private BlockCompartmentEntity compartment() {
        BlockCompartmentEntity found = null;
        // Keeps the last match in iteration order and skips entities for which m_213877_ is true;
        // returns null if none match.
        for (Entity e : level.entities) if (e instanceof BlockCompartmentEntity b && !b.m_213877_()) found = b;
        return found;
    }

    private void use(ServerPlayer player, Entity target, Item item, int count) {
        holding(player, item, count);
        player.interactOn(target, InteractionHand.MAIN_HAND);
    }

    private static CompoundTag tile(Entity compartment) {
        // The compartment must implement IHasTileEntityNbt; any other entity fails with a
        // ClassCastException.
        return ((IHasTileEntityNbt) compartment).primitiveStations_getTileEntityNbt();
    }

    private static String lastMessage(ServerPlayer player) {
        // Reads the newest message only; it fails if the player has received no messages or if
        // that message is not a MutableComponent.
        return ((MutableComponent) player.messages.get(player.messages.size() - 1)).getKey();
    }

    private boolean dropped(Item item) {
        // Only item entities still in the level count, so a drop that has already been removed no
        // longer matches.
        return level.entities.stream().anyMatch(e -> e instanceof ItemEntity i && !i.m_213877_() && i.m_32055_().m_150930_(item));
    }

    private boolean coreInRange(double x, double z) {
        // Looks up the point at height 64, in this level's dimension, in the core registry.
        return ModRegistries.WORKSHOP_CORE.isInRange(level.m_46472_(), x, 64, z);
    }

    @Test
    void calibratingACoreOnAShipCompartmentRegistersItsRange() {
        ServerPlayer player = player("Sailor");
        BlockCompartmentEntity compartment = stationOnShip(player, ModItems.workshop_core.get(), 2.5, 2.5);
        // After an iron ingot calibrates the core, the hand ends empty. (4.5, 4.5), two blocks off
        // on each axis, is in range, while (2.5, 40.5), 38 blocks along z, is not.
        use(player, compartment, Items.IRON_INGOT, 1);

        assertEquals("message.primitive_stations.workshop_core_calibrated", lastMessage(player));
        assertTrue(player.m_21120_(InteractionHand.MAIN_HAND).m_41619_());
        assertTrue(coreInRange(4.5, 4.5));
        assertFalse(coreInRange(2.5, 40.5));
    }

    @Test
    void aSavedCompartmentLoadsItsStationBackAndTheClientDrawsItsOffering() {
        ServerPlayer player = player("Sailor");
        BlockCompartmentEntity compartment = stationOnShip(player, ModItems.workshop_core.get(), 2.5, 2.5);
        use(player, compartment, Items.IRON_INGOT, 1);
        // The compartment is saved, discarded and the core registry cleared, so any range found
        // after loading must come from the load itself.
        CompoundTag saved = compartment.saveWithoutId(new CompoundTag());
        compartment.discard();
        ModRegistries.WORKSHOP_CORE.clear();

        BlockCompartmentEntity loaded = new BlockCompartmentEntity(level);
        loaded.load(saved);
        loaded.setPos(2.5, 64, 2.5); // the saved position, which the stand-in's save leaves out
        level.m_7967_(loaded);
        // The loaded entity must show the core block, hold the same block-entity data as before,
        // and carry that data in its synced copy too.
        assertTrue(loaded.getDisplayBlockState().m_60713_(ModBlocks.workshop_core.get()));
        assertEquals(tile(compartment), tile(loaded));
        assertEquals(tile(loaded), ((IHasTileEntityNbt) loaded).primitiveStations_getSyncedNbt());
        assertTrue(coreInRange(4.5, 4.5));

        // The renderer draws through the reset client, whose m_91291_ records each draw in drawn;
        // the iron ingot offering must be among them.
        Minecraft client = Minecraft.reset();
        new BlockCompartmentRenderer().render(loaded, 0, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0);
        assertTrue(client.m_91291_().drawn.stream().anyMatch(d -> d.stack().m_150930_(Items.IRON_INGOT)));
    }

    @Test
    void aChargedWardOnAShipStopsACreeperAndUsesACharge() {
        ServerPlayer player = player("Sailor");
        BlockCompartmentEntity compartment = stationOnShip(player, ModItems.creeper_ward.get(), 2.5, 2.5);
        // After two gunpowder charge the ward, a second use activates it, as the message confirms.
        use(player, compartment, Items.GUNPOWDER, 2);
        player.interactOn(compartment, InteractionHand.MAIN_HAND);
        assertEquals("message.primitive_stations.creeper_ward_activated", lastMessage(player));

        // The creeper explodes three blocks from the compartment on each axis. The stone under it
        // at (5, 63, 5) must survive, and the first stored stack must drop from 2 to 1.
        Creeper creeper = new Creeper(level);
        creeper.setPos(5.5, 64, 5.5);
        level.m_7967_(creeper);
        creeper.explode();
        assertTrue(level.m_8055_(new BlockPos(5, 63, 5)).m_60713_(Blocks.STONE));
        CompoundTag stock = tile(compartment).m_128469_("Inventory").m_128437_("Items", 10).m_128728_(0);
        assertEquals(1, ItemStack.m_41712_(stock).m_41613_());
    }

    @Test
    void anAnchorOnAShipServesRespawnEvenUnloadedAndBreakingCompartmentsClearsBindingsAndRanges() {
        ServerPlayer player = player("Sailor");
        // The anchor at (7.5, 7.5) is bound with a nether star and a core sits at (-6.5, -6.5);
        // the player dies at (-4.5, 6.5), away from both.
        BlockCompartmentEntity anchor = stationOnShip(player, ModItems.soul_anchor.get(), 7.5, 7.5);
        use(player, anchor, Items.NETHER_STAR, 1);
        BlockCompartmentEntity core = stationOnShip(player, ModItems.workshop_core.get(), -6.5, -6.5);
        use(player, core, Items.IRON_INGOT, 1);

        player.setPos(-4.5, 64, 6.5);
        player.die();
        // Dying replaces the player object, so the respawned player is looked up again through the
        // original's m_20148_.
        ServerPlayer respawned = server.m_6846_().m_11259_(player.m_20148_());
        // tier 4 scatters within 5 blocks of the spot above the anchor; the world spawn is 7 blocks away on each axis
        assertTrue(Math.abs(respawned.m_20185_() - 7.5) <= 6 && Math.abs(respawned.m_20189_() - 7.5) <= 6);
        // After serving a respawn, the anchor's data must include DriftPositions.
        assertTrue(tile(anchor).m_128441_("DriftPositions"));

        level.entities.remove(anchor); // the ship is unloaded: the respawn scatters around where it was
        respawned.setPos(-4.5, 64, 6.5);
        respawned.die();
        respawned = server.m_6846_().m_11259_(player.m_20148_());
        // With the entity gone, the anchor still sets the respawn within the same bounds and sends
        // the unloaded-ship message.
        assertEquals("message.primitive_stations.soul_anchor_ship_unloaded", lastMessage(respawned));
        assertTrue(Math.abs(respawned.m_20185_() - 7.5) <= 6 && Math.abs(respawned.m_20189_() - 7.5) <= 6);

        // The anchor is added back to the level before both compartments are broken. Breaking them
        // must clear SoulAnchorPos and m_8961_ for the player and empty the core registry.
        level.m_7967_(anchor);
        anchor.onBreak();
        core.onBreak();
        assertFalse(respawned.getPersistentData().m_128441_("SoulAnchorPos"));
        assertNull(respawned.m_8961_());
        assertFalse(coreInRange(-6.5, -6.5));
        assertEquals(0, ModRegistries.WORKSHOP_CORE.size());
    }

    @Test
    void carryOnPickingUpAStationHandsBackItsOfferingAndStripsItFromTheCarry() {
        ServerPlayer porter = player("Porter");
        // Three stations stand two blocks apart in a row, and each gets one offering by a click on
        // its top face.
        BlockPos core = new BlockPos(1, 64, 1), ward = new BlockPos(3, 64, 1), anchor = new BlockPos(5, 64, 1);
        place(porter, ModItems.workshop_core.get(), core);
        place(porter, ModItems.creeper_ward.get(), ward);
        place(porter, ModItems.soul_anchor.get(), anchor);
        holding(porter, Items.IRON_INGOT, 1);
        click(porter, core, Direction.UP, 0.5, 1, 0.5);
        holding(porter, Items.GUNPOWDER, 1);
        click(porter, ward, Direction.UP, 0.5, 1, 0.5);
        holding(porter, Items.BONE, 1);
        click(porter, anchor, Direction.UP, 0.5, 1, 0.5);

        // Picking up the core must drop its iron ingot, leave no Offering in the carried tile
        // data, and remove the core's range.
        assertTrue(PickupHandler.tryPickUpBlock(porter, core, level));
        assertTrue(dropped(Items.IRON_INGOT));
        assertFalse(CarryOnDataManager.getCarryData(porter).getNbt().m_128469_("tile").m_128441_("Offering"));
        assertEquals(0, ModRegistries.WORKSHOP_CORE.size());

        ServerPlayer second = player("Second");
        second.setPos(3.5, 64, 2.5); // the ward tells the nearest player
        assertTrue(PickupHandler.tryPickUpBlock(second, ward, level));
        assertTrue(dropped(Items.GUNPOWDER));
        assertEquals("message.primitive_stations.creeper_ward_deactivated", lastMessage(second));
        assertFalse(CarryOnDataManager.getCarryData(second).getNbt().m_128469_("tile").m_128441_("Inventory"));

        ServerPlayer third = player("Third");
        assertTrue(PickupHandler.tryPickUpBlock(third, anchor, level));
        // The anchor was bound by the porter, so picking it up clears the porter's binding even
        // though a third player carries it.
        assertFalse(porter.getPersistentData().m_128441_("SoulAnchorPos"));
        assertNull(porter.m_8961_());
        assertFalse(CarryOnDataManager.getCarryData(third).getNbt().m_128469_("tile").m_128441_("Offerings"));
    }

    @Test
    void carryOnPickingUpACompartmentCarriesItsBlockAndPutsItIntoAnEmptyCompartment() {
        ServerPlayer porter = player("Porter");
        BlockCompartmentEntity ward = stationOnShip(porter, ModItems.creeper_ward.get(), 2.5, 2.5);
        use(porter, ward, Items.GUNPOWDER, 1);
        BlockCompartmentEntity anchor = stationOnShip(porter, ModItems.soul_anchor.get(), -2.5, 2.5);
        use(porter, anchor, Items.BONE, 1);

        // Picking up the ward compartment carries the ward block. Its gunpowder returns to the
        // porter's inventory, the ward deactivates and the ward registry empties.
        assertTrue(PickupHandler.tryPickupEntity(porter, ward, e -> true));
        CarryOnData carry = CarryOnDataManager.getCarryData(porter);
        assertTrue(carry.isCarrying(CarryOnData.CarryType.BLOCK) && carry.getBlock().m_60713_(ModBlocks.creeper_ward.get()));
        assertTrue(porter.m_150109_().items.stream().anyMatch(s -> s.m_150930_(Items.GUNPOWDER)));
        assertEquals("message.primitive_stations.creeper_ward_deactivated", lastMessage(porter));
        assertEquals(0, ModRegistries.CREEPER_WARD.size());

        porter.m_150109_().selected = 1; // the returned charge went to the hand; an empty slot is chosen
        // Using an empty compartment while carrying puts the ward into it and ends the carry.
        porter.interactOn(emptyCompartment(6.5, 6.5), InteractionHand.MAIN_HAND);
        assertTrue(compartment().getDisplayBlockState().m_60713_(ModBlocks.creeper_ward.get()));
        assertFalse(CarryOnDataManager.getCarryData(porter).isCarrying());

        // Picking up the anchor compartment clears the porter's binding, just as breaking the
        // compartment does.
        assertTrue(PickupHandler.tryPickupEntity(porter, anchor, e -> true));
        assertFalse(porter.getPersistentData().m_128441_("SoulAnchorPos"));
        assertNull(porter.m_8961_());
    }
}
