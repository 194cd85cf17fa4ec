/*
 * Holds nine item slots and a facing direction for a shelf block, and carries both through saved
 * data, the update tag and the client data packet. Every slot change passes through the handler's
 * onContentsChanged, which calls m_6596_. It also calls m_7260_, with the current state as both
 * arguments, when f_58857_ is set and m_5776_() is false. Facing starts as NORTH and is replaced
 * from ShelfBlock.FACING in the constructor and again in onLoad. Saving and the update tag write
 * the same "items" and "facing" keys, which m_142466_ and onDataPacket read back alike.
 */
package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.block.ShelfBlock;
import com.dalvanix.primitive_stations.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

public class ShelfBlockEntity extends BlockEntity {

    public static final int SLOTS = 9;

    private Direction facing = Direction.NORTH;

    /**
     * setItem goes through setStackInSlot, so it reaches this hook too.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            ShelfBlockEntity.this.m_6596_();
            if (ShelfBlockEntity.this.f_58857_ != null && !ShelfBlockEntity.this.f_58857_.m_5776_()) {
                ShelfBlockEntity.this.f_58857_.m_7260_(
                        ShelfBlockEntity.this.f_58858_,
                        ShelfBlockEntity.this.m_58900_(),
                        ShelfBlockEntity.this.m_58900_(),
                        3
                );
            }
        }
    };

    public ShelfBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.shelf_BE.get(), pos, state);
        // FACING is read only when m_61138_ reports the state has it; otherwise NORTH stays.
        if (state.m_61138_(ShelfBlock.FACING)) {
            this.facing = state.m_61143_(ShelfBlock.FACING);
        }
    }

    public Direction getFacing() {
        return facing;
    }

    /**
     * slot must lie in 0 to SLOTS - 1 (0 to 8); ItemStackHandler rejects other indexes.
     */
    public ItemStack getItem(int slot) {
        return this.items.getStackInSlot(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        this.items.setStackInSlot(slot, stack);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The state found at f_58858_ in f_58857_ overrides the facing taken from the
        // constructor's state.
        BlockState bs = this.f_58857_.m_8055_(this.f_58858_);
        if (bs.m_61138_(ShelfBlock.FACING)) {
            this.facing = bs.m_61143_(ShelfBlock.FACING);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128365_("items", this.items.serializeNBT());
        tag.m_128405_("facing", this.facing.m_122416_());
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag == null) {
            return;
        }
        this.items.deserializeNBT(tag.m_128469_("items"));
        // A missing "facing" key, or an index for which m_122407_ gives null, keeps the current
        // facing.
        if (tag.m_128441_("facing")) {
            Direction d = Direction.m_122407_(tag.m_128451_("facing"));
            if (d != null) {
                this.facing = d;
            }
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.items.deserializeNBT(tag.m_128469_("items"));
        if (tag.m_128441_("facing")) {
            Direction d = Direction.m_122407_(tag.m_128451_("facing"));
            if (d != null) {
                this.facing = d;
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("items", this.items.serializeNBT());
        tag.m_128405_("facing", this.facing.m_122416_());
    }

    /**
     * Delegates to getUpdatePacket so both entry points return the same packet.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
