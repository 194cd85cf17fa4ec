// Stand-in for Minecraft's ServerPlayer: respawn point, last death, connection, teleport, and the host's player actions.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Unit;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private float respawnAngle;
    private boolean respawnForced;
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();
    private int containerCounter;
    private BlockPos miningPos;
    private float miningProgress;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    // Forge fires PlayerSetSpawnEvent first; a canceled event keeps the old respawn point.
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerSetSpawnEvent(this, pos))) return;
        if (pos != null) {
            boolean same = pos.equals(respawnPosition) && dimension.equals(respawnDimension);
            if (sendMessage && !same) m_213846_(Component.m_237115_("block.minecraft.set_spawn"));
            respawnPosition = pos;
            respawnDimension = dimension;
            respawnAngle = angle;
            respawnForced = forced;
        } else {
            respawnPosition = null;
            respawnDimension = Level.f_46428_;
            respawnAngle = 0.0F;
            respawnForced = false;
        }
    }

    // Lying down in a bed: its FACING is read (for the game's range and obstruction checks, not modelled), the
    // respawn point set there with the set-spawn message, then the player lies down (as at night).
    @Override
    public Either<BedSleepingProblem, Unit> m_7720_(BlockPos pos) {
        m_9236_().m_8055_(pos).m_61143_(HorizontalDirectionalBlock.f_54117_);
        m_9158_(m_9236_().m_46472_(), pos, m_146908_(), false, true);
        return super.m_7720_(pos);
    }

    public Optional<GlobalPos> m_219759_() {
        return lastDeathLocation;
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            ((ServerLevel) m_9236_()).removePlayer(this);
            level.addPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    // Copies what survives a respawn (Minecraft's restoreFrom) and fires Forge's PlayerEvent.Clone.
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            for (int i = 0; i < old.m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, old.m_150109_().m_8020_(i).m_41777_());
            totalExperience = old.totalExperience;
        }
        setCreative(old.m_7500_());
        lastDeathLocation = old.lastDeathLocation;
        f_8906_ = old.f_8906_;
        setId(old.m_19879_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old));
    }

    // Death: LivingDeathEvent, items dropped, last death location kept, then the server respawns the player.
    @Override
    public boolean die() {
        if (!super.die()) return false;
        m_150109_().dropAll();
        lastDeathLocation = Optional.of(GlobalPos.m_122643_(m_9236_().m_46472_(), m_20183_()));
        server.m_6846_().respawn(this, false);
        return true;
    }

    // Right click on a block, as Minecraft's ServerPlayerGameMode.useItemOn with Forge's RightClickBlock event.
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        Level level = m_9236_();
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        boolean handsFull = !m_21205_().m_41619_() || !m_21120_(InteractionHand.OFF_HAND).m_41619_();
        boolean bypass = m_6144_() && handsFull;
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !bypass) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, this, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (event.getUseItem() == Event.Result.ALLOW || !stack.m_41619_() && event.getUseItem() != Event.Result.DENY) {
            int count = stack.m_41613_();
            InteractionResult result = stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
            if (m_7500_()) stack.m_41764_(count);
            return result;
        }
        return InteractionResult.PASS;
    }

    // Use of the held item in the air, as ServerPlayerGameMode.useItem.
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        ItemStack out = holder.m_19095_();
        if (out != stack) setItemInHand(hand, out);
        if (m_7500_() && !out.m_41619_()) out.m_41764_(count);
        if (out.m_41619_()) setItemInHand(hand, ItemStack.f_41583_);
        return holder.m_19089_();
    }

    // Breaking a block: playerWillDestroy, the block replaced by air, then its drops unless creative.
    public boolean breakBlock(BlockPos pos) {
        Level level = m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        BlockEntity blockEntity = level.m_7702_(pos);
        state.m_60734_().m_5707_(level, pos, state, this);
        boolean removed = level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (removed && !m_7500_()) Block.m_49881_(state, level, pos, blockEntity, this, m_21205_().m_41777_());
        return removed;
    }

    // Host: one tick of mining the block at pos, as ServerPlayerGameMode: the progress grows by getDigSpeed (Forge's
    // BreakSpeed) / hardness / 30 and the block is broken at 1; mining another block starts over. Returns whether it was.
    public boolean mine(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        if (!pos.equals(miningPos)) miningProgress = 0;
        miningPos = pos;
        float hardness = state.m_60800_(m_9236_(), pos);
        miningProgress += hardness <= 0 ? 1 : getDigSpeed(state, pos) / hardness / 30;
        if (miningProgress < 1) return false;
        miningPos = null;
        breakBlock(pos);
        return true;
    }

    // Right click on an entity: Forge's EntityInteract event, then the entity's own interact.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.m_6096_(this, hand);
    }
}
