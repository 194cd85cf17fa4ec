/*
 * Holds a 3x3 grid of item stacks in a Forge item handler and turns it into crafting results.
 * makeCraftingContainer copies the grid into a crafting container and findMatchingRecipe picks a
 * recipe for it. peekResult only previews the result, while tryCraft also takes ingredients
 * through consumeAndReturn. Each handler change marks the entity changed and, on the server, sends
 * a block update whose tag carries the grid and the facing; onDataPacket and m_142466_ read both
 * back. The facing is cached from the block state at construction and read again in onLoad.
 */
package com.dalvanix.primitive_stations.block.entity;

import com.dalvanix.primitive_stations.block.CraftingBenchBlock;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.recipe.CraftingBenchRecipe;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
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

public class CraftingBenchBlockEntity extends BlockEntity {

    public static final int SLOTS = 9;
    private Direction facing = Direction.NORTH;

    /**
     * Every slot write, including those from setItem and the consume loop, comes through here, so
     * a single craft can send several block updates.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            CraftingBenchBlockEntity.this.m_6596_();
            if (CraftingBenchBlockEntity.this.f_58857_ != null && !CraftingBenchBlockEntity.this.f_58857_.m_5776_())
                CraftingBenchBlockEntity.this.f_58857_.m_7260_(CraftingBenchBlockEntity.this.f_58858_, CraftingBenchBlockEntity.this.m_58900_(), CraftingBenchBlockEntity.this.m_58900_(), 3);
        }
    };

    /**
     * Stays empty until onLoad, so capability queries made before loading get nothing.
     */
    private LazyOptional<IItemHandler> lazyItems = LazyOptional.empty();

    public CraftingBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.crafting_bench_BE.get(), pos, state);
        // If the state lacks FACING, the default NORTH is kept.
        if (state.m_61138_(CraftingBenchBlock.FACING))
            this.facing = state.m_61143_(CraftingBenchBlock.FACING);
    }

    public Direction getFacing() { return facing; }
    /**
     * getItem returns the handler's own stack rather than a copy, so changing it directly does not
     * run onContentsChanged.
     */
    public ItemStack getItem(int slot)              { return items.getStackInSlot(slot); }
    public void setItem(int slot, ItemStack stack)  { items.setStackInSlot(slot, stack); }

    // Drops whatever is in the grid and clears it
    public void dropContents(Level level, BlockPos pos) {
        for (int i = 0; i < SLOTS; i++) {
            ItemStack s = items.getStackInSlot(i);
            if (!s.m_41619_()) {
                // Each filled slot is spawned one block above pos and then emptied.
                Containers.m_18992_(level,
                    pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_(), s);
                items.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
    }

    // On craft: consume one of each filled slot, return the output.
    public ItemStack tryCraft(Level level) {
        CraftingContainer container = makeCraftingContainer();
        CraftingRecipe recipe = findMatchingRecipe(container, level);
        // When no recipe matches, nothing is consumed; otherwise consumeAndReturn decides.
        if (recipe == null) return ItemStack.f_41583_;

        return consumeAndReturn(recipe, container, level);
    }

    // Get preview result without consuming ingredients.
    public ItemStack peekResult(Level level) {
        CraftingContainer container = makeCraftingContainer();
        CraftingRecipe recipe = findMatchingRecipe(container, level);
        if (recipe == null) return ItemStack.f_41583_;
        ItemStack result = recipe.m_5874_(container, level.m_9598_());
        // Only return items enabled by the level's feature flags.
        return result.m_246617_(level.m_246046_()) ? result : ItemStack.f_41583_;
    }

    /**
     * Vanilla crafting recipes come first, but only if a config flag allows them: recipes for
     * which m_8004_(2, 2) holds need the 2x2 flag and the rest need the 3x3 flag. Only the first
     * vanilla match is checked, and if the filter rejects it, the bench's own recipe type is tried
     * instead. For example, with only the 3x3 flag on, a recipe passing m_8004_(2, 2) is skipped.
     * Returns null when neither lookup matches.
     */
    @Nullable
    private CraftingRecipe findMatchingRecipe(CraftingContainer container, Level level) {
        boolean inherit2x2 = ModConfig.CRAFTING_BENCH_INHERIT_2X2.get();
        boolean inherit3x3 = ModConfig.CRAFTING_BENCH_INHERIT_3X3.get();

        if (inherit2x2 || inherit3x3) {
            Optional<CraftingRecipe> vanilla = level.m_7654_().m_129894_()
                .m_44015_(RecipeType.f_44107_, container, level)
                .filter(r -> (inherit2x2 && r.m_8004_(2, 2)) ||
                             (inherit3x3 && !r.m_8004_(2, 2)));
            if (vanilla.isPresent()) return vanilla.get();
        }

        Optional<CraftingBenchRecipe> bench = level.m_7654_().m_129894_()
            .m_44015_(ModRecipes.CRAFTING_BENCH_TYPE.get(), container, level);
        return bench.orElse(null);
    }

    private ItemStack consumeAndReturn(CraftingRecipe recipe, CraftingContainer container, Level level) {
        // The result and the remainders both come from the copied container before the grid
        // changes, so they reflect the ingredients about to be taken.
        ItemStack result = recipe.m_5874_(container, level.m_9598_());
        // Nothing is consumed if the result is empty or not enabled by the level's feature flags.
        if (result.m_41619_() || !result.m_246617_(level.m_246046_())) return ItemStack.f_41583_;
        // A one-item slot with a remainder is replaced by that remainder. Any other slot loses
        // exactly one item, so 5 becomes 4 and 1 becomes empty.
        NonNullList<ItemStack> remaining = recipe.m_7457_(container);
        for (int i = 0; i < SLOTS; i++) {
            // A remainder list shorter than the grid counts as having no remainder for the missing
            // slots.
            ItemStack rem = i < remaining.size() ? remaining.get(i) : ItemStack.f_41583_;
            if (rem.m_41619_() || items.getStackInSlot(i).m_41613_() > 1) {
                ItemStack slot = items.getStackInSlot(i).m_41777_();
                if (!slot.m_41619_()) {
                    slot.m_41774_(1);
                    items.setStackInSlot(i, slot.m_41619_() ? ItemStack.f_41583_ : slot);
                }
                // The slot still holds items, so its remainder drops above the bench.
                if (!rem.m_41619_()) Containers.m_18992_(level, f_58858_.m_123341_(), f_58858_.m_123342_() + 1, f_58858_.m_123343_(), rem);
            } else {
                // A slot with exactly one item and a remainder takes the remainder in place of the
                // item, so nothing drops.
                items.setStackInSlot(i, rem);
            }
        }
        m_6596_();
        level.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        return result;
    }

    /**
     * The container constructor needs a menu, so an anonymous one with no menu type and id -1 is
     * built, with both overrides returning false or empty. Slot i lands at row i / 3, column i %
     * 3; for example, slot 5 is row 1, column 2. Slots get copies, so recipe code working on the
     * container cannot change the grid.
     */
    public CraftingContainer makeCraftingContainer() {
        AbstractContainerMenu dummy = new AbstractContainerMenu(null, -1) {
            @Override public boolean m_6875_(Player p) { return false; }
            @Override public ItemStack m_7648_(Player p, int i) { return ItemStack.f_41583_; }
        };
        TransientCraftingContainer c = new TransientCraftingContainer(dummy, 3, 3);
        for (int i = 0; i < SLOTS; i++)
            c.m_6836_(i, items.getStackInSlot(i).m_41777_());
        return c;
    }

    /**
     * Builds the capability and reads the facing again from the block state now in the world,
     * which can differ from the state given to the constructor.
     */
    @Override public void onLoad() {
        super.onLoad();
        lazyItems = LazyOptional.of(() -> items);
        BlockState currentState = f_58857_.m_8055_(f_58858_);
        if (currentState.m_61138_(CraftingBenchBlock.FACING)) {
            facing = currentState.m_61143_(CraftingBenchBlock.FACING);
        }
    }
    @Override public void invalidateCaps() { super.invalidateCaps(); lazyItems.invalidate(); }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap,
                                              @Nullable Direction side) {
        // The item handler is served for every side, including a null side; other capabilities go
        // to the superclass.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItems.cast();
        return super.getCapability(cap, side);
    }

    /**
     * The client sync tag mirrors the saved data: the grid under items and the facing as the int
     * from m_122416_.
     */
    @Override public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128365_("items", items.serializeNBT());
        tag.m_128405_("facing", facing.m_122416_());
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet without a tag leaves the client's grid and facing as they were.
        if (tag == null) return;
        items.deserializeNBT(tag.m_128469_("items"));
        // The facing changes only when the key exists and the lookup gives a non-null direction;
        // otherwise the cached one stays.
        if (tag.m_128441_("facing")) {
            Direction d = Direction.m_122407_(tag.m_128451_("facing"));
            if (d != null) facing = d;
        }
    }

    /**
     * Loading reads the same keys as onDataPacket, so disk and network data stay interchangeable.
     */
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("items"));
        if (tag.m_128441_("facing")) {
            Direction d = Direction.m_122407_(tag.m_128451_("facing"));
            if (d != null) facing = d;
        }
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("items", items.serializeNBT());
        tag.m_128405_("facing", facing.m_122416_());
    }

    /**
     * Returns the same packet as getUpdatePacket, built by m_195640_ from this entity.
     */
    public Packet m_58483_() { return getUpdatePacket(); }
}
