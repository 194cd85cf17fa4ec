/*
 * Defines a storage jar that holds one item type: the block supplies the placement facing, a
 * narrow shape and the click handling, while AmphoraBlockEntity holds the stored item and a count
 * that can exceed a normal stack. Right-clicks on the server move items between the player's main
 * hand and the block entity through its insert and extract methods. Removing the block spills the
 * count back into the world in stack-sized batches. The client returns early from each click, so
 * only the server changes the contents.
 */
package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.block.entity.AmphoraBlockEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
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

/**
 * Amphora — single-item-type storage block. The inventory logic lives on the BlockEntity.
 *
 * Insertion: shift = held stack, no shift = 1 item.
 * Extraction (empty-hand right-click): shift = full stack, no shift = 1 item.
 */
public class AmphoraBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    // Roughly 10×16×10 px centered.
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 16, 13);

    public AmphoraBlock() {
        // Hardness 1.5 and blast resistance 4.0; the non-occluding flag keeps neighbouring faces
        // drawn around the narrow shape.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283798_)
                .m_60913_(1.5f, 4.0f)
                .m_60918_(SoundType.f_271215_)
                .m_60955_()
                .m_60999_());
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    // ── State / shape ──────────────────────────────────────────────────────────

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Faces the placing player by reversing the player's horizontal facing, so someone looking
        // north places an amphora that faces south.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // One fixed shape serves every facing because the footprint is square and centred.
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    // ── Block entity ───────────────────────────────────────────────────────────

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AmphoraBlockEntity(pos, state);
    }

    // No ticker needed — inventory changes are driven by click events only.

    // ── Interaction ────────────────────────────────────────────────────────────

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity raw = level.m_7702_(pos);
        // Without the amphora block entity there is no inventory to act on, so the click falls
        // through to other handlers.
        if (!(raw instanceof AmphoraBlockEntity be)) return InteractionResult.PASS;

        // The interaction fires once per hand; acting only on the main hand stops one click from
        // inserting or extracting twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack held = player.m_21120_(hand);

        if (held.m_41619_()) {
            // Empty hand → extract
            if (level.f_46443_) return InteractionResult.SUCCESS;
            boolean sneak = player.m_6144_();
            int maxExtract = be.getStoredItem().m_41741_();
            // Sneaking asks for up to one full stack: with 100 stored and a max stack of 64 it
            // asks for 64, and with 10 stored it asks for 10. Otherwise it asks for 1.
            int want = sneak ? Math.min(maxExtract, be.getCount()) : 1;
            ItemStack extracted = be.extract(want);
            if (!extracted.m_41619_()) {
                // The extracted stack goes to the player's inventory, and the sound plays only
                // when something actually came out.
                player.m_36356_(extracted);
                level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 1f, 1f);
            }
            // Only the server gets this far, so this gives the server-side consume result.
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (held.m_41753_()) {
            // Has item → insert
            if (level.f_46443_) return InteractionResult.SUCCESS;
            boolean sneak = player.m_6144_();
            // Sneaking offers the whole held stack and a plain click offers one item; insert
            // reports how many it accepted, which can be fewer.
            int insertAmt = sneak ? held.m_41613_() : 1;
            ItemStack toInsert = held.m_255036_(insertAmt); // copy of the amount to insert
            int inserted = be.insert(toInsert);
            if (inserted > 0) {
                // The held stack shrinks by the accepted amount only, so a rejected or partial
                // insert leaves the rest in hand, and players with instant-build ability keep
                // everything.
                if (!player.m_150110_().f_35937_) held.m_41774_(inserted);
                level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 1f);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Held items that fail the check above end up here and are not inserted.
        return InteractionResult.PASS;
    }

    // ── Break → drop stored items ──────────────────────────────────────────────

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
            BlockState newState, boolean isMoving) {
        // The same-block test skips state-only changes such as a new facing, so contents drop only
        // when the amphora is really replaced, and only on the server.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            BlockEntity raw = level.m_7702_(pos);
            if (raw instanceof AmphoraBlockEntity be) {
                // The count is set on a copy, so the stored item itself is not changed.
                ItemStack contents = be.getStoredItem().m_41777_();
                contents.m_41764_(be.getCount()); // may exceed max stack size
                if (!contents.m_41619_()) {
                    // Drop in batches of at most one max-size stack each
                    int remaining = contents.m_41613_();
                    int maxStack = contents.m_41741_();
                    int batch;
                    // The batch is set before each subtraction: with 150 stored and a max stack of
                    // 64, the loop spawns 64, 64 and then 22.
                    for (; remaining > 0; remaining -= batch) {
                        batch = Math.min(remaining, maxStack);
                        ItemStack drop = contents.m_41777_();
                        drop.m_41764_(batch);
                        Containers.m_18992_(level,
                                pos.m_123341_() + 0.5,
                                pos.m_123342_() + 0.5,
                                pos.m_123343_() + 0.5,
                                drop);
                    }
                }
            }
        }
        // The parent call comes after the drop, so the block entity is still there while its
        // contents are read.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    // ── Tooltip ────────────────────────────────────────────────────────────────

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
            List<Component> tooltip, TooltipFlag flag) {
        // Literal text is used instead of translation keys, so these tooltip lines are not
        // localised.
        tooltip.add(Component.m_237113_("Right-click to insert 1 item. Shift+right-click to insert stack."));
        tooltip.add(Component.m_237113_("Right-click with empty hand to extract 1. Shift to extract stack."));
    }
}
