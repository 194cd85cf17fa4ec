/*
 * Invisible, shapeless helper block that stands in for parts of a multi-block tipi. Breaking or
 * exploding it is forwarded to the main tipi block, which findMainTipiBlock locates by position.
 * Its pick result and description string are both taken from the tipi, so it presents as the tipi.
 */
package com.dalvanix.primitive_stations.block;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DummyTipiBlock extends Block
{
    public DummyTipiBlock(Properties pProperties)
    {
        super(pProperties);
    }

    /**
     * When a player breaks this block, the main tipi goes too. The tipi's own handler runs first.
     * The tipi's drops are produced at the tipi position, attributed to the player and main-hand
     * item, and skipped when m_7500_ is true. Then the tipi position is set to the default air
     * state with flags 11. If no tipi is found, only this block is affected.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player)
    {
        this.findMainTipiBlock(level, pos).ifPresent(pair -> {
            BlockPos tipiPos = pair.getFirst();
            BlockState tipiState = pair.getSecond();

            tipiState.m_60734_().m_5707_(level, tipiPos, tipiState, player);
            if (!player.m_7500_()) {
                m_49881_(tipiState, level, tipiPos, null, player, player.m_21205_());
            }
            level.m_7731_(tipiPos, Blocks.f_50016_.m_49966_(), 11);
        });
        super.m_5707_(level, pos, state, player);
    }

    /**
     * Explosions are passed on to the tipi through its state's onBlockExploded before this block's
     * own explosion handling.
     */
    @Override
    public void m_7592_(Level level, BlockPos pos, Explosion explosion)
    {
        this.findMainTipiBlock(level, pos).ifPresent(pair -> {
            BlockPos tipiPos = pair.getFirst();
            BlockState tipiState = pair.getSecond();

            tipiState.onBlockExploded(level, tipiPos, explosion);
        });
        super.m_7592_(level, pos, explosion);
    }

    // Looks for the main tipi block beside this one (same level or one below), then 3 to 5 blocks straight down
    private Optional<Pair<BlockPos, BlockState>> findMainTipiBlock(Level level, BlockPos pos)
    {
        // First match wins. All four horizontal neighbours at the same height are checked before
        // those one block lower. Example: from (10,65,10) the search covers the four neighbours at
        // y 65, then at y 64, then straight down at y 62, 61 and 60.
        for(int y = 0; y < 2; y++)
            for(Direction dir : Direction.Plane.HORIZONTAL)
            {
                BlockPos p = pos.m_121945_(dir).m_6625_(y);
                BlockState state = level.m_8055_(p);
                if(state.m_60713_(ModBlocks.tipi.get()))
                    return Optional.of(Pair.of(p, state));
            }

        for(int y = 3; y < 6; y++)
        {
            BlockPos p = pos.m_6625_(y);
            BlockState state = level.m_8055_(p);
            if(state.m_60713_(ModBlocks.tipi.get()))
                return Optional.of(Pair.of(p, state));
        }

        return Optional.empty();
    }

    /**
     * Picking this block yields the tipi item, since the helper block has no item of its own.
     */
    @Override
    public ItemStack m_7397_(BlockGetter pLevel, BlockPos pPos, BlockState pState)
    {
        return new ItemStack(ModBlocks.tipi.get());
    }

    /**
     * Pistons cannot push this block.
     */
    public PushReaction getPistonPushReaction(BlockState pState)
    {
        return PushReaction.BLOCK;
    }

    @Override
    public boolean m_7420_(BlockState pState, BlockGetter pLevel, BlockPos pPos)
    {
        return true;
    }

    /**
     * An empty shape is returned for each shape query, so the helper adds no outline or collision
     * of its own.
     */
    @Override
    public VoxelShape m_5909_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext)
    {
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_7952_(BlockState pState, BlockGetter pLevel, BlockPos pPos)
    {
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_7947_(BlockState pState, BlockGetter pReader, BlockPos pPos)
    {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState pState)
    {
        return RenderShape.INVISIBLE;
    }

    /**
     * Reuses the tipi's description string, so both blocks show the same name.
     */
    @Override
    public String m_7705_()
    {
        return ModBlocks.tipi.get().m_7705_();
    }
}
