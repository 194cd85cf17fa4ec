// Stand-in for Tinkers' table block entities: an item inventory exposed as the item handler capability and saved under "Items".
package slimeknights.tconstruct.tables.block.entity.table;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public abstract class TableBlockEntity extends BlockEntity {
    protected final ItemStackHandler items;
    private final LazyOptional<IItemHandler> itemCap;

    protected TableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = new ItemStackHandler(size) {
            @Override
            protected void onContentsChanged(int slot) {
                m_6596_();
                onInventoryChanged();
            }
        };
        itemCap = LazyOptional.of(() -> items);
    }

    /** Runs after any slot changed. */
    protected void onInventoryChanged() {}

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Nests the ItemStackHandler compound, with its own Items list and Size, under "Items",
        // while Tinkers' tables store a slot-tagged list there.
        tag.m_128365_("Items", items.serializeNBT());
    }
}
