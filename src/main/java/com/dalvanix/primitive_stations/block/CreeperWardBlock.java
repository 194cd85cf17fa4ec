/*
 * Block that keeps offering items in slot 0 of its CreeperWardBlockEntity inventory and derives a
 * ward radius from them through CreeperWardBlockEntity.computeRadius. Right-clicking with an empty
 * main hand takes items out. Right-clicking with an item that matches any creeper-ward offering
 * recipe puts it in. Both paths compare the radius before and after the change, and
 * sendMessageIfPowerChanged reports the difference to the player. Only the client side gets a
 * ticker, and when the block is replaced by a different block the server drops the stored stack.
 */
package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.recipe.CreeperWardOfferingRecipe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public class CreeperWardBlock extends BaseEntityBlock {

    /**
     * Union of a 16x15x16 base and four one-pixel-high strips on the top edge (north x 1–16, west
     * z 0–15, south x 0–15, east z 1–16). Together the strips form a closed rim around a 14x14
     * recess at x and z 1–15.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            m_49796_(0.0, 0.0, 0.0, 16.0, 15.0, 16.0),
            m_49796_(1.0, 15.0, 0.0, 16.0, 16.0, 1.0),
            m_49796_(0.0, 15.0, 0.0, 1.0, 16.0, 15.0),
            m_49796_(0.0, 15.0, 15.0, 15.0, 16.0, 16.0),
            m_49796_(15.0, 15.0, 1.0, 16.0, 16.0, 16.0)
    );

    public CreeperWardBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283762_)
                .m_60918_(SoundType.f_154669_)
                .m_60913_(2f, 6f)
                .m_60955_()
                .m_60999_()
        );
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
        return new CreeperWardBlockEntity(pos, state);
    }

    /**
     * Server levels get no ticker, so clientTick is the only per-tick logic this block wires up.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.m_5776_()) {
            return m_152132_(type, ModBlockEntities.creeper_ward_BE.get(),
                    (tickLevel, tickPos, tickState, tickBe) ->
                            CreeperWardBlockEntity.clientTick(tickLevel, tickPos, tickState, tickBe));
        } else {
            return null;
        }
    }

    /**
     * The drop runs only when the block becomes a different block and only on the server, so a
     * state change of this same block keeps the stock. The slot is emptied after dropping, which
     * keeps anything later reading the inventory from seeing the items again.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_()) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof CreeperWardBlockEntity cwbe) {
                ItemStack stock = cwbe.getInventory().getStackInSlot(0);
                if (!stock.m_41619_()) {
                    // The drop uses the block's integer corner coordinates, not its centre.
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stock);
                    cwbe.getInventory().setStackInSlot(0, ItemStack.f_41583_);
                    level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1f, 1f);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof CreeperWardBlockEntity cwbe) {
            return handleInteraction(cwbe, level, pos, player, hand);
        }
        return InteractionResult.PASS;
    }

    /**
     * Shared entry point, kept public and static so it can be called with a block entity directly.
     * Off-hand clicks always pass, so one click never triggers both hands.
     */
    public static InteractionResult handleInteraction(CreeperWardBlockEntity be, Level level,
                                                       BlockPos pos, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack held = player.m_21120_(hand);

        // Empty hand means take. The client returns SUCCESS at once and leaves the inventory
        // change to the server.
        if (held.m_41619_()) {
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            ItemStack stored = be.getInventory().getStackInSlot(0);
            if (!stored.m_41619_()) {
                // The old radius is computed from a single-item copy of the stored stack, read
                // before the stack is shrunk below.
                int oldRadius = CreeperWardBlockEntity.computeRadius(level, stored.m_255036_(1));
                int amount = player.m_6144_() ? stored.m_41613_() : 1;
                // The player receives a copy before the stored stack is shrunk, because shrinking
                // mutates that stack. Example: 10 stored while sneaking gives amount 10; the
                // player gets 10, stored drops to 0, and the slot is reset to the empty stack.
                player.m_36356_(stored.m_255036_(amount));
                stored.m_41774_(amount);
                be.getInventory().setStackInSlot(0, stored.m_41619_() ? ItemStack.f_41583_ : stored);
                int newRadius = CreeperWardBlockEntity.computeRadius(level, be.getEffectiveOffering());
                CreeperWardBlockEntity.sendMessageIfPowerChanged(player, oldRadius, newRadius);
                level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 1f, 1f);
                return InteractionResult.CONSUME;
            }
            // Empty hand with nothing stored passes, so other interactions can still run.
            return InteractionResult.PASS;
        }

        // Held items that match no offering recipe pass before any side check, so client and
        // server agree that the click is not used.
        List<CreeperWardOfferingRecipe> recipes = level.m_7465_().m_44013_(
                ModRecipes.CREEPER_WARD_OFFERING_TYPE.get());
        if (recipes.stream().noneMatch(r -> r.getOffering().test(held))) return InteractionResult.PASS;

        if (level.m_5776_()) return InteractionResult.SUCCESS;

        // The old radius is taken before inserting, so the comparison reflects exactly this
        // insertion.
        int oldRadius = CreeperWardBlockEntity.computeRadius(level, be.getEffectiveOffering());
        int toInsert = player.m_6144_() ? held.m_41613_() : 1;
        // The stack is inserted for real, not simulated. Whatever the slot refuses comes back as
        // the remainder. Example: holding 16 while sneaking, with room for 10, leaves a remainder
        // of 6, so inserted is 10.
        ItemStack remainder = ItemHandlerHelper.insertItem(be.getInventory(), held.m_255036_(toInsert), false);
        int inserted = toInsert - remainder.m_41613_();
        if (inserted > 0) {
            // The held stack loses only what was actually inserted, and loses nothing when the
            // player's f_35937_ ability flag is set.
            if (!player.m_150110_().f_35937_) held.m_41774_(inserted);
            int newRadius = CreeperWardBlockEntity.computeRadius(level, be.getEffectiveOffering());
            CreeperWardBlockEntity.sendMessageIfPowerChanged(player, oldRadius, newRadius);
            level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 1f);
            return InteractionResult.CONSUME;
        }
        // Nothing fitted, for example a full slot, so the click passes.
        return InteractionResult.PASS;
    }
}
