// Stand-in for AlekiShips' BlockCompartmentEntity: a ship compartment holding a placed block, saved with its state.
package com.alekiponi.alekiships.common.entity.vehiclehelper.compartment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockCompartmentEntity extends AbstractCompartmentEntity implements BlockCompartment {
    private BlockState displayState;

    public BlockCompartmentEntity(Level level) {
        super(level);
    }

    public BlockCompartmentEntity(Level level, BlockState displayState) {
        this(level);
        this.displayState = displayState;
    }

    @Override
    public BlockState getDisplayBlockState() {
        return displayState;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    /** Runs once the compartment has taken its block. */
    public void onPlaced() {}

    /** Breaking the compartment drops its block and leaves an empty compartment. */
    public void onBreak() {
        if (displayState != null && !m_9236_().m_5776_()) {
            Containers.m_18992_(m_9236_(), m_20185_(), m_20186_(), m_20189_(), new ItemStack(displayState.m_60734_()));
        }
        replaceWith(new EmptyCompartmentEntity(m_9236_()));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (displayState == null) return;
        CompoundTag state = new CompoundTag();
        state.m_128359_("Name", ForgeRegistries.BLOCKS.getKey(displayState.m_60734_()).toString());
        CompoundTag props = new CompoundTag();
        displayState.m_61148_().forEach((p, v) -> props.m_128359_(p.m_61708_(), String.valueOf(v)));
        state.m_128365_("Properties", props);
        tag.m_128365_("DisplayBlockState", state);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        displayState = null;
        if (!tag.m_128441_("DisplayBlockState")) return;
        CompoundTag state = tag.m_128469_("DisplayBlockState");
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(state.m_128461_("Name")));
        if (block == null) return;
        BlockState read = block.m_49966_();
        CompoundTag props = state.m_128469_("Properties");
        for (Property<?> p : read.m_61148_().keySet()) {
            read = withValue(read, p, props.m_128461_(p.m_61708_()));
        }
        displayState = read;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) {
            if (String.valueOf(value).equals(name)) return state.m_61124_(property, value);
        }
        return state;
    }
}
