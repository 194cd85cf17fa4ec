/*
 * Wall shelf block whose block entity holds items in a 3x3 grid on its front face. Placement turns
 * the shelf to face opposite the placing player's horizontal direction, and that facing selects a
 * 12-pixel-deep box flush against the back. Clicks count only on the front face, where hitToSlot
 * maps the hit point to one of nine slots. The clicked slot is then emptied into, filled from or
 * topped up from the main hand. When the block is replaced by another block, every non-empty slot
 * drops at the block centre.
 */
package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.block.entity.ShelfBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ShelfBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Only the four horizontal facings have shapes. Placement only uses the opposite of a
     * horizontal direction, so the lookup in m_5940_ always finds an entry.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Example: a north-facing shelf fills z 4–16, so its open front is the north face at z 4
        // and its back lies on the south edge of the block.
        SHAPES.put(Direction.NORTH, Block.m_49796_(0, 0, 4, 16, 16, 16));
        SHAPES.put(Direction.SOUTH, Block.m_49796_(0, 0, 0, 16, 16, 12));
        SHAPES.put(Direction.EAST,  Block.m_49796_(0, 0, 0, 12, 16, 16));
        SHAPES.put(Direction.WEST,  Block.m_49796_(4, 0, 0, 16, 16, 16));
    }

    public ShelfBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60978_(2f)
                .m_60918_(SoundType.f_56736_) // WOOD
                .m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The shelf faces back toward the player who places it.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.m_61143_(FACING));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShelfBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ShelfBlockEntity shelf)) return InteractionResult.PASS;

        Direction facing = state.m_61143_(FACING);
        // Clicks on any side other than the front pass, so the sides and top behave like an
        // ordinary block.
        if (hit.m_82434_() != facing) return InteractionResult.PASS;

        int slot = hitToSlot(hit, pos, facing);
        ItemStack held = player.m_21120_(hand);

        // Empty hand takes one item, or the whole slot when sneaking. The copy goes to the player
        // before the stored stack is shrunk, and a drained slot is reset to the empty stack.
        if (held.m_41619_()) {
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            ItemStack stored = shelf.getItem(slot);
            if (!stored.m_41619_()) {
                int amount = player.m_6144_() ? stored.m_41613_() : 1;
                player.m_36356_(stored.m_255036_(amount));
                stored.m_41774_(amount);
                shelf.setItem(slot, stored.m_41619_() ? ItemStack.f_41583_ : stored);
                level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 1f, 1f);
            }
        } else {
            // Both branches return early on the client, so only the server changes slots. The
            // final return is therefore reached only on the server.
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            ItemStack stored = shelf.getItem(slot);
            if (stored.m_41619_()) {
                // An empty slot takes one item, or while sneaking the whole held stack capped at
                // its maximum stack size.
                int toPlace = player.m_6144_()
                        ? Math.min(held.m_41613_(), held.m_41741_())
                        : 1;
                shelf.setItem(slot, held.m_255036_(toPlace));
                // The held stack shrinks only when the player's f_35937_ ability flag is off.
                if (!player.m_150110_().f_35937_) held.m_41774_(toPlace);
                level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 1f);
            } else if (ItemStack.m_150942_(stored, held)) {
                int space = stored.m_41741_() - stored.m_41613_();
                int toAdd = player.m_6144_() ? Math.min(held.m_41613_(), space) : Math.min(1, space);
                if (toAdd > 0) {
                    stored.m_41769_(toAdd);
                    shelf.setItem(slot, stored);
                    if (!player.m_150110_().f_35937_) held.m_41774_(toAdd);
                    level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 1f);
                }
            }
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Drops happen only on the server and only when the block becomes a different block. Each
        // non-empty slot drops at the block centre.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_()) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShelfBlockEntity shelf) {
                for (int i = 0; i < ShelfBlockEntity.SLOTS; i++) {
                    ItemStack stack = shelf.getItem(i);
                    if (!stack.m_41619_()) {
                        Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
                    }
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * fh measures how far across the front face the hit lands, mirrored per facing so the same
     * column formula works for all four. Columns and rows are the fraction minus a 0.125 margin,
     * divided by 0.25, truncated and clamped to 0–2. Example: fh 0.5 gives 1.5, so column 1. fh
     * 0.1 gives -0.1, truncated to column 0. fh 0.95 gives 3.3, clamped to column 2. The outer
     * columns therefore cover below 0.375 and from 0.625 up. Row 0 is the bottom, so slots 0–2
     * form the bottom row.
     */
    public static int hitToSlot(BlockHitResult hit, BlockPos pos, Direction facing) {
        double fx = hit.m_82450_().f_82479_ - pos.m_123341_();
        double fy = hit.m_82450_().f_82480_ - pos.m_123342_();
        double fz = hit.m_82450_().f_82481_ - pos.m_123343_();

        double fh = switch (facing) {
            case SOUTH -> 1.0 - fx;
            case EAST  -> fz;
            case WEST  -> 1.0 - fz;
            default    -> fx; // NORTH
        };

        int col = Math.min(2, Math.max(0, (int)((fh - 0.125) / 0.25)));
        int row = Math.min(2, Math.max(0, (int)((fy - 0.125) / 0.25)));
        return row * 3 + col;
    }
}
