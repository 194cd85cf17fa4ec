/*
 * Binds a player's respawn point to this block when they offer an item that a soul anchor offering
 * recipe accepts, and unbinds players when the block is removed. On the server, handleInteraction
 * stores a one-item offering and the recipe's tier per player UUID in SoulAnchorBlockEntity and
 * clears that player's drift record. It also unbinds the player from an earlier anchor, sets their
 * respawn one block above this one, and saves the anchor's coordinates and dimension under
 * SoulAnchorPos. Removal passes the UUIDs that hold offerings to clearSpawnBindings, which resets
 * respawns and removes that saved record.
 */
package com.dalvanix.primitive_stations.block;

import com.dalvanix.primitive_stations.block.entity.SoulAnchorBlockEntity;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.recipe.SoulAnchorOfferingRecipe;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

public class SoulAnchorBlock extends BaseEntityBlock {
    /**
     * The shape is a solid body 15 units tall with a one-unit rim along all four top edges, so the
     * top's middle (1 to 15 on x and z) sits one unit below the rim.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            m_49796_(0.0, 0.0, 0.0, 16.0, 15.0, 16.0),
            m_49796_(1.0, 15.0, 0.0, 16.0, 16.0, 1.0),
            m_49796_(0.0, 15.0, 0.0, 1.0, 16.0, 15.0),
            m_49796_(0.0, 15.0, 15.0, 15.0, 16.0, 16.0),
            m_49796_(15.0, 15.0, 1.0, 16.0, 16.0, 16.0)
    );

    public SoulAnchorBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283762_)
                .m_60918_(SoundType.f_56716_)
                .m_60913_(2.0f, 6.0f)
                .m_60955_()
                .m_60999_());
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SoulAnchorBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof SoulAnchorBlockEntity sabe) {
            return handleInteraction(sabe, level, pos, player, hand);
        }
        return InteractionResult.PASS;
    }

    /**
     * Returns PASS for an empty hand or an item no offering recipe accepts, SUCCESS on the client
     * once a recipe matches, and CONSUME after the server has applied the offering.
     */
    public static InteractionResult handleInteraction(SoulAnchorBlockEntity be, Level level, BlockPos pos, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()){
            return InteractionResult.PASS;
        }
        List<SoulAnchorOfferingRecipe> recipes = level.m_7465_().m_44013_(ModRecipes.SOUL_ANCHOR_OFFERING_TYPE.get());
        // The first recipe whose offering accepts the held stack wins, so when several recipes
        // accept one item, their order decides the tier.
        SoulAnchorOfferingRecipe matched = recipes.stream()
                .filter(r -> r.getOffering().test(stack))
                .findFirst()
                .orElse(null);
        if (matched == null) {
            return InteractionResult.PASS;
        }
        if (level.m_5776_()){
            return InteractionResult.SUCCESS;
        }
        // Only one item is stored: a copy set to count 1. The held stack loses one unless the
        // player's f_35937_ flag is set, so a held 16 becomes 15.
        ItemStack offering = stack.m_41777_();

        offering.m_41764_(1);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        be.setOffering(player.m_20148_(), offering);
        be.setOfferingTier(player.m_20148_(), matched.getTier());
        be.clearDrift(player.m_20148_());

        if (player instanceof ServerPlayer sp) {
            // The old respawn is read before it is overwritten below; because spawns are set one
            // block above an anchor, an earlier anchor sits one block below it.
            BlockPos oldSpawn = sp.m_8961_();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (oldSpawn != null && server != null) {
                ServerLevel oldLevel = server.m_129880_(sp.m_8963_());
                if (oldLevel != null) {
                    BlockEntity oldBe = oldLevel.m_7702_(oldSpawn.m_7495_());
                    // Without the position check, a repeat offering at this same anchor would
                    // clear the entry just written; only the position is compared.
                    if (oldBe instanceof SoulAnchorBlockEntity oldSabe && !oldBe.m_58899_().equals(pos)) {
                        oldSabe.clearOffering(player.m_20148_());
                    }
                }
            }
            sp.m_9158_(level.m_46472_(), pos.m_7494_(), 0.0f, true, false);
            sp.m_213846_(Component.m_237115_("block.minecraft.set_spawn"));
            CompoundTag anchorData = new CompoundTag();
            anchorData.m_128405_("X", pos.m_123341_());
            anchorData.m_128405_("Y", pos.m_123342_());
            anchorData.m_128405_("Z", pos.m_123343_());
            anchorData.m_128359_("Dim",level.m_46472_().m_135782_().toString());
            sp.getPersistentData().m_128365_("SoulAnchorPos", anchorData);
        }
        level.m_5594_(null, pos, SoundEvents.f_12326_, SoundSource.BLOCKS, 1.0f, 1.0f);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Bindings are cleared only on the server and only when a different block replaces this
        // one; a state change of the same block leaves them alone.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_()) {
            BlockEntity be = level.m_7702_(pos);
            Set<UUID> offeringIds = be instanceof SoulAnchorBlockEntity sabe
                    ? sabe.getOfferingUUIDs()
                    : Collections.emptySet();
            // With level and pos given, anyone whose respawn is right above this anchor is reset;
            // offering holders whose respawn is elsewhere keep it but lose their SoulAnchorPos
            // record.
            clearSpawnBindings(offeringIds, level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Resets the spawn point of every online player whose respawn position is on top of
     * {@code anchorPos} in {@code level}; when {@code level} is null, every player whose id
     * appears in {@code offeringIds} is reset instead. Players in {@code offeringIds} also
     * have their {@code SoulAnchorPos} persistent data removed and the
     * {@code SoulAnchorMsgSuppressed} flag set.
     */
    public static void clearSpawnBindings(Set<UUID> offeringIds, @Nullable Level level, @Nullable BlockPos anchorPos) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Only players online now are visited; offline players keep their respawn and their
        // persistent data.
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            boolean positionMatch = level != null && anchorPos != null
                    && level.m_46472_().equals(sp.m_8963_())
                    && anchorPos.m_7494_().equals(sp.m_8961_());
            boolean boundHere = offeringIds.contains(sp.m_20148_());

            // When a level is given, being in offeringIds alone never resets the respawn; only a
            // matching respawn position does.
            if (positionMatch || (boundHere && level == null)) {
                sp.m_9158_(Level.f_46428_, null, 0.0f, false, true);
            }
            // Players bound to this anchor lose their stored anchor data.
            if (boundHere) {
                sp.getPersistentData().m_128473_("SoulAnchorPos");
                sp.getPersistentData().m_128379_("SoulAnchorMsgSuppressed", true);
            }
        }
    }
}
