/*
 * Hooks the end of Carry On's block capture so that a block holding offerings gives up its
 * contents before it is carried. It first resolves a server-side block entity for the captured
 * block. It then runs one routine per block type: a Creeper Ward drops its stock, a Workshop Core
 * drops its offering, and a Soul Anchor clears its spawn bindings and offerings. Whether or not a
 * block entity was found, it then removes the offering keys from the carry NBT's tile tag, so the
 * block is later placed without them.
 */
package com.dalvanix.primitive_stations.mixin.compat;

import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.SoulAnchorBlock;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.block.entity.SoulAnchorBlockEntity;
import com.dalvanix.primitive_stations.block.entity.WorkshopCoreBlockEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tschipp.carryon.common.carry.CarryOnData;

/**
 * Runs right after CarryOn captures a block state. Runs the break routines for
 * offering-holding blocks on the live block entity, and strips the offering data
 * from the carry NBT.
 *
 * @see CompatMixinPlugin for the shouldApplyMixin / onLoad gate.
 */
@Mixin(targets = "tschipp.carryon.common.carry.CarryOnData", remap = false)
public class CarryOnDataMixin {

    /**
     * This logger name is also used by the plugin and the other compat mixins, so their messages
     * group together.
     */
    private static final Logger LOGGER = LogManager.getLogger("primitive_stations/compat");

    /**
     * This runs at RETURN, after setBlock has stored the state and NBT, so the getNbt call further
     * down sees the captured tile data.
     */
    @Inject(method = "setBlock", at = @At("RETURN"), remap = false)
    private void primitiveStations_onBlockCarryCaptured(BlockState state, BlockEntity blockEntity, CallbackInfo ci) {
        // Resolve a LIVE BlockEntity before running any break routines. If the given
        // block entity has no server level, look up the block entity at its position
        // in each server level and take the first one matching the carried block.
        BlockEntity live = null;
        // liveLevel and livePos are set together with live, so each stays null exactly when live
        // is null.
        ServerLevel liveLevel = null;
        BlockPos livePos = null;
        if (blockEntity != null) {
            Level beLevel = blockEntity.m_58904_();
            BlockPos bePos = blockEntity.m_58899_();
            // A block entity that already sits in a server level is used as it is, with no lookup.
            if (beLevel instanceof ServerLevel sl) {
                live = blockEntity;
                liveLevel = sl;
                livePos = bePos;
            } else if (!bePos.equals(BlockPos.f_121853_)) {
                // A null server, for example when no integrated or dedicated server is running,
                // leaves live null, so only the NBT stripping below happens.
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    for (ServerLevel sl : server.m_129785_()) {
                        BlockEntity candidate = sl.m_7702_(bePos);
                        // The candidate must hold the same block as the captured state. This keeps
                        // an unrelated block entity at the same coordinates in another dimension
                        // from being broken. The first level that matches wins.
                        if (candidate != null && candidate.m_58900_().m_60713_(state.m_60734_())) {
                            live = candidate;
                            liveLevel = sl;
                            livePos = bePos;
                            break;
                        }
                    }
                }
            }
        }

        // Each branch checks both the block type and the block entity class, so a mismatch between
        // them skips every break routine.
        if (live != null) {
            if (state.m_60713_(ModBlocks.creeper_ward.get()) && live instanceof CreeperWardBlockEntity cwbe) {
                ItemStack stock = cwbe.getInventory().getStackInSlot(0);
                if (!stock.m_41619_()) {
                    // Compute before removing the item so we can fire the change notification.
                    int oldRadius = CreeperWardBlockEntity.computeRadius(liveLevel, stock.m_255036_(1));

                    // Drop the stock as an item at the ward's position
                    Containers.m_18992_(liveLevel, livePos.m_123341_(), livePos.m_123342_(), livePos.m_123343_(), stock);
                    // The slot is emptied after the drop, so the ward holds nothing even if the
                    // block entity is saved again.
                    cwbe.getInventory().setStackInSlot(0, ItemStack.f_41583_);
                    // Passing a null player makes the sound reach every nearby listener, including
                    // whoever picked the block up.
                    liveLevel.m_5594_(null, livePos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0f, 1.0f);

                    // Notify the nearest player in the same dimension.
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    // Nobody is told about a ward whose old radius was 0, because moving from 0 to
                    // 0 changes nothing.
                    if (server != null && oldRadius > 0) {
                        // These effectively-final copies are needed because liveLevel and livePos
                        // are reassigned above and so can't be captured by the lambdas.
                        final ServerLevel capturedLevel = liveLevel;
                        final BlockPos capturedPos = livePos;
                        // Only players in the same dimension are kept, and the one with the
                        // smallest squared block distance to the ward gets the message.
                        server.m_6846_().m_11314_().stream()
                                .filter(sp -> sp.m_9236_().m_46472_().equals(capturedLevel.m_46472_()))
                                .min((a, b) -> Double.compare(
                                        a.m_20183_().m_123331_(capturedPos),
                                        b.m_20183_().m_123331_(capturedPos)))
                                .ifPresent(sp -> CreeperWardBlockEntity.sendMessageIfPowerChanged(sp, oldRadius, 0));
                    }

                    LOGGER.debug("[PrimitiveStations] CreeperWard break routine fired via CarryOn pickup");
                }
            } else if (state.m_60713_(ModBlocks.workshop_core.get()) && live instanceof WorkshopCoreBlockEntity wcbe) {
                // The tier is read before takeOffering, so the sound and the message compare the
                // tier before removal with 0.
                int oldTier = wcbe.getOfferingTier();
                ItemStack offering = wcbe.takeOffering();
                if (!offering.m_41619_()) {
                    Containers.m_18992_(liveLevel, livePos.m_123341_(), livePos.m_123342_(), livePos.m_123343_(), offering);
                    // The sound call doesn't check oldTier here. Only the player message below is
                    // limited to a positive tier.
                    WorkshopCoreBlockEntity.playSoundIfCalibrationChanged(liveLevel, livePos, oldTier, 0);
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    if (server != null && oldTier > 0) {
                        final ServerLevel capturedLevel = liveLevel;
                        final BlockPos capturedPos = livePos;
                        server.m_6846_().m_11314_().stream()
                                .filter(sp -> sp.m_9236_().m_46472_().equals(capturedLevel.m_46472_()))
                                .min((a, b) -> Double.compare(
                                        a.m_20183_().m_123331_(capturedPos),
                                        b.m_20183_().m_123331_(capturedPos)))
                                .ifPresent(sp -> WorkshopCoreBlockEntity.sendMessageIfCalibrationChanged(sp, oldTier, 0));
                    }
                    LOGGER.debug("[PrimitiveStations] WorkshopCore break routine fired via CarryOn pickup");
                }
            } else if (state.m_60713_(ModBlocks.soul_anchor.get()) && live instanceof SoulAnchorBlockEntity sabe) {
                // The spawn bindings are cleared using the full set of offering UUIDs, before any
                // single offering is removed.
                Set<UUID> offeringIds = sabe.getOfferingUUIDs();
                SoulAnchorBlock.clearSpawnBindings(offeringIds, liveLevel, livePos);
                // Looping over a copy means that if clearOffering changes the set returned by
                // getOfferingUUIDs, the loop isn't iterating the set that is being changed.
                for (UUID uuid : Set.copyOf(offeringIds)) {
                    sabe.clearOffering(uuid);
                }

                LOGGER.debug("[PrimitiveStations] SoulAnchor break routine fired via CarryOn pickup");
            }
        } else {
            // Even when this warning is logged, the stripping below still runs.
            LOGGER.warn("[PrimitiveStations] Could not resolve live block entity for CarryOn pickup of {}; break routine skipped", (Object) state);
        }

        // Strip the offering data from the carried tile NBT.
        CompoundTag nbt = ((CarryOnData) (Object) this).getNbt();
        // Without a tile tag there is no block entity data to strip, so the method ends here.
        if (!nbt.m_128441_("tile")) return;
        CompoundTag tile = nbt.m_128469_("tile");

        // The keys removed match each block's break routine above: offerings and their tiers, plus
        // drift positions for the Soul Anchor.
        if (state.m_60713_(ModBlocks.soul_anchor.get())) {
            tile.m_128473_("Offerings");
            tile.m_128473_("OfferingTiers");
            tile.m_128473_("DriftPositions");
        } else if (state.m_60713_(ModBlocks.workshop_core.get())) {
            tile.m_128473_("Offering");
            tile.m_128473_("OfferingTier");
        } else if (state.m_60713_(ModBlocks.creeper_ward.get())) {
            // The whole Inventory tag goes, not just slot 0.
            tile.m_128473_("Inventory");
        }
    }
}
