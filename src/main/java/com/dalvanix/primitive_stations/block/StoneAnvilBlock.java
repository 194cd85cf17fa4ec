/*
 * Runs a stone anvil that holds one item and turns it into a hammering recipe's result after
 * enough strikes with that recipe's tool. Every server-side right-click goes through one handler.
 * With a stored item, a matching recipe and the right tool, each click is a strike counted in
 * StoneAnvilBlockEntity; once the recipe's hit count is reached, the input is taken and the result
 * goes to the block entity to eject. Otherwise a full hand places an item and an empty hand takes
 * it back. incrementDamage moves the block through its damage stages, and the ticker drives the
 * block entity's tick.
 */
package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.block.entity.StoneAnvilBlockEntity;
import com.dalvanix.primitive_stations.init.ModBlockEntities;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.init.ModSounds;
import com.dalvanix.primitive_stations.recipe.HammeringRecipe;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.jetbrains.annotations.Nullable;

@ParametersAreNonnullByDefault
public class StoneAnvilBlock extends BaseEntityBlock {

    /**
     * Four 5×5 legs, 5 units tall, stand at the corners under a full-width top slab that runs from
     * height 5 to 12.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(1, 0, 1, 6, 5, 6),
            Block.m_49796_(10, 0, 1, 15, 5, 6),
            Block.m_49796_(1, 0, 10, 6, 5, 15),
            Block.m_49796_(10, 0, 10, 15, 5, 15),
            Block.m_49796_(0, 5, 0, 16, 12, 16)
    );

    public StoneAnvilBlock() {
        super(Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60999_()
                .m_60978_(3.5f)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
        );
    }

    /**
     * Each call moves one step: stone_anvil becomes stone_anvil_chipped, chipped becomes
     * stone_anvil_damaged, and any other block (damaged included) plays a sound and is destroyed
     * with drops. Every step puts a different block in place, so the removal handler drops the
     * anvil's contents and pending output at each step.
     */
    public static void incrementDamage(Level level, BlockPos pos, BlockState state) {
        Block currentBlock = state.m_60734_();
        if (currentBlock == ModBlocks.stone_anvil.get()) {
            level.m_7731_(pos, ModBlocks.stone_anvil_chipped.get().m_49966_(), 3);
        } else if (currentBlock == ModBlocks.stone_anvil_chipped.get()) {
            level.m_7731_(pos, ModBlocks.stone_anvil_damaged.get().m_49966_(), 3);
        } else {
            level.m_5594_(null, pos, SoundEvents.f_11668_, SoundSource.BLOCKS, 1.0f, 1.0f);
            level.m_46961_(pos, true);
        }
    }

    @SuppressWarnings("deprecation")
    @Nonnull
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @SuppressWarnings("deprecation")
    @Nonnull
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StoneAnvilBlockEntity(pos, state);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents drop only when the block itself changes; a new state of the same block keeps
        // the block entity and its items.
        if (state.m_60734_() != newState.m_60734_()) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof StoneAnvilBlockEntity anvil) {
                anvil.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
                    for (int i = 0; i < handler.getSlots(); i++) {
                        Containers.m_18992_(
                                level,
                                pos.m_123341_(),
                                pos.m_123342_(),
                                pos.m_123343_(),
                                handler.getStackInSlot(i)
                        );
                    }
                });
                // A result still waiting to pop out goes with the old block entity, so it pops now.
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_(), anvil.getPendingOutput());
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nonnull
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client returns SUCCESS at once, so all decisions about placing, striking and taking
        // items back are made on the server.
        if(level.m_5776_()) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);
        if(be instanceof StoneAnvilBlockEntity anvil){
            ItemStack heldItem = player.m_21120_(hand);

            // Slot 0 holds the input; without the capability the anvil counts as empty and no
            // recipe is looked up.
            ItemStack stored = anvil.getCapability(ForgeCapabilities.ITEM_HANDLER)
                    .map(handler -> handler.getStackInSlot(0))
                    .orElse(ItemStack.f_41583_);

            if(!stored.m_41619_()) {
                // A recipe needs the stored item, wrapped in a one-slot SimpleContainer, to match
                // and the held item to pass its tool test; the first such recipe wins.
                Optional<HammeringRecipe> recipe = level.m_7465_()
                        .m_44013_(ModRecipes.HAMMERING_TYPE.get())
                        .stream()
                        .filter(r -> r.m_5818_(new SimpleContainer(stored), level)
                                && r.getTool().test(heldItem))
                        .findFirst();

                if (recipe.isPresent()) {
                    // Each strike costs tool durability and hunger exhaustion, with amounts taken
                    // from ModConfig, and adds a use statistic.
                    heldItem.m_41622_(ModConfig.TOOL_DAMAGE_PER_STRIKE.get(), player, p -> p.m_21190_(hand));
                    player.m_36324_().m_38703_(ModConfig.EXHAUSTION_PER_STRIKE.get().floatValue());
                    player.m_36246_(Stats.f_12982_.m_12902_(heldItem.m_41720_()));

                    // The strike is counted before the comparison, so a recipe with hit count 3
                    // finishes on the third matching click: counts 1 and 2 give nothing, and count
                    // 3 meets 3.
                    anvil.incrementHit();

                    if (anvil.getHitCount() >= recipe.get().getHitCount()) {
                        // The whole count in slot 0 is extracted, not one item.
                        anvil.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> handler.extractItem(0, stored.m_41613_(), false));
                        ItemStack result = recipe.get().assemble();
                        // The result is not handed to the player; the block entity keeps it as
                        // pending output, which removal also drops if the block goes first.
                        anvil.startEject(result);
                        anvil.incrementCompletion();
                        // XP, the crafted statistic and the advancement trigger come only on the
                        // finishing strike, and the trigger only for a ServerPlayer.
                        player.m_6756_(ModConfig.XP_PER_CRAFT.get());
                        player.m_6278_(Stats.f_12981_.m_12902_(result.m_41720_()), result.m_41613_());
                        if (player instanceof ServerPlayer serverPlayer) {
                            CriteriaTriggers.f_279543_.m_280437_(serverPlayer, recipe.get().m_6423_(), List.of());
                        }
                    }
                    // Any matching strike consumes the click, so it never falls through to placing
                    // or taking back items.
                    return InteractionResult.CONSUME;
                }
            }
            anvil.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
                ItemStack storedItem = handler.getStackInSlot(0);

                // A full hand only places into an empty slot; with the slot filled and no matching
                // recipe, the click does nothing yet is still consumed.
                if (!heldItem.m_41619_()) {
                    if (storedItem.m_41619_()) {
                        // Tools and axes are never placed on the anvil
                        if (heldItem.m_204117_(Tags.Items.TOOLS) || heldItem.m_204117_(ItemTags.f_271540_))
                            return;
                        anvil.setPlacementYaw(player.m_146908_());
                        anvil.m_6596_();
                        // One item goes in as a count-1 copy and the held stack shrinks by one, so
                        // a held 10 leaves 9.
                        handler.insertItem(0, heldItem.m_255036_(1), false);
                        heldItem.m_41774_(1);
                        level.m_5594_(null, pos, ModSounds.ANVIL_ITEM.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                    }
                } else {
                    if (!storedItem.m_41619_()) {
                        // Adding to the inventory lowers the copy's count by what fits, so
                        // whatever is left (1 of 1 with a full inventory) is dropped at the player
                        // before the slot is emptied and the hit counter reset.
                        ItemStack returned = storedItem.m_41777_();
                        player.m_150109_().m_36054_(returned);
                        if (!returned.m_41619_()) {
                            player.m_36176_(returned, false);
                        }
                        handler.extractItem(0, storedItem.m_41613_(), false);
                        anvil.resetHits();
                        level.m_5594_(null, pos, ModSounds.ANVIL_ITEM.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                    }
                }
            });
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only when the requested type is the anvil's registered block entity
        // type; there is no side check here.
        return m_152132_(
                type,
                ModBlockEntities.stone_anvil_BE.get(),
                (tickLevel, tickPos, tickState, tickBe) ->
                        StoneAnvilBlockEntity.tick(tickLevel, tickPos, tickState, tickBe)
        );
    }
}
