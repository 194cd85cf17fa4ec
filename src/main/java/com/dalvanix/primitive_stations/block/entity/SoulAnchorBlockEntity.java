/*
 * Keeps per-player state for a soul anchor block in three maps keyed by player UUID: an item
 * offering, an offering tier and a drift position. The setters change each map on its own, while
 * clearOffering removes a player from all three at once. All three go through saveOfferings for
 * saved data and the update tag. They come back through loadOfferings, which replaces their
 * contents.
 */
package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.init.ModBlockEntities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SoulAnchorBlockEntity extends BlockEntity {

    private final Map<UUID, ItemStack> offerings = new HashMap<>();
    private final Map<UUID, Integer> offeringTiers = new HashMap<>();
    private final Map<UUID, BlockPos> driftPositions = new HashMap<>();

    public SoulAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.soul_anchor_BE.get(), pos, state);
    }

    // Offering API
    public void setOffering(UUID playerId, ItemStack stack) {
        // Replaces any earlier offering for this player; unlike the tier and drift setters, this
        // also calls m_7260_ on the server side.
        offerings.put(playerId, stack.m_41777_());
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Nullable
    public ItemStack getOffering(UUID playerId) {
        return offerings.get(playerId);
    }

    /**
     * Returns the UUIDs of all players who have a stored offering here.
     */
    public Set<UUID> getOfferingUUIDs() {
        // The set is a read-only view of the map's keys, so it reflects later puts and removes and
        // throws if a caller tries to modify it.
        return Collections.unmodifiableSet(offerings.keySet());
    }

    public boolean hasOffering(UUID playerId) {
        // containsKey comes first because get returns null for an absent player; a key may still
        // hold a stack failing the m_41619_ check, since only loading filters those out.
        return offerings.containsKey(playerId) && !offerings.get(playerId).m_41619_();
    }

    // Drift API
    public void clearDrift(UUID playerId) {
        driftPositions.remove(playerId);
        m_6596_();
    }

    // Tier API
    public void setOfferingTier(UUID playerId, int tier) {
        offeringTiers.put(playerId, tier);
        m_6596_();
    }

    public int getOfferingTier(UUID playerId) {
        // A player with no stored tier reads as 1, for example right after clearOffering.
        return offeringTiers.getOrDefault(playerId, 1);
    }

    /**
     * After this, getOffering and getDriftPosition return null and getOfferingTier returns 1 for
     * the player.
     */
    public void clearOffering(UUID playerId) {
        offerings.remove(playerId);
        offeringTiers.remove(playerId);
        driftPositions.remove(playerId);
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Nullable
    public BlockPos getDriftPosition(UUID playerId) {
        return driftPositions.get(playerId);
    }

    public void setDriftPosition(UUID playerId, BlockPos pos) {
        driftPositions.put(playerId, pos);
        m_6596_();
    }

    // NBT / Sync
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        saveOfferings(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet with no tag leaves all three maps unchanged.
        if (tag != null) loadOfferings(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveOfferings(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadOfferings(tag);
    }

    private void saveOfferings(CompoundTag tag) {
        CompoundTag offeringsTag = new CompoundTag();
        // Each map becomes its own sub-tag whose keys are the UUIDs' string form, which
        // loadOfferings parses back with UUID.fromString; sub-tags are written even for empty
        // maps.
        offerings.forEach((uuid, stack) ->
                offeringsTag.m_128365_(uuid.toString(), stack.m_41739_(new CompoundTag())));
        tag.m_128365_("Offerings", offeringsTag);

        CompoundTag tiersTag = new CompoundTag();
        offeringTiers.forEach((uuid, tier) -> tiersTag.m_128405_(uuid.toString(), tier));
        tag.m_128365_("OfferingTiers", tiersTag);

        CompoundTag driftTag = new CompoundTag();
        driftPositions.forEach((uuid, pos) ->
                driftTag.m_128365_(uuid.toString(), NbtUtils.m_129224_(pos)));
        tag.m_128365_("DriftPositions", driftTag);
    }

    private void loadOfferings(CompoundTag tag) {
        // Each map is cleared before refilling, so a player absent from the tag loses its entry;
        // keys UUID.fromString rejects are skipped rather than aborting the load.
        offerings.clear();
        CompoundTag offeringsTag = tag.m_128469_("Offerings");
        for (String key : offeringsTag.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(key);
                ItemStack stack = ItemStack.m_41712_(offeringsTag.m_128469_(key));
                // Only stacks passing the m_41619_ check are kept, so every offering read from the
                // tag passes hasOffering.
                if (!stack.m_41619_()) offerings.put(uuid, stack);
            } catch (IllegalArgumentException ignored) {}
        }
        offeringTiers.clear();
        CompoundTag tiersTag = tag.m_128469_("OfferingTiers");
        for (String key : tiersTag.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(key);
                offeringTiers.put(uuid, tiersTag.m_128451_(key));
            } catch (IllegalArgumentException ignored) {}
        }
        driftPositions.clear();
        CompoundTag driftTag = tag.m_128469_("DriftPositions");
        for (String key : driftTag.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(key);
                driftPositions.put(uuid, NbtUtils.m_129239_(driftTag.m_128469_(key)));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
