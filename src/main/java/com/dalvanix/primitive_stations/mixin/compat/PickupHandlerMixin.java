package com.dalvanix.primitive_stations.mixin.compat;

import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity;
import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.SoulAnchorBlock;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.block.entity.SoulAnchorBlockEntity;
import com.dalvanix.primitive_stations.block.entity.WorkshopCoreBlockEntity;
import com.dalvanix.primitive_stations.compat.IHasTileEntityNbt;

import java.lang.reflect.Method;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

/**
 * Converts a carried ship compartment entity into a normal block/tile carry and fires
 * our break-time routines (workshop-core offering, SoulAnchor spawn binding,
 * creeper-ward stock + radius).
 *
 * Two carrier shapes are recognized:
 *   - {@code BlockCompartmentEntity}: exposes getDisplayBlockState() + IHasTileEntityNbt
 *     for the tile NBT. Converted when its block state is neither null nor air.
 *   - Container compartments: detected by a public saveForItemStack() method; the drop
 *     stack is read reflectively via getDropStack(). When the drop stack is a
 *     BlockItem, convert to a real block carry using the block's default state and
 *     restore the saved inventory if the block provides a block entity.
 *
 * Fires on RETURN and is a no-op when the pickup did not succeed.
 */
@Mixin(targets = "tschipp.carryon.common.carry.PickupHandler", remap = false)
public class PickupHandlerMixin {

    private static final Logger LOGGER = LogManager.getLogger("primitive_stations/compat");

    /**
     * Runs at RETURN so it acts after Carry On's own pickup logic; cancellable is false, so the
     * returned result is never changed, only the carry data.
     */
    @Inject(method = "tryPickupEntity", at = @At("RETURN"), cancellable = false, remap = false)
    private static void carryOnCompat_convertToBlockCarry(
            ServerPlayer player,
            Entity entity,
            Function<Entity, Boolean> predicate,
            CallbackInfoReturnable<Boolean> cir) {

        // A false result means nothing was picked up, so there is no carry to rewrite.
        if (!cir.getReturnValue()) {
            return;
        }

        // Only handle entities from the ships mod.
        if (!entity.getClass().getName().startsWith("com.alekiponi.alekiships")) {
            return;
        }

        // Carry data is written back only in the converting branches; every early return leaves
        // the entity carry as Carry On set it.
        CarryOnData carryData = CarryOnDataManager.getCarryData(player);

        // ── Fire break routines + preserve tile NBT ─────────────────────────
        if (entity instanceof BlockCompartmentEntity blockCompartment) {
            BlockState blockState = blockCompartment.getDisplayBlockState();
            // Bailing out here, before any unregistering or item return, keeps the break routines
            // from firing for a compartment that will not be converted.
            if (blockState == null || blockState.m_60795_()) {
                LOGGER.warn("[PrimitiveStations] BlockCompartmentEntity had null/air block state after pickup");
                return;
            }
            // Unregister from registries
            IHasTileEntityNbt nbtHolder = (entity instanceof IHasTileEntityNbt) ? (IHasTileEntityNbt) entity : null;
            // Unregistering runs for every compartment that implements the interface, whatever
            // block it shows, and before any of the block-specific routines below.
            if (nbtHolder != null) {
                nbtHolder.primitiveStations_unregisterWorkshopCore();
                nbtHolder.primitiveStations_unregisterCreeperWard();
            }

            // Creeper ward: return fuel item (from tile NBT) to player
            if (blockState.m_60713_(ModBlocks.creeper_ward.get()) && nbtHolder != null) {
                CompoundTag tileNbt = nbtHolder.primitiveStations_getTileEntityNbt();
                if (tileNbt != null) {
                    // This block entity only decodes the saved NBT at the origin position; it is
                    // never placed in the level.
                    CreeperWardBlockEntity tempBe = new CreeperWardBlockEntity(BlockPos.f_121853_, blockState);
                    tempBe.m_142466_(tileNbt);
                    ItemStack stock = tempBe.getInventory().getStackInSlot(0);
                    if (!stock.m_41619_()) {
                        if (!player.m_150109_().m_36054_(stock.m_41777_())) {
                            player.m_36176_(stock.m_41777_(), false);
                        }
                        LOGGER.debug("[PrimitiveStations] Returned {} x{} to player from ship pickup",
                            stock.m_41720_(), stock.m_41613_());

                        // The ward is leaving, so its power change is reported from the stock's
                        // radius down to 0.
                        int radius = CreeperWardBlockEntity.computeRadius(entity.m_9236_(), stock);
                        CreeperWardBlockEntity.playSoundIfPowerChanged(entity.m_9236_(), entity.m_20183_(), radius, 0);
                        CreeperWardBlockEntity.sendMessageIfPowerChanged(player, radius, 0);
                    }
                }
            }

            // Workshop core: return offering item to player
            if (blockState.m_60713_(ModBlocks.workshop_core.get()) && nbtHolder != null) {
                CompoundTag tileNbt = nbtHolder.primitiveStations_getTileEntityNbt();
                if (tileNbt != null) {
                    WorkshopCoreBlockEntity tempBe = new WorkshopCoreBlockEntity(BlockPos.f_121853_, blockState);
                    tempBe.m_142466_(tileNbt);
                    ItemStack offering = tempBe.getOffering();
                    if (!offering.m_41619_()) {
                        if (!player.m_150109_().m_36054_(offering.m_41777_())) {
                            player.m_36176_(offering.m_41777_(), false);
                        }
                        // The calibration change is reported from the saved tier down to 0, and
                        // only when an offering was actually returned.
                        int oldTier = tempBe.getOfferingTier();
                        LOGGER.debug("[PrimitiveStations] Returned {} to player from ship workshop core pickup",
                            offering.m_41720_());
                        WorkshopCoreBlockEntity.playSoundIfCalibrationChanged(entity.m_9236_(),
                            entity.m_20183_(), oldTier, 0);
                        WorkshopCoreBlockEntity.sendMessageIfCalibrationChanged(player, oldTier, 0);
                    }
                }
            }

            // SoulAnchor: clear spawn bindings
            if (blockState.m_60713_(ModBlocks.soul_anchor.get()) && nbtHolder != null) {
                CompoundTag tileNbt = nbtHolder.primitiveStations_getTileEntityNbt();
                if (tileNbt != null) {
                    SoulAnchorBlockEntity tempBe = new SoulAnchorBlockEntity(BlockPos.f_121853_, blockState);
                    tempBe.m_142466_(tileNbt);
                    SoulAnchorBlock.clearSpawnBindings(tempBe.getOfferingUUIDs(), null, null);
                    LOGGER.debug("[PrimitiveStations] SoulAnchor break routine fired via ship pickup");
                }
            }

            // The block entity argument is null, so the carry holds only the block state and none
            // of the tile NBT read above.
            LOGGER.info("[PrimitiveStations] Converting BlockCompartmentEntity to block carry: {} (empty)", blockState);
            carryData.setBlock(blockState, null);
            CarryOnDataManager.setCarryData(player, carryData);
            return;
        }

        // ── Container carriers ──────────────────────────────────────────────
        // Reflectively check for saveForItemStack(); if present, extract the drop
        // stack via getDropStack() and convert to block carry.
        Method saveForItemStackMethod;
        try {
            // getMethod sees only public methods, inherited ones included; an entity whose
            // saveForItemStack is not public is not treated as a container carrier.
            saveForItemStackMethod = entity.getClass().getMethod("saveForItemStack");
        } catch (NoSuchMethodException ignored) {
            // Not a container compartment (and not a BlockCompartmentEntity,
            // already handled above). Leave it alone.
            return;
        }

        // Drop stack from getDropStack() — search the class hierarchy
        ItemStack dropStack = ItemStack.f_41583_;
        // getDeclaredMethod sees only the exact class, so the loop walks the superclasses;
        // setAccessible lets it call a non-public method. If no class declares it, dropStack stays
        // empty and the check below returns.
        for (Class<?> cls = entity.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method getDropStackMethod = cls.getDeclaredMethod("getDropStack");
                getDropStackMethod.setAccessible(true);
                dropStack = (ItemStack) getDropStackMethod.invoke(entity);
                break;
            } catch (NoSuchMethodException ignored) {
                // keep walking up the hierarchy
            } catch (ReflectiveOperationException e) {
                // A failed call aborts the conversion and leaves the entity carry unchanged.
                LOGGER.warn("[PrimitiveStations] Failed to invoke getDropStack() on {}: {}",
                    entity.getClass().getSimpleName(), e.getMessage());
                return;
            }
        }

        // Only a BlockItem drop can become a block carry; the block is taken from the item, not
        // from the entity.
        if (dropStack.m_41619_() || !(dropStack.m_41720_() instanceof BlockItem blockItem)) {
            LOGGER.warn("[PrimitiveStations] ContainerCompartmentEntity returned empty/non-block drop stack: {}",
                entity.getClass().getSimpleName());
            return;
        }

        // Serialize the container's saved contents
        CompoundTag inventoryTag;
        try {
            // This runs only after the drop stack passed, so a carrier that cannot become a block
            // is never serialized.
            inventoryTag = (CompoundTag) saveForItemStackMethod.invoke(entity);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("[PrimitiveStations] Failed to invoke saveForItemStack() on {}: {}",
                entity.getClass().getSimpleName(), e.getMessage());
            return;
        }

        // Use the block item's default state
        Block block = blockItem.m_40614_();
        // The default state is used, so any properties the compartment's block had are not carried
        // over.
        BlockState blockState = block.m_49966_();

        // If the block provides a tile entity, build one from the saved inventory so the
        // carry holds it. Tile-less blocks carry no tile data.
        BlockEntity blockEntity = null;
        if (block instanceof EntityBlock entityBlock) {
            // This temporary block entity exists only so its type's registry key can be looked up.
            BlockEntity temp = entityBlock.m_142194_(BlockPos.f_121853_, blockState);
            if (temp != null) {
                ResourceLocation beId = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(temp.m_58903_());
                if (beId != null) {
                    // Inject the block entity type so BlockEntity.loadStatic can resolve the type
                    CompoundTag loadTag = inventoryTag.m_6426_();
                    loadTag.m_128359_("id", beId.toString());
                    // If this yields null, the block is carried without tile data, the same as a
                    // block with no block entity.
                    blockEntity = BlockEntity.m_155241_(BlockPos.f_121853_, blockState, loadTag);
                    if (blockEntity != null) {
                        LOGGER.debug("[PrimitiveStations] Restoring container inventory for block carry: {}", beId);
                    }
                }
            }
        }

        LOGGER.info("[PrimitiveStations] Converting ContainerCompartmentEntity to block carry: {} (items={})",
            blockState, blockEntity != null ? "preserved" : "none");
        carryData.setBlock(blockState, blockEntity);
        CarryOnDataManager.setCarryData(player, carryData);
    }
}
