// Stand-in for Minecraft's BlockState: a block with values for its properties (a StateHolder of the block).
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Minecraft's BlockState extends BlockBehaviour.BlockStateBase, which caches per-state data such
 * as shapes and light. This stub has none of that and hands each query straight to the block.
 */
public class BlockState extends StateHolder<Block, BlockState> {
    private final Block block;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(values);
        this.block = block;
    }

    @Override
    protected BlockState state(Map<Property<?>, Comparable<?>> values) {
        return block.getStateDefinition().state(values);
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_60795_() {
        return block.isAirBlock();
    }

    // Host: whether the block makes a block entity.
    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(v);
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.destroyTime();
    }

    // Replaceable by a placement: air here (no fluids or plants in the stand-in world).
    public boolean m_60629_(BlockPlaceContext context) {
        // Minecraft asks Block.canBeReplaced, which also weighs the block's replaceable property
        // and the held item; this stub checks only for air.
        return block.isAirBlock();
    }

    // Forge: whether this is a bed for sleeping / respawning.
    public boolean isBed(BlockGetter level, BlockPos pos, @Nullable Entity sleeper) {
        return block.isBed(this, level, pos, sleeper);
    }

    // Forge: an explosion removes this block.
    public void onBlockExploded(Level level, BlockPos pos, Explosion explosion) {
        block.onBlockExploded(this, level, pos, explosion);
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        StringBuilder sb = new StringBuilder("Block{" + id + "}");
        if (!values.isEmpty()) {
            sb.append('[');
            values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.m_61708_()).append('=').append(v.toString().toLowerCase()));
            sb.append(']');
        }
        return sb.toString();
    }
}
