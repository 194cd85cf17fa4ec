package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The main tipi block. Placing it fills the dummy_tipi parts that DummyTipiBlock and
 * ModEvents.findMainTipiFromDummy search for: the four horizontal neighbours at its height and one
 * above, and the three blocks 3 to 5 above it. It is slept in like a bed.
 */
public class TipiBlock extends Block
{
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public TipiBlock(Properties pProperties)
    {
        super(pProperties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.m_61104_(FACING);
    }

    // The dummy positions around a tipi at pos.
    private static List<BlockPos> partPositions(BlockPos pos)
    {
        List<BlockPos> parts = new ArrayList<>();
        for(int y = 0; y < 2; y++)
            for(Direction dir : Direction.Plane.HORIZONTAL)
                parts.add(pos.m_121945_(dir).m_6630_(y));
        for(int y = 3; y < 6; y++)
            parts.add(pos.m_6630_(y));
        return parts;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx)
    {
        // Refused, as a bed or door is, when any part would not fit.
        for(BlockPos p : partPositions(ctx.m_8083_()))
            if(!ctx.m_43725_().m_8055_(p).m_60629_(ctx))
                return null;
        return m_49966_().m_61124_(FACING, ctx.m_8125_());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack)
    {
        super.m_6402_(level, pos, state, placer, stack);
        if(level.f_46443_) return;
        for(BlockPos p : partPositions(pos))
            level.m_7731_(p, ModBlocks.dummy_tipi.get().m_49966_(), 3);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving)
    {
        if(!state.m_60713_(newState.m_60734_()))
            for(BlockPos p : partPositions(pos))
                if(level.m_8055_(p).m_60713_(ModBlocks.dummy_tipi.get()))
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        if(level.f_46443_) return InteractionResult.CONSUME;
        // Sleeping sets the respawn point here; ModEvents.onPlayerSetSpawn keeps it only with tipi.setSpawn.
        player.m_7720_(pos);
        return InteractionResult.SUCCESS;
    }

    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable Entity player)
    {
        return true;
    }

    // Forge sets a slept-in bed's OCCUPIED; the tipi has none.
    public void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied)
    {
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params)
    {
        if(!ModConfig.TIPI_DECONSTRUCT_ON_BREAK.get())
            return super.m_49635_(state, params);
        return List.of(new ItemStack(ModItems.tipi_poles.get()), new ItemStack(ModItems.hide_wrap.get()));
    }
}
