/*
 * Stores a single offering item in each workshop core and assigns it a tier from the first
 * matching WorkshopCoreOfferingRecipe. The block's own methods place it with a FACING value, give
 * it a fixed legged outline and create a WorkshopCoreBlockEntity for it. Use and removal both go
 * through that entity. A use with an empty hand takes the stored item back. A use with a matching
 * item swaps it in, and removing the block drops whatever is stored. The old tier is read before
 * each removal so that the static helpers can compare it with 0.
 */
package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.block.entity.WorkshopCoreBlockEntity;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.recipe.WorkshopCoreOfferingRecipe;

import java.util.List;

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
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class WorkshopCoreBlock extends BaseEntityBlock {
    /**
     * FACING is the only state property: it defaults to SOUTH and is set on placement from the
     * context direction passed through m_122424_.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Five boxes are joined into one: four 4x8x4 corner legs from height 0 to 8, under a full
     * 16x16 panel from 8 to 16. It is returned for every state, so FACING never changes the
     * outline.
     */
    private static final VoxelShape SHAPE =
            Shapes.m_83124_(
                    Block.m_49796_(0, 0, 0, 4, 8, 4), // leg1
                    Block.m_49796_(0, 0, 12, 4, 8, 16), // leg2
                    Block.m_49796_(12, 0, 12, 16, 8, 16), // leg3
                    Block.m_49796_(12, 0, 0, 16, 8, 4), // leg4
                    Block.m_49796_(0, 8, 0, 16, 16, 16)); // workshop panel

    public WorkshopCoreBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60999_()
                .m_60913_(5.0F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());

        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.SOUTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering FACING here is what lets the default and placement states carry a value for
        // it.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own entity, which holds the offering and its tier.
        return new WorkshopCoreBlockEntity(pos, state);
    }

    /** Drop the stored offering when the block is removed. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The drop runs only when the block itself is replaced, not on a mere state change such as
        // a new FACING value, and only when m_5776_ is false.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_()) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof WorkshopCoreBlockEntity wcbe) {
                // The tier is captured before takeOffering, so the helper gets the tier the
                // offering had and 0 for none.
                int oldTier = wcbe.getOfferingTier();
                var offering = wcbe.takeOffering();
                if (!offering.m_41619_()) {
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), offering);
                    // The sound is only attempted when something was actually stored and dropped.
                    WorkshopCoreBlockEntity.playSoundIfCalibrationChanged(level, pos, oldTier, 0);
                }
            }
        }
        // The block entity has already been read above, before the superclass handler runs.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof WorkshopCoreBlockEntity wcbe) {
            return handleInteraction(wcbe, level, pos, player, hand);
        }
        return InteractionResult.PASS;
    }

    /**
     * Outcomes are tried in this order: take back on an empty hand, then PASS for items no recipe
     * accepts, then PASS for a repeat of the stored item, then a swap.
     */
    public static InteractionResult handleInteraction(WorkshopCoreBlockEntity be, Level level, BlockPos pos,
                                                      Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (stack.m_41619_()) {
            // Empty hand removes the stored offering
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            int oldTier = be.getOfferingTier();
            var stored = be.takeOffering();
            if (!stored.m_41619_()) {
                // When m_36356_ returns false, the item drops at the block centre, offset by 0.5
                // on each axis.
                if (!player.m_36356_(stored)) {
                    Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stored);
                }
                WorkshopCoreBlockEntity.playSoundIfCalibrationChanged(level, pos, oldTier, 0);
                WorkshopCoreBlockEntity.sendMessageIfCalibrationChanged(player, oldTier, 0);
                return InteractionResult.CONSUME;
            }
            // An empty hand over an empty core does nothing, so other handlers may act.
            return InteractionResult.PASS;
        }

        // Find a recipe matching the item in hand
        List<WorkshopCoreOfferingRecipe> recipes = level.m_7465_()
                .m_44013_(ModRecipes.WORKSHOP_CORE_OFFERING_TYPE.get());
        // The first recipe whose ingredient accepts the held stack decides the tier. If two
        // recipes accept the same item, list order picks.
        WorkshopCoreOfferingRecipe match = recipes.stream()
                .filter(r -> r.getOffering().test(stack))
                .findFirst()
                .orElse(null);

        if (match == null) return InteractionResult.PASS;

        if (level.m_5776_()) return InteractionResult.SUCCESS;

        // Reject if same item is already stored
        if (match.getOffering().test(be.getOffering())) return InteractionResult.PASS;

        // Give the previous offering back to the player, or drop it if the inventory is full
        int oldTier = be.getOfferingTier();
        // The previous item is returned before the new one is set, so only one offering is ever
        // held.
        var previous = be.takeOffering(); // returns the old stack
        if (!previous.m_41619_() && !player.m_36356_(previous)) {
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, previous);
        }

        // Only one item is stored. With a stack of 16, one is stored and 15 stay in hand, unless
        // f_35937_ is set, in which case all 16 stay.
        ItemStack toOffer = stack.m_255036_(1);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        be.setOffering(toOffer, match.getTier());
        player.m_213846_(Component.m_237115_("message.primitive_stations.workshop_core_calibrated"));
        // This sound plays on every calibration, unlike removal, which goes through the
        // change-checking helper.
        level.m_5594_(null, pos, SoundEvents.f_11671_,
                SoundSource.BLOCKS, 1.0f, 1.2f);
        return InteractionResult.CONSUME;
    }
}
