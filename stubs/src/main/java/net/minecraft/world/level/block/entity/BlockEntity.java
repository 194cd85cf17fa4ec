// Stand-in for Minecraft's BlockEntity (with Forge's additions): position, state, level, NBT save/load,
// update tag/packet, removal, capabilities.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean removed;
    // Host: how often setChanged ran.
    public int changedCount;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    @Nullable
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        String id = tag.m_128461_("id");
        BlockEntityType<?> type = id.isEmpty() ? null : ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation(id));
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        be.m_142466_(tag);
        return be;
    }

    public BlockEntityType<?> m_58903_() {
        return type;
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public BlockState m_58900_() {
        return blockState;
    }

    // Host: the level's new state for this position.
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    @Nullable
    public Level m_58904_() {
        return f_58857_;
    }

    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    public void m_6596_() {
        // Only counts: unlike Minecraft, the chunk is not marked unsaved and neighbouring
        // comparators get no update.
        changedCount++;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void m_7651_() {
        removed = true;
        invalidateCaps();
    }

    public void m_6339_() {
        removed = false;
    }

    // ---- NBT ----

    public void m_142466_(CompoundTag tag) {
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    @Nullable
    public Packet<?> m_58483_() {
        return null;
    }

    // ---- Forge ----

    public void onLoad() {
    }

    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Always empty here, whereas Forge's block entity also answers with capabilities attached
        // through AttachCapabilitiesEvent.
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }

    public void invalidateCaps() {
    }

    public void reviveCaps() {
    }
}
