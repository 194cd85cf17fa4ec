// Stand-in for Minecraft's Level: block states per position (absent = air), block entities with onLoad/onRemove
// and ticking, entities, sounds (recorded), game time, explosions, and syncing to a client copy.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final int MIN_Y = -64, MAX_Y = 320;

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    @Nullable
    private final MinecraftServer server;
    private final RandomSource random = RandomSource.m_216327_();
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private long gameTime;

    // Host: what the level recorded or holds, readable by tests.
    public final List<Entity> entities = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    // Host: the client copy a server level sends block updates to (single player), if any.
    @Nullable
    public Level client;
    // Host: recipes for a level without a server (a client level).
    @Nullable
    public RecipeManager recipes;

    public record PlayedSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
                              SoundSource source, float volume, float pitch) {}

    public Level(ResourceKey<Level> dimension, boolean clientSide, @Nullable MinecraftServer server) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.server = server;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Nullable
    public MinecraftServer m_7654_() {
        return server;
    }

    public RecipeManager m_7465_() {
        return server != null ? server.m_129894_() : recipes;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.f_243945_;
    }

    public FeatureFlagSet m_246046_() {
        return FeatureFlagSet.ALL;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public long m_46467_() {
        return gameTime;
    }

    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    // ---- Blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    // Flags as Minecraft's: 2 sends the change to clients, 64 marks a move.
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Unlike Minecraft's setBlock, there is no build-height check, flag 1 wakes no neighbours
        // and the new state's onPlace never runs; only flags 2 and 64 are read.
        BlockPos p = pos.m_7949_();
        BlockState old = m_8055_(p);
        if (old == state) return false;
        if (state.m_60795_()) states.remove(p); else states.put(p, state);
        if (!f_46443_) {
            old.m_60734_().m_6810_(old, this, p, state, (flags & 64) != 0);
        } else if (old.m_60734_() != state.m_60734_()) {
            removeBlockEntity(p);
        }
        if (m_8055_(p) == state && state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(p);
            if (be == null) {
                be = entityBlock.m_142194_(p, state);
                if (be != null) addBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if ((flags & 2) != 0 && !f_46443_) m_7260_(p, old, state, flags);
        return true;
    }

    // Host: puts a block entity (e.g. loaded from NBT) in the level, replacing any there, and calls onLoad.
    public void addBlockEntity(BlockEntity be) {
        BlockPos p = be.m_58899_().m_7949_();
        BlockEntity previous = blockEntities.put(p, be);
        if (previous != null && previous != be) previous.m_7651_();
        be.setLevel(this);
        be.m_6339_();
        be.onLoad();
    }

    // Host: removes the block entity at pos (its setRemoved runs).
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_7949_());
        if (be != null) be.m_7651_();
    }

    // Host: every block entity in the level.
    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        // Minecraft's destroyBlock also plays the break particles and sound and sends a
        // block-destroy game event, which this stub does not.
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49881_(state, this, pos, m_7702_(pos), null, ItemStack.f_41583_);
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // Sends the block (and its block entity's update packet) to the client copy, as the server's chunk sync does.
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (client == null) return;
        BlockPos p = pos.m_7949_();
        BlockState state = m_8055_(p);
        if (client.m_8055_(p) != state) client.m_7731_(p, state, flags & ~2);
        BlockEntity be = m_7702_(p);
        BlockEntity clientBe = client.m_7702_(p);
        if (be != null && clientBe != null) {
            Packet<?> packet = be.m_58483_();
            if (packet instanceof ClientboundBlockEntityDataPacket data) clientBe.onDataPacket(null, data);
        }
    }

    // Host: links a client copy (single player) and sends it every block, as a chunk load does: each block
    // entity gets the server one's update tag through handleUpdateTag.
    public void linkClient(Level copy) {
        client = copy;
        copy.recipes = m_7465_();
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
            copy.m_7731_(e.getKey(), e.getValue(), 0);
            BlockEntity be = m_7702_(e.getKey()), copyBe = copy.m_7702_(e.getKey());
            if (be != null && copyBe != null) copyBe.handleUpdateTag(be.m_5995_());
        }
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored: the result is one above the highest stored block in the
        // column, so blocks at y 5 and 70 give 71 and an empty column gives MIN_Y, whereas
        // Minecraft's heightmaps skip blocks their type does not count.
        int x = pos.m_123341_(), z = pos.m_123343_();
        int top = MIN_Y;
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() + 1 > top) top = p.m_123342_() + 1;
        }
        return new BlockPos(x, top, z);
    }

    // ---- Sounds (recorded) ----

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Recorded only: nothing is sent to players, whereas Minecraft's server level broadcasts
        // the sound to nearby players other than the one passed.
        sounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    // Plays only on a client level, as in Minecraft.
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        if (f_46443_) sounds.add(new PlayedSound(null, x, y, z, sound, source, volume, pitch));
    }

    // ---- Entities ----

    public boolean m_7967_(Entity entity) {
        // Always true, with no EntityJoinLevelEvent posted; Minecraft's server level refuses an
        // entity whose UUID is already loaded, and Forge lets that event cancel the add.
        if (entity.m_9236_() != this) entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    // ---- Explosions ----

    // Host: explodes: collects the blocks the blast breaks, fires ExplosionEvent.Detonate, then drops and removes
    // each block left in the list through its onBlockExploded.
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        // No ExplosionEvent.Start is posted and no entity is hurt or pushed; each stored block
        // gets one distance test instead of Minecraft's rays.
        Explosion explosion = new Explosion(source, x, y, z);
        if (f_46443_) return explosion;
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
            BlockPos p = e.getKey();
            double dx = p.m_123341_() + 0.5 - x, dy = p.m_123342_() + 0.5 - y, dz = p.m_123343_() + 0.5 - z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist > radius) continue;
            float resistance = e.getValue().m_60734_().getExplosionResistance(e.getValue(), this, p, explosion);
            if (radius * (1.0 - dist / radius) * 1.3 - (resistance + 0.3) * 0.3 > 0) explosion.m_46081_().add(p);
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion));
        for (BlockPos p : new ArrayList<>(explosion.m_46081_())) {
            BlockState state = m_8055_(p);
            if (state.m_60795_()) continue;
            Block.m_49881_(state, this, p, m_7702_(p), source, ItemStack.f_41583_);
            state.onBlockExploded(this, p, explosion);
        }
        return explosion;
    }

    // ---- Ticking ----

    // Host: one game tick: block entity tickers (from each block's getTicker), entities, then game time.
    public void tick() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || m_7702_(be.m_58899_()) != be) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock entityBlock) tickOne(entityBlock, state, be);
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_()) e.tick();
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) {
                entities.remove(e);
                MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
            }
        }
        gameTime++;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }
}
