/*
 * Keeps one offering stack whose item, matched against the creeper-ward offering recipes, sets a
 * radius. The superclass receives this ward's UUID, ModRegistries.CREEPER_WARD, a live radius
 * supplier, a fixed tier of 1 and consumeOne as its consume callback. Inventory changes on the
 * server sync to clients and call refreshRadius, which plays a power-on or power-off sound when
 * the radius crosses zero. Each client compares the radius before and after a sync packet to fire
 * the onExpand or onCollapse hook, and it hums every 80 ticks while an offering is present.
 */
package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.recipe.CreeperWardOfferingRecipe;
import com.dalvanix.primitive_stations.registry.BlockRangeRegistry;
import com.dalvanix.primitive_stations.registry.ModRegistries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreeperWardBlockEntity extends RangeRegisteredBlockEntity {

    /**
     * Called when the ward's power state changes (0 to >0 = expand, >0 to 0 = collapse).
     * onExpand receives the new radius, onCollapse the old one.
     */
    public static BiConsumer<BlockPos, Integer> onExpand   = null;
    public static BiConsumer<BlockPos, Integer> onCollapse = null;

    public static final Map<UUID, Integer> shipWardLastRadius  = new HashMap<>();
    public static final Map<UUID, BlockPos> shipWardLastPos    = new HashMap<>();
    public static final Map<UUID, Long> shipWardLastHumMs      = new HashMap<>();

    /**
     * Random for a newly created ward and replaced by the saved WardUUID on load, so the identity
     * survives reloads.
     */
    private UUID    wardUuid  = UUID.randomUUID();
    /**
     * Only this boolean survives between server refreshes, which is why refreshRadius passes 1 or
     * 0 as the old radius.
     */
    private boolean poweredOn = false;
    /**
     * Not saved, so after each load the first refreshRadius sets the state silently and a ward
     * that was already powered plays no sound.
     */
    private boolean initialized = false;
    /**
     * Counts client ticks for the hum; it is not saved or synced.
     */
    private int     tickCount = 0;

    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        // Only a stack matching the one already in the slot is accepted, so the slot never mixes
        // two kinds; an empty slot accepts anything.
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (stack.m_41619_()) return true;
            ItemStack existing = getStackInSlot(0);
            return existing.m_41619_() || ItemStack.m_150942_(existing, stack);
        }

        // Only server-side changes resync and refresh the radius; clients get new contents through
        // onDataPacket instead.
        @Override protected void onContentsChanged(int slot) {
            m_6596_();
            if (f_58857_ != null && !f_58857_.m_5776_()) {
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
                refreshRadius();
            }
        }
    };

    /**
     * Created eagerly, and reviveCaps creates it again after invalidateCaps.
     */
    private LazyOptional<IItemHandler> itemHandlerCap = LazyOptional.of(() -> inventory);

    public CreeperWardBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.creeper_ward_BE.get(), pos, state);
    }

    @Override protected UUID                 registryUuid()   { return wardUuid; }
    @Override protected BlockRangeRegistry   rangeRegistry()  { return ModRegistries.CREEPER_WARD; }
    /**
     * The superclass pulls the radius through this supplier, so each read reflects the current
     * offering.
     */
    @Override protected Supplier<Integer>    rangeSupplier()  { return this::computeCurrentRadius; }
    @Override protected Supplier<Integer>    tierSupplier()   { return () -> 1; }
    @Override @Nullable protected Runnable   onConsumeCallback() { return this::consumeOne; }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!f_58857_.m_5776_()) {
            refreshRadius(); // sets initial state without sound (initialized is false)
            // The block update pushes the loaded inventory to clients.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Extracts the offering item from a serialized BlockEntity NBT compound.
     */
    public static ItemStack extractOfferingFromNbt(CompoundTag nbt) {
        // Works on a raw tag without needing a live entity. It reads the Items list (compound
        // tags, type 10) saved by the handler under Inventory and returns the entry whose Slot is
        // 0, or empty if none exists.
        if (nbt == null || !nbt.m_128441_("Inventory")) return ItemStack.f_41583_;
        ListTag items = nbt.m_128469_("Inventory").m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag itemEntry = items.m_128728_(i);
            if (itemEntry.m_128451_("Slot") == 0) return ItemStack.m_41712_(itemEntry);
        }
        return ItemStack.f_41583_;
    }

    /**
     * Plays the ward ambient hum.
     */
    public static void playAmbientHum(Level level, double x, double y, double z, float volume) {
        level.m_7785_(x, y, z, SoundEvents.f_11737_, SoundSource.BLOCKS, volume, 1f, false);
    }

    /**
     * Returns the ward radius provided by {@code offering} using a level-specific recipe lookup.
     * Returns 0 if {@code offering} is empty or not a valid offering.
     */
    public static int computeRadius(Level level, ItemStack offering) {
        if (offering.m_41619_()) return 0;
        List<CreeperWardOfferingRecipe> recipes =
            level.m_7465_().m_44013_(ModRecipes.CREEPER_WARD_OFFERING_TYPE.get());
        // Only the first matching recipe's tier counts. A tier of 0 or no match gives radius 0,
        // and any positive tier goes through ModConfig.getCreeperWardRange.
        int tier = recipes.stream()
            .filter(r -> r.getOffering().test(offering))
            .mapToInt(CreeperWardOfferingRecipe::getTier)
            .findFirst().orElse(0);
        return tier > 0 ? ModConfig.getCreeperWardRange(tier) : 0;
    }

    /**
     * Plays activating or deactivating sound when {@code newRadius} crosses the zero boundary.
     */
    public static void playSoundIfPowerChanged(Level level, BlockPos pos, int oldRadius, int newRadius) {
        // Example: 0 to 6 plays the activate sound, 6 to 0 the deactivate sound, and 4 to 6 plays
        // nothing.
        if (oldRadius == 0 && newRadius > 0)
            level.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 1f, 1f);
        else if (oldRadius > 0 && newRadius == 0)
            level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1f, 1f);
    }

    /**
     * Sends an activation or deactivation message to {@code player} when {@code newRadius}
     * crosses the zero boundary.
     */
    public static void sendMessageIfPowerChanged(Player player, int oldRadius, int newRadius) {
        if (oldRadius == 0 && newRadius > 0)
            player.m_213846_(Component.m_237115_("message.primitive_stations.creeper_ward_activated"));
        else if (oldRadius > 0 && newRadius == 0)
            player.m_213846_(Component.m_237115_("message.primitive_stations.creeper_ward_deactivated"));
    }

    /**
     * Fires {@link #onExpand} or {@link #onCollapse} when {@code newRadius} crosses the zero
     * boundary. Called on the client when the server syncs new BE data so animations match state.
     */
    public static void triggerAnimationIfPowerChanged(BlockPos pos, int oldRadius, int newRadius) {
        // Collapse passes the old radius because the new one is 0.
        if (oldRadius == 0 && newRadius > 0 && onExpand != null)
            onExpand.accept(pos, newRadius);
        else if (oldRadius > 0 && newRadius == 0 && onCollapse != null)
            onCollapse.accept(pos, oldRadius);
    }

    // Call after changing the active offering item to update poweredOn and notify state changes
    public void refreshRadius() {
        // On the client this returns at once; client state follows the sync packets instead.
        if (f_58857_ == null || f_58857_.m_5776_()) return;
        boolean wasPowered = poweredOn;
        int newRadius = computeCurrentRadius();
        poweredOn = newRadius > 0;
        if (initialized) {
            // Only which side of zero the old radius was on matters here, so 1 stands for powered.
            playSoundIfPowerChanged(f_58857_, f_58858_, wasPowered ? 1 : 0, newRadius);
        } else {
            initialized = true;
        }
    }

    private int computeCurrentRadius() {
        return f_58857_ != null ? computeRadius(f_58857_, getEffectiveOffering()) : 0;
    }

    // ── Client tick ──────────────────────────────────────────────────────────
    public static void clientTick(Level level, BlockPos pos, BlockState state, CreeperWardBlockEntity be) {
        // The counter advances on every tick, even without an offering; 80 ticks is 4 seconds at
        // the normal 20 ticks per second.
        if (++be.tickCount % 80 == 0 && !be.getEffectiveOffering().m_41619_()) {
            playAmbientHum(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0.25f);
        }
    }

    public ItemStackHandler getInventory() { return inventory; }

    /**
     * Returns a one-item copy, so callers cannot alter the slot through it, and the recipe test
     * sees a single item whatever the stack size.
     */
    public ItemStack getEffectiveOffering() {
        ItemStack stack = inventory.getStackInSlot(0);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    /**
     * Writing the shrunk stack back fires onContentsChanged, which syncs and refreshes the radius;
     * using up the last item leaves the slot empty and powers the ward off with its sound.
     */
    public boolean consumeOne() {
        ItemStack stack = inventory.getStackInSlot(0);
        if (stack.m_41619_()) return false;
        stack.m_41774_(1);
        inventory.setStackInSlot(0, stack);
        m_6596_();
        return true;
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemHandlerCap.cast();
        return super.getCapability(cap, side);
    }

    @Override public void invalidateCaps() { super.invalidateCaps(); itemHandlerCap.invalidate(); }
    @Override public void reviveCaps()     { super.reviveCaps();     itemHandlerCap = LazyOptional.of(() -> inventory); }

    @Override
    public CompoundTag m_5995_() {
        // Only the inventory is synced; the UUID is kept in saved data alone.
        CompoundTag tag = super.m_5995_();
        tag.m_128365_("Inventory", inventory.serializeNBT());
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag == null) return;
        // Measuring the radius on both sides of the inventory swap lets the hook fire only on a
        // zero crossing; for example, a first offering arriving triggers onExpand with the new
        // radius.
        int oldRadius = computeCurrentRadius();
        inventory.deserializeNBT(tag.m_128469_("Inventory"));
        int newRadius = computeCurrentRadius();
        triggerAnimationIfPowerChanged(f_58858_.m_7949_(), oldRadius, newRadius);
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128362_("WardUUID", wardUuid);
        tag.m_128365_("Inventory", inventory.serializeNBT());
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The saved UUID is read only when present, so a tag without it keeps the random one from
        // construction.
        if (tag.m_128403_("WardUUID")) wardUuid = tag.m_128342_("WardUUID");
        inventory.deserializeNBT(tag.m_128469_("Inventory"));
    }

    /**
     * Returns the same packet as getUpdatePacket, whose tag carries only the inventory.
     */
    public Packet m_58483_() { return getUpdatePacket(); }
}
