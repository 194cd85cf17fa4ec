/*
 * Runs a one-slot anvil block: it holds an input item, counts hammer hits and completed crafts,
 * wears the anvil down and ejects crafted results after a delay. The slot is offered as the
 * ITEM_HANDLER capability from onLoad until invalidateCaps. startEject sets a countdown that the
 * static tick method runs down on the server. When it ends, pendingOutput drops above the block
 * and the hit count clears. incrementCompletion calls StoneAnvilBlock.incrementDamage once per
 * USES_PER_DAMAGE completions.
 */
package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.block.StoneAnvilBlock;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StoneAnvilBlockEntity extends BlockEntity {

    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // hasItem is recomputed before m_6596_ so the field follows each change made through
            // the handler.
            StoneAnvilBlockEntity.this.hasItem = !StoneAnvilBlockEntity.this.itemHandler.getStackInSlot(0).m_41619_();
            StoneAnvilBlockEntity.this.m_6596_();
            if (StoneAnvilBlockEntity.this.f_58857_ != null && !StoneAnvilBlockEntity.this.f_58857_.m_5776_()) {
                StoneAnvilBlockEntity.this.f_58857_.m_7260_(
                        StoneAnvilBlockEntity.this.f_58858_,
                        StoneAnvilBlockEntity.this.m_58900_(), StoneAnvilBlockEntity.this.m_58900_(), 3);
            }
        }
    };

    /**
     * Empty until onLoad fills it, so getCapability before onLoad yields an empty optional for
     * ITEM_HANDLER; invalidateCaps invalidates the instance handed out.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();
    private float placementYaw = 0.0f;

    // Number of hits since last output
    private int hitCount = 0;

    // Completed uses since the anvil last took damage
    private int completionCount = 0;

    // Items waiting to be ejected after a craft
    private ItemStack pendingOutput = ItemStack.f_41583_;
    // Ticks remaining before pendingOutput is spawned as a world item
    private int ejectTimer = 0;

    // Mirrors whether the itemHandler slot holds an item
    private boolean hasItem = false;

    public float getPlacementYaw() { return placementYaw; }
    public void setPlacementYaw(float yaw) { this.placementYaw = yaw; }

    public int getHitCount() { return hitCount; }
    public int getCompletionCount() { return completionCount; }

    public void incrementHit() {
        // hitCount has no cap here; it returns to 0 only through resetHits, which tick calls when
        // the pending output drops.
        hitCount++;
        m_6596_();
        f_58857_.m_5594_(null, f_58858_, ModSounds.HAMMER_STRIKE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public void resetHits() {
        hitCount = 0;
        m_6596_();
    }

    public void incrementCompletion() {
        completionCount++;
        // With USES_PER_DAMAGE at 4, calls one to three raise the count to 3. The fourth reaches
        // 4, resets it to 0 and calls incrementDamage, so damage lands once per four completions.
        // With a setting of 1 or less, every call damages.
        if (completionCount >= ModConfig.USES_PER_DAMAGE.get()) {
            completionCount = 0;
            StoneAnvilBlock.incrementDamage(f_58857_, f_58858_, m_58900_());
        }
        m_6596_();
    }

    public ItemStack getPendingOutput() { return pendingOutput; }
    /**
     * True from startEject until tick brings the timer to 0.
     */
    public boolean isEjecting() { return ejectTimer > 0; }

    /**
     * Stores a copy of the output and begins the ejection countdown.
     */
    public void startEject(ItemStack output) {
        // A result still waiting from an earlier craft pops first, so no crafted result is lost.
        if (f_58857_ != null) Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_() + 1, f_58858_.m_123343_(), pendingOutput);
        this.pendingOutput = output.m_41777_();
        // The countdown restarts at 10. With 10, the item drops on the 10th server tick after this call.
        this.ejectTimer = 10;
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /** Server-side tick: counts the ejection timer down and drops the pending output when it runs out. */
    public static void tick(Level level, BlockPos pos, BlockState state, StoneAnvilBlockEntity be) {
        // Client copies never count down or drop anything, and an idle anvil with the timer at 0
        // returns before any change.
        if (level.m_5776_()) return;
        if (be.ejectTimer <= 0) return;
        be.ejectTimer--;
        if (be.ejectTimer == 0) {
            // Pop the item into the world one block above the anvil
            Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_(), be.pendingOutput);
            // Clearing pendingOutput here means the next startEject's drop call receives this
            // value, not the stack already dropped.
            be.pendingOutput = ItemStack.f_41583_;
            be.resetHits();
            be.m_6596_();
            level.m_7260_(pos, state, state, 3);
        }
    }

    public boolean hasItem() { return hasItem; }

    public StoneAnvilBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.stone_anvil_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItemHandler.invalidate();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // Other capabilities fall through to the superclass; side is ignored for the item
            // handler.
            return lazyItemHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128350_("PlacementYaw", placementYaw);
        tag.m_128405_("HitCount", hitCount);
        // The update tag carries HasItem computed from the slot and omits CompletionCount, which
        // only saved data holds.
        tag.m_128379_("HasItem", !itemHandler.getStackInSlot(0).m_41619_());
        tag.m_128405_("EjectTimer", ejectTimer);
        tag.m_128365_("PendingOutput", pendingOutput.m_41739_(new CompoundTag()));
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            itemHandler.deserializeNBT(tag.m_128469_("inventory"));
            placementYaw = tag.m_128457_("PlacementYaw");
            hitCount = tag.m_128451_("HitCount");
            // Unlike m_142466_, this takes hasItem from the HasItem key instead of recomputing it
            // from the slot.
            hasItem = tag.m_128471_("HasItem");
            ejectTimer = tag.m_128451_("EjectTimer");
            pendingOutput = ItemStack.m_41712_(tag.m_128469_("PendingOutput"));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        // deserializeNBT fills the slot without calling onContentsChanged, so hasItem is
        // recomputed here.
        hasItem = !itemHandler.getStackInSlot(0).m_41619_();
        placementYaw = tag.m_128457_("PlacementYaw");
        hitCount = tag.m_128451_("HitCount");
        // CompletionCount comes only from saved data, so damage progress carries across reloads.
        completionCount = tag.m_128451_("CompletionCount");
        ejectTimer = tag.m_128451_("EjectTimer");
        pendingOutput = ItemStack.m_41712_(tag.m_128469_("PendingOutput"));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128350_("PlacementYaw", placementYaw);
        tag.m_128405_("HitCount", hitCount);
        // No HasItem key is saved; m_142466_ derives it from the loaded slot.
        tag.m_128405_("CompletionCount", completionCount);

        tag.m_128405_("EjectTimer", ejectTimer);
        tag.m_128365_("PendingOutput", pendingOutput.m_41739_(new CompoundTag()));
    }

    /**
     * Delegates to getUpdatePacket so both entry points return the same packet.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
