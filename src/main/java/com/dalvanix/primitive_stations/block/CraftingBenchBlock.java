/*
 * Implements a table with a 3×3 grid laid out on its top face. Right-clicking the top places or
 * removes single items in slots held by CraftingBenchBlockEntity, and the slot is chosen from the
 * hit point and the block's facing. Using an item from the crafting-trigger tag instead asks the
 * block entity for the result, works out the workshop-core tier that result needs, and crafts only
 * if the core registry reports a suitable core near the player. The tier comes first from the
 * result's item tags and otherwise from the per-recipe data in WorkshopCoreGatedRecipes. All
 * inventory changes and gate checks run on the server.
 */
package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.block.entity.CraftingBenchBlockEntity;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModTags;
import com.dalvanix.primitive_stations.init.WorkshopCoreGatedRecipes;
import com.dalvanix.primitive_stations.registry.ModRegistries;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CraftingBenchBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Item tags naming the lowest core tier a crafted result needs; only requiredCoreTier reads
     * them.
     */
    private static final TagKey<Item> NEEDS_TIER_1 = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier1_workshop_core"));
    private static final TagKey<Item> NEEDS_TIER_2 = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier2_workshop_core"));
    private static final TagKey<Item> NEEDS_TIER_3 = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier3_workshop_core"));
    private static final TagKey<Item> NEEDS_TIER_4 = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier4_workshop_core"));

    /** Workshop core tier required by a crafting result's item tags, 0 if untagged. */
    private static int requiredCoreTier(ItemStack stack) {
        // Tags are checked from the highest tier down, so an item tagged for both tier 2 and tier
        // 4 needs tier 4; an empty result needs no tier.
        if (stack.m_41619_()) return 0;
        if (stack.m_204117_(NEEDS_TIER_4))  return 4;
        if (stack.m_204117_(NEEDS_TIER_3))  return 3;
        if (stack.m_204117_(NEEDS_TIER_2))  return 2;
        if (stack.m_204117_(NEEDS_TIER_1))  return 1;
        return 0;
    }

    /**
     * The four legs and the countertop are joined into one shape, so the open space under the
     * counter stays outside the outline.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
        m_49796_(1,  0,  1, 6,  6,  6),   // NW leg
        m_49796_(1,  0, 10, 6,  6, 15),   // SW leg
        m_49796_(10, 0, 10, 15, 6, 15),   // SE leg
        m_49796_(10, 0,  1, 15, 6,  6),   // NE leg
        m_49796_( 0, 6,  0, 16, 9, 16)    // countertop surface
    );

    public CraftingBenchBlock() {
        // Hardness and blast resistance are both 2.5; the non-occluding flag keeps the faces next
        // to the legs drawn.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60978_(2.5f)
                .m_60918_(SoundType.f_56736_)
                .m_60955_());
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Unlike the amphora, the bench takes the player's own facing; hitToSlot uses this facing,
        // so row 0 of the grid is the row farthest from the player who placed it.
        return m_49966_().m_61124_(FACING, ctx.m_8125_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CraftingBenchBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned, so the bench never ticks and changes only through clicks.
        return null;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
            BlockState newState, boolean isMoving) {
        // The same-block test keeps state-only changes from spilling the grid; dropContents runs
        // only when the bench is actually replaced.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof CraftingBenchBlockEntity bench) {
                bench.dropContents(level, pos);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                      Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        // Without the bench block entity there is nothing to act on, so the click passes.
        if (!(be instanceof CraftingBenchBlockEntity bench)) return InteractionResult.PASS;

        ItemStack heldItem = player.m_21120_(hand);

        // Trigger press — check the workshop core tier gate before crafting
        if (heldItem.m_204117_(ModTags.CRAFTING_TRIGGER)) {
            // All gate checks and crafting run on the server; the client only returns its success
            // result below.
            if (!level.f_46443_) {
                // The message key records where the tier came from: this key is used when the
                // result's tags set the tier, and the recipe key when the gate data sets it.
                String messageKey = "message.primitive_stations.no_workshop_core_item";
                int requiredTier = requiredCoreTier(bench.peekResult(level));
                // No tier from the result's tags — fall back to the per-recipe gate
                if (requiredTier == 0) {
                    messageKey = "message.primitive_stations.no_workshop_core_recipe";
                    // The gate is looked up from a crafting container built from the current grid,
                    // using the data that the reload listener loads.
                    requiredTier = WorkshopCoreGatedRecipes
                            .getRequiredTierForContainer(bench.makeCraftingContainer(), level);
                }
                if (requiredTier > 0) {
                    // Passes the player's dimension, the player's position (not the bench's) and
                    // the required tier to the core registry; crafting goes on only if it returns
                    // a core.
                    boolean hasCoreInRange = ModRegistries.WORKSHOP_CORE.findFirstInRangeWithMinTier(
                            level.m_46472_(),
                            player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            requiredTier).isPresent();
                    if (!hasCoreInRange) {
                        // The tier is the translation argument, so the message shows the number
                        // the player needs.
                        player.m_5661_(Component.m_237110_(messageKey, requiredTier), false);
                        // A config switch turns the rejection sound on or off, and the sound plays
                        // at the player rather than at the bench.
                        if (ModConfig.WORKSHOP_CORE_REJECTION_SOUND.get()) {
                            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                    SoundEvents.f_12209_.m_203334_(), SoundSource.MASTER, 0.5f, 0.5f);
                        }
                        // Returning here leaves both the grid and the trigger untouched when the
                        // gate fails.
                        return InteractionResult.m_19078_(false);
                    }
                }
                // Crafting happens only after the gate passes; an empty result takes the
                // failure-sound branch below.
                ItemStack result = bench.tryCraft(level);
                if (!result.m_41619_()) {
                    // If the inventory cannot take the result, it drops just above the bench top.
                    if (!player.m_36356_(result)) {
                        Containers.m_18992_(level, pos.m_123341_() + 0.5,
                                pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, result);
                    }
                    // The trigger loses one durability on each successful craft, and if it breaks,
                    // the break event is sent for the hand that held it.
                    heldItem.m_41622_(1, player, p -> p.m_21190_(hand));
                    level.m_5594_(null, pos, SoundEvents.f_12471_, SoundSource.BLOCKS, 1f, 1f);
                } else {
                    // A quieter, higher-pitched sound marks a press that produced nothing, and the
                    // trigger takes no damage.
                    level.m_5594_(null, pos, SoundEvents.f_11668_, SoundSource.BLOCKS, 0.4f, 1.5f);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Grid slot access — UP-facing surface only
        if (hit.m_82434_() != Direction.UP) return InteractionResult.PASS;
        int slot = hitToSlot(hit, pos, state.m_61143_(FACING));

        if (heldItem.m_41619_()) {
            // An empty hand takes back the whole slot, and clicks on an empty slot do nothing.
            ItemStack existing = bench.getItem(slot);
            if (!existing.m_41619_() && !level.f_46443_) {
                bench.setItem(slot, ItemStack.f_41583_);
                player.m_36356_(existing);
                level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 1f, 1f);
            }
        } else {
            // Only an empty slot accepts an item, and exactly one item is placed, so each slot
            // holds at most one; creative players keep their held stack.
            if (bench.getItem(slot).m_41619_() && !level.f_46443_) {
                ItemStack slotted = heldItem.m_41777_();
                slotted.m_41764_(1);
                bench.setItem(slot, slotted);
                if (!player.m_7500_()) heldItem.m_41774_(1);
                level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 1f);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Maps the player's hit position on the UP face to a slot index (row-major 0–8)
     * accounting for the block's current FACING direction.
     */
    private static int hitToSlot(BlockHitResult hit, BlockPos pos, Direction facing) {
        // Hit coordinates relative to the block's corner, each from 0 to 1 across the top face.
        double fx = hit.m_82450_().f_82479_ - pos.m_123341_();
        double fz = hit.m_82450_().f_82481_ - pos.m_123343_();
        // Splits each axis into thirds; the min keeps a hit exactly on the far edge in the last
        // cell, since 1.0 × 3 would give 3.
        int xi = Math.min(2, (int)(fx * 3));
        int zi = Math.min(2, (int)(fz * 3));
        int col, row;
        // Rotates the cell to match the facing: facing SOUTH, a hit at x 0.1, z 0.9 gives xi 0 and
        // zi 2, so col 2, row 0 and slot 2; facing EAST, the same hit gives col 2, row 2 and slot
        // 8.
        switch (facing) {
            case SOUTH -> { col = 2 - xi; row = 2 - zi; }
            case EAST  -> { col = zi;     row = 2 - xi; }
            case WEST  -> { col = 2 - zi; row = xi;     }
            default    -> { col = xi;     row = zi;     }
        }
        // Row-major index, so row 1, col 2 gives slot 5.
        return row * 3 + col;
    }
}
