/*
 * Holds a single offering item and its tier for a workshop core, and feeds them to the range
 * registry through the RangeRegisteredBlockEntity hooks, so the registered range follows the tier.
 * Outside loading, setOffering is the path that changes the offering: it keeps at most one item,
 * records the tier, calls m_6596_ and, when a level is attached and m_5776_ is false, issues a
 * block update. saveOffering and loadOffering share one tag layout, which m_5995_, m_183515_,
 * m_142466_ and onDataPacket all go through, so the UUID, offering and tier are written and read
 * back the same way.
 */
package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.registry.BlockRangeRegistry;
import com.dalvanix.primitive_stations.registry.ModRegistries;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class WorkshopCoreBlockEntity extends RangeRegisteredBlockEntity {

    /**
     * Random for each new instance; loadOffering replaces it with the saved value, so a station
     * keeps one registry key across reloads.
     */
    private UUID stationUuid = UUID.randomUUID();
    private ItemStack offering = ItemStack.f_41583_;
    /**
     * Tier 0 means uncalibrated: rangeSupplier then reports range 0.
     */
    private int       offeringTier = 0;

    public WorkshopCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.workshop_core_BE.get(), pos, state);
    }

    public ItemStack getOffering()     { return offering; }
    public int       getOfferingTier() { return offeringTier; }
    public boolean hasOffering() { return !offering.m_41619_(); }

    /**
     * The result of m_41777_ is taken before clearing through setOffering, so the caller gets the
     * item while the tier drops to 0 and the update goes out. With nothing held it returns
     * f_41583_ and changes no state.
     */
    public ItemStack takeOffering() {
        if (offering.m_41619_()) return ItemStack.f_41583_;
        ItemStack taken = offering.m_41777_();
        setOffering(ItemStack.f_41583_, 0);
        return taken;
    }

    // ── Static helpers ────────────────────────────────────────────────────────

    public static void playSoundIfCalibrationChanged(Level level, BlockPos pos, int oldTier, int newTier) {
        // Only the edges 0 to positive (pitch 1.2) and positive to 0 (pitch 1.0) play a sound; a
        // change from tier 1 to 2, or from 0 to 0, is silent.
        if (oldTier == 0 && newTier > 0)
            level.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 1.0F, 1.2F);
        else if (oldTier > 0 && newTier == 0)
            level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    public static void sendMessageIfCalibrationChanged(Player player,
                                                       int oldTier, int newTier) {
        // Same edge rules as the sound helper; the entity does not keep the old tier once
        // setOffering runs, so callers must read it beforehand.
        if (oldTier == 0 && newTier > 0)
            player.m_213846_(Component.m_237115_("message.primitive_stations.workshop_core_calibrated"));
        else if (oldTier > 0 && newTier == 0)
            player.m_213846_(Component.m_237115_("message.primitive_stations.workshop_core_reset"));
    }

    // ── Offering setter ───────────────────────────────────────────────────────

    public void setOffering(ItemStack stack, int tier) {
        // At most one item is kept: a non-empty stack goes through m_255036_(1), and an empty one
        // becomes f_41583_. The tier is stored as given even with an empty stack, so callers must
        // pair the two.
        this.offering     = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
        this.offeringTier = tier;
        this.m_6596_();
        // Skipped while no level is attached. The flag-3 update passes the current state as both
        // old and new.
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            // 3 = notify neighbours and send to clients
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    // ── RangeRegisteredBlockEntity hooks ──────────────────────────────────────

    @Override protected UUID registryUuid() { return stationUuid; }

    @Override protected BlockRangeRegistry rangeRegistry() {
        return ModRegistries.WORKSHOP_CORE;
    }

    @Override protected Supplier<Integer> rangeSupplier() {
        // Evaluated on each call, so the registry always sees the current tier; tier 0 returns 0
        // without consulting ModConfig, and tier 2 returns ModConfig.getWorkshopCoreRange(2).
        return () -> offeringTier > 0 ? ModConfig.getWorkshopCoreRange(offeringTier) : 0;
    }

    @Override protected Supplier<Integer> tierSupplier() { return this::getOfferingTier; }

    /**
     * No callback, so nothing extra runs for this station.
     */
    @Override protected @Nullable Runnable onConsumeCallback() {
        return null;
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    public CompoundTag m_5995_() {
        // Adds the offering fields to the superclass tag, giving the same layout that m_183515_
        // writes.
        CompoundTag tag = super.m_5995_();
        saveOffering(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Applies only the offering fields, not the superclass load; a packet without a tag leaves the
     * state unchanged.
     */
    public void onDataPacket(Connection net,
                             ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) loadOffering(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveOffering(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadOffering(tag);
    }

    private void saveOffering(CompoundTag tag) {
        // The UUID and tier are always written, but Offering is omitted when empty; loadOffering
        // reads a missing Offering as f_41583_, so the two methods must stay in step.
        tag.m_128362_("StationUUID", stationUuid);
        if (!offering.m_41619_())
            tag.m_128365_("Offering", offering.m_41739_(new CompoundTag()));
        tag.m_128405_("OfferingTier", offeringTier);
    }

    private void loadOffering(CompoundTag tag) {
        // A tag without StationUUID keeps the current UUID instead of failing.
        if (tag.m_128403_("StationUUID"))
            stationUuid = tag.m_128342_("StationUUID");
        if (tag.m_128441_("Offering"))
            offering = ItemStack.m_41712_(tag.m_128469_("Offering"));
        else
            offering = ItemStack.f_41583_;
        offeringTier = tag.m_128451_("OfferingTier");
    }

    /**
     * Delegates to getUpdatePacket so both entry points return the same packet.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
