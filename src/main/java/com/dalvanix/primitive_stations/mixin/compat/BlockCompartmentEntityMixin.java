/*
 * Lets a ship compartment entity carry the saved block entity data of a primitive_stations block
 * and keep that block's effects working while it is on a ship. The stored tag lives in a field and
 * is written to and read from the entity's save data under primitive_stations_tile. It is also
 * mirrored into a synced entity data value so clients can read it. Whenever data is loaded, the
 * compartment is placed or re-registration is requested, any earlier workshop core or creeper ward
 * range is removed and a fresh one is registered under a new random UUID, with suppliers that read
 * the entity's live position and current tag. Breaking the compartment removes both ranges and
 * detaches soul anchors bound to this ship.
 */
package com.dalvanix.primitive_stations.mixin.compat;

import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity;
import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.compat.IHasTileEntityNbt;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.registry.ModRegistries;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity", remap = false)
public abstract class BlockCompartmentEntityMixin implements IHasTileEntityNbt {

    private static final Logger LOGGER = LogManager.getLogger("primitive_stations/compat");

    /**
     * A synced value registered against BlockCompartmentEntity; it holds a copy of the stored tag,
     * and an empty tag stands for none.
     */
    @Unique
    private static final EntityDataAccessor<CompoundTag> PRIMITIVE_STATIONS_NBT =
            SynchedEntityData.m_135353_(BlockCompartmentEntity.class, EntityDataSerializers.f_135042_);

    /**
     * The copy of the carried block entity tag that everything else reads; null when nothing is
     * carried. The range suppliers read this field each time they run, so replacing it changes
     * what they report.
     */
    @Unique
    @Nullable
    private CompoundTag primitiveStations_tileEntityNbt = null;

    /**
     * The UUID under which the current workshop core range is registered, or null when none is;
     * the unregister method clears it.
     */
    @Unique
    @Nullable
    private UUID primitiveStations_workshopCoreUuid = null;

    @Unique
    @Nullable
    private UUID primitiveStations_creeperWardUuid = null;

    @Override
    @Nullable
    public CompoundTag primitiveStations_getTileEntityNbt() {
        return primitiveStations_tileEntityNbt;
    }

    @Override
    public void primitiveStations_setTileEntityNbt(@Nullable CompoundTag nbt) {
        this.primitiveStations_tileEntityNbt = nbt;
        // Every set is pushed to the synced value, which only happens when the level is not
        // client-side.
        primitiveStations_syncNbt();
    }

    @Override
    @Nullable
    public CompoundTag primitiveStations_getSyncedNbt() {
        CompoundTag tag = ((Entity)(Object)this).m_20088_().m_135370_(PRIMITIVE_STATIONS_NBT);
        // The synced value defaults to an empty tag, so an empty tag is mapped back to null; a
        // carried tag that is empty also reads as null here.
        return tag.m_128456_() ? null : tag;
    }

    @Override
    public void primitiveStations_unregisterWorkshopCore() {
        // With no stored UUID nothing is unregistered, so calling this before each registration is
        // harmless.
        if (primitiveStations_workshopCoreUuid != null) {
            ModRegistries.WORKSHOP_CORE.unregister(primitiveStations_workshopCoreUuid);
            primitiveStations_workshopCoreUuid = null;
            LOGGER.debug("[PrimitiveStations] Unregistered workshop core range for ship compartment");
        }
    }

    @Override
    public void primitiveStations_unregisterCreeperWard() {
        if (primitiveStations_creeperWardUuid != null) {
            ModRegistries.CREEPER_WARD.unregister(primitiveStations_creeperWardUuid);
            primitiveStations_creeperWardUuid = null;
            LOGGER.debug("[PrimitiveStations] Unregistered creeper ward range for ship compartment");
        }
    }

    @Override
    @Nullable
    public BlockState primitiveStations_getDisplayBlockState() {
        return ((BlockCompartmentEntity)(Object)this).getDisplayBlockState();
    }

    @Override
    public void primitiveStations_reregisterRanges() {
        // Unregistering first keeps at most one range of each kind for this compartment. The
        // register helpers overwrite the UUID field, so an entry not removed first would stay in
        // the registry with no way to reach it.
        primitiveStations_unregisterWorkshopCore();
        primitiveStations_tryRegisterWorkshopCore();
        primitiveStations_unregisterCreeperWard();
        primitiveStations_tryRegisterCreeperWard();
    }

    /**
     * Adds the synced tag at the end of the entity's data definition, with an empty tag as its
     * default, which primitiveStations_getSyncedNbt reads as null.
     */
    @Inject(method = "m_8097_()V", at = @At("RETURN"), remap = true)
    private void primitiveStations_defineSynchedData(CallbackInfo ci) {
        ((Entity)(Object)this).m_20088_().m_135372_(PRIMITIVE_STATIONS_NBT, new CompoundTag());
    }

    // -------------------------------------------------------------------------
    // Unique helpers
    // -------------------------------------------------------------------------

    /**
     * Merges freshly saved BE data with our stored data.
     * The fresh BE data wins for keys it sets; stored keys absent from it are kept.
     */
    @Unique
    private CompoundTag primitiveStations_mergeBeData(BlockEntity be) {
        // Example: stored {A:1,B:2} and fresh {B:5,C:3} give {A:1,B:5,C:3}.
        CompoundTag freshData = be.m_187482_();
        if (primitiveStations_tileEntityNbt == null) return freshData;
        // Works on a copy so that adding stored keys does not alter the tag the block entity
        // returned.
        CompoundTag merged = freshData.m_6426_();
        for (String key : primitiveStations_tileEntityNbt.m_128431_()) {
            if (!merged.m_128441_(key)) merged.m_128365_(key, primitiveStations_tileEntityNbt.m_128423_(key));
        }
        return merged;
    }

    @Unique
    private void primitiveStations_syncNbt() {
        Entity self = (Entity)(Object)this;
        // Only the server writes the synced value; clients receive it.
        if (self.m_9236_() != null && self.m_9236_().m_5776_()) return;
        // A copy is written, so later changes to the field do not alter the synced tag in place; a
        // null field becomes an empty tag.
        self.m_20088_().m_135381_(PRIMITIVE_STATIONS_NBT,
                primitiveStations_tileEntityNbt != null ? primitiveStations_tileEntityNbt.m_6426_() : new CompoundTag());
    }

    /**
     * Re-syncs NBT and re-registers ranges after the compartment is placed.
     */
    @Inject(method = "onPlaced", at = @At("RETURN"), remap = false)
    private void primitiveStations_onPlaced(CallbackInfo ci) {
        // The tag is published first, then both ranges are rebuilt for the placed compartment.
        primitiveStations_syncNbt();
        primitiveStations_unregisterWorkshopCore();
        primitiveStations_tryRegisterWorkshopCore();
        primitiveStations_unregisterCreeperWard();
        primitiveStations_tryRegisterCreeperWard();
    }

    /**
     * Unregisters the workshop/creeper-ward range when the compartment block is broken,
     * and clears soul anchors bound to this ship.
     */
    @Inject(method = "onBreak", at = @At("HEAD"), remap = false)
    private void primitiveStations_onBreak(CallbackInfo ci) {
        // Runs at HEAD, before the original break logic.
        primitiveStations_unregisterWorkshopCore();
        primitiveStations_unregisterCreeperWard();

        // Clear any player souls anchored to this compartment.
        // Suppress the anchor message and reset the respawn position to the overworld with no position.
        BlockState displayState = ((BlockCompartmentEntity)(Object)this).getDisplayBlockState();
        // Players are only searched when the compartment displays a soul anchor block.
        if (displayState != null && displayState.m_60713_(ModBlocks.soul_anchor.get())) {
            UUID shipUuid = ((Entity)(Object)this).m_20148_();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                // Only players currently on the server are checked; players who are offline keep
                // their persistent data.
                for (ServerPlayer sp : server.m_6846_().m_11314_()) {
                    CompoundTag persistentData = sp.getPersistentData();
                    if (!persistentData.m_128441_("SoulAnchorPos")) continue;
                    CompoundTag anchorData = persistentData.m_128469_("SoulAnchorPos");
                    // Anchors without a ShipEntityUUID, or bound to another ship, are left alone.
                    if (!anchorData.m_128403_("ShipEntityUUID")) continue;
                    if (!anchorData.m_128342_("ShipEntityUUID").equals(shipUuid)) continue;
                    persistentData.m_128473_("SoulAnchorPos");
                    // Sets the suppression flag, then resets the respawn point to the level key
                    // Level.f_46428_ with no position.
                    persistentData.m_128379_("SoulAnchorMsgSuppressed", true);
                    sp.m_9158_(Level.f_46428_, null, 0f, false, false);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // NBT persistence
    // -------------------------------------------------------------------------

    @Inject(method = "m_7380_(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"), remap = true)
    private void primitiveStations_saveTileNbt(CompoundTag tag, CallbackInfo ci) {
        // Nothing is written when no tag is carried, so reading that save later sets the field to
        // null.
        if (primitiveStations_tileEntityNbt != null) {
            tag.m_128365_("primitive_stations_tile", primitiveStations_tileEntityNbt.m_6426_());
        }
    }

    @Inject(method = "m_7378_(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"), remap = true)
    private void primitiveStations_readTileNbt(CompoundTag tag, CallbackInfo ci) {
        if (tag.m_128441_("primitive_stations_tile")) {
            // A copy is taken so the field does not share its tag with the save data.
            this.primitiveStations_tileEntityNbt = tag.m_128469_("primitive_stations_tile").m_6426_();
        } else {
            this.primitiveStations_tileEntityNbt = null;
        }
        // The sync and range rebuild follow the load, so registry entries reflect the loaded tag
        // rather than the earlier one.
        primitiveStations_syncNbt();
        // Re-register range units using the freshly loaded NBT
        primitiveStations_unregisterWorkshopCore();
        primitiveStations_tryRegisterWorkshopCore();
        primitiveStations_unregisterCreeperWard();
        primitiveStations_tryRegisterCreeperWard();
    }

    // -------------------------------------------------------------------------
    // Workshop core (station crafter)
    // -------------------------------------------------------------------------

    @Unique
    private void primitiveStations_tryRegisterWorkshopCore() {
        // Registration needs a carried tag, a displayed workshop core block, a positive
        // OfferingTier and a level that is not client-side; if any check fails, no range is
        // registered.
        if (primitiveStations_tileEntityNbt == null) return;

        BlockCompartmentEntity self = (BlockCompartmentEntity)(Object)this;
        BlockState blockState = self.getDisplayBlockState();
        if (blockState == null || !blockState.m_60713_(ModBlocks.workshop_core.get())) return;

        int tier = primitiveStations_tileEntityNbt.m_128451_("OfferingTier");
        if (tier <= 0) return;

        Entity selfEntity = (Entity)(Object)this;
        Level level = selfEntity.m_9236_();
        if (level == null || level.m_5776_()) return;

        ResourceKey<Level> dim = level.m_46472_();
        // A new UUID is made on every registration, so the previous one must already be
        // unregistered or its entry remains.
        UUID uuid = UUID.randomUUID();
        primitiveStations_workshopCoreUuid = uuid;

        // The position supplier follows the moving entity. The range supplier returns 0 once
        // m_213877_ reports true or the tag is gone, and otherwise maps the current tier through
        // ModConfig. The tier supplier reads the tier live, so a change of offering tier needs no
        // re-registration.
        ModRegistries.WORKSHOP_CORE.register(
                uuid, dim,
                () -> ((Entity)(Object)this).m_20183_(),
                () -> {
                    if (((Entity)(Object)this).m_213877_()) return 0;
                    CompoundTag nbt = primitiveStations_tileEntityNbt;
                    if (nbt == null) return 0;
                    int offeringTier = nbt.m_128451_("OfferingTier");
                    return offeringTier > 0 ? ModConfig.getWorkshopCoreRange(offeringTier) : 0;
                },
                () -> {
                    CompoundTag nbt = primitiveStations_tileEntityNbt;
                    return nbt != null ? nbt.m_128451_("OfferingTier") : 0;
                },
                null
        );
        LOGGER.debug("[PrimitiveStations] Registered workshop core range for ship compartment (tier={})", tier);
    }

    // -------------------------------------------------------------------------
    // Creeper ward
    // -------------------------------------------------------------------------

    @Unique
    private void primitiveStations_tryRegisterCreeperWard() {
        // Gated like the workshop core, except that the radius comes from the offering rather than
        // from a tier.
        if (primitiveStations_tileEntityNbt == null) return;

        BlockCompartmentEntity self = (BlockCompartmentEntity)(Object)this;
        BlockState blockState = self.getDisplayBlockState();
        if (blockState == null || !blockState.m_60713_(ModBlocks.creeper_ward.get())) return;

        Entity selfEntity = (Entity)(Object)this;
        Level level = selfEntity.m_9236_();
        if (level == null || level.m_5776_()) return;

        // Read the offering through a temporary block entity
        CreeperWardBlockEntity tempBe = new CreeperWardBlockEntity(selfEntity.m_20183_(), blockState);
        tempBe.m_142466_(primitiveStations_tileEntityNbt);
        ItemStack offering = tempBe.getEffectiveOffering();
        // The radius is computed once here and captured; afterwards the range supplier only
        // switches between this value and 0.
        int finalRadius = CreeperWardBlockEntity.computeRadius(level, offering);
        if (finalRadius <= 0) return;

        ResourceKey<Level> dim = level.m_46472_();
        UUID uuid = UUID.randomUUID();
        primitiveStations_creeperWardUuid = uuid;

        // The tier supplier is the constant 1. The last callback loads a probe block entity from
        // the tag and asks it to consume one offering; only when consumeOne succeeds does the
        // field change.
        ModRegistries.CREEPER_WARD.register(
                uuid, dim,
                () -> ((Entity)(Object)this).m_20183_(),
                () -> {
                    if (((Entity)(Object)this).m_213877_()) return 0;
                    if (primitiveStations_tileEntityNbt == null) return 0;
                    CreeperWardBlockEntity probe = new CreeperWardBlockEntity(
                            ((Entity)(Object)this).m_20183_(), blockState);
                    probe.m_142466_(primitiveStations_tileEntityNbt);
                    // A probe is rebuilt on every query, so the answer follows the current tag: 0
                    // once no effective offering remains, otherwise the captured radius.
                    return probe.getEffectiveOffering().m_41619_() ? 0 : finalRadius;
                },
                () -> 1,
                () -> {
                    if (primitiveStations_tileEntityNbt == null) return;
                    CreeperWardBlockEntity probe = new CreeperWardBlockEntity(
                            ((Entity)(Object)this).m_20183_(), blockState);
                    probe.m_142466_(primitiveStations_tileEntityNbt);
                    if (probe.consumeOne()) {
                        // The merge keeps stored keys the probe does not save, while the keys the
                        // probe does save win; the result is then synced to clients.
                        primitiveStations_tileEntityNbt = primitiveStations_mergeBeData(probe);
                        primitiveStations_syncNbt();
                    }
                }
        );
        LOGGER.debug("[PrimitiveStations] Registered creeper ward range for ship compartment (radius={})", finalRadius);
    }
}
