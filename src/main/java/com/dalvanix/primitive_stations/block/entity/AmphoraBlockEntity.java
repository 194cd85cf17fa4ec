/*
 * Keeps a single kind of item as a one-item template stack plus a separate counter, so one block
 * can hold up to eight times that item's stack limit. insert and extract change the counter and
 * then call sync, which marks the entity changed and, on the server, sends a block update to
 * clients. Saved data is written through saveContents and read through loadContents, and the
 * client sync tag and packet use the same Item/Count pair. The template's own count is kept at 1,
 * and the real amount lives only in count.
 */
package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AmphoraBlockEntity extends BlockEntity {

    private ItemStack storedItem = ItemStack.f_41583_;
    private int count = 0;

    public AmphoraBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.amphora_BE.get(), pos, state);
    }

    public ItemStack getStoredItem() { return storedItem; }
    public int getCount()            { return count; }
    /**
     * Capacity follows the stored item: an item that stacks to 64 gives 512, one that stacks to 16
     * gives 128, and with nothing stored it is 0.
     */
    public int getMaxCount()         { return storedItem.m_41619_() ? 0 : storedItem.m_41741_() * 8; }

    /**
     * Returns how many items were accepted. incoming itself is left unchanged, so the caller must
     * remove the returned amount from it.
     */
    public int insert(ItemStack incoming) {
        if (incoming.m_41619_() || !incoming.m_41753_()) return 0;
        // While something is stored, a stack that does not match the template is refused.
        if (!storedItem.m_41619_() && !ItemStack.m_150942_(storedItem, incoming)) return 0;
        if (storedItem.m_41619_()) {
            // The first insert fixes the template as a one-item copy of incoming, and the capacity
            // below is then computed from it.
            storedItem = incoming.m_255036_(1);
        }
        int space    = getMaxCount() - count;
        // Example: with 500 of a 64-stack item stored and 30 incoming, space is 12, so 12 are
        // added and 12 returned.
        int toInsert = Math.min(incoming.m_41613_(), space);
        if (toInsert <= 0) return 0;
        count += toInsert;
        sync();
        return toInsert;
    }

    /**
     * Asking for 64 with 10 stored returns 10 and clears the template, so a different item can be
     * inserted next.
     */
    public ItemStack extract(int amount) {
        if (storedItem.m_41619_() || count <= 0) return ItemStack.f_41583_;
        int toExtract = Math.min(amount, count);
        ItemStack result = storedItem.m_255036_(toExtract);
        count -= toExtract;
        if (count <= 0) {
            count       = 0;
            storedItem  = ItemStack.f_41583_;
        }
        sync();
        return result;
    }

    private void sync() {
        m_6596_();
        // Only the server sends the block update; on the client this just marks the entity
        // changed.
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        saveContents(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet without a tag is read as empty, which clears the client's contents.
        loadContents(tag != null ? tag : new CompoundTag());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveContents(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadContents(tag);
    }

    private void saveContents(CompoundTag tag) {
        // Nothing is written for an empty amphora, and loadContents reads a missing Item key as
        // empty.
        if (!storedItem.m_41619_()) {
            tag.m_128365_("Item",  storedItem.m_41739_(new CompoundTag()));
            tag.m_128405_("Count", count);
        }
    }

    private void loadContents(CompoundTag tag) {
        if (tag.m_128441_("Item")) {
            storedItem = ItemStack.m_41712_(tag.m_128469_("Item"));
            // The template is forced back to one item because the real amount is stored under
            // Count.
            storedItem.m_41764_(1);
            count = tag.m_128451_("Count");
        } else {
            storedItem = ItemStack.f_41583_;
            count      = 0;
        }
    }

    public Packet m_58483_() { return getUpdatePacket(); }
}
