// Stand-in for Minecraft's PlayerList: the online players, joining/leaving, and respawning after death.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Keeps the online players in join order and rebuilds a player on respawn, copying state from the
 * old one before it enters the chosen level.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        player.m_9236_().m_7967_(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ((ServerLevel) player.m_9236_()).removePlayer(player);
        players.remove(player);
    }

    // Minecraft's respawn: a new player at the respawn point (else the overworld spawn); Clone, then PlayerRespawnEvent.
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        ((ServerLevel) old.m_9236_()).removePlayer(old);
        old.discard();
        BlockPos pos = old.m_8961_();
        ServerLevel spawnLevel = server.m_129880_(old.m_8963_());
        Optional<Vec3> spot = spawnLevel != null && pos != null
                ? findRespawnPosition(spawnLevel, pos, old.isRespawnForced(), keepEverything) : Optional.empty();
        ServerLevel level = spot.isPresent() ? spawnLevel : server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.name);
        player.restoreFrom(old, keepEverything);
        if (spot.isPresent()) {
            player.moveTo(spot.get().f_82479_, spot.get().f_82480_, spot.get().f_82481_, old.getRespawnAngle(), 0.0F);
            player.m_9158_(level.m_46472_(), pos, old.getRespawnAngle(), old.isRespawnForced(), false);
        } else {
            // With no usable respawn point the player stands over the top motion-blocking block at
            // 0,0 of the overworld, where the game uses the world spawn point.
            BlockPos spawn = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.f_121853_);
            player.moveTo(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        level.m_7967_(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    // A bed (Forge isBed), a charged respawn anchor (uses a charge), or for a forced point two free blocks.
    private static Optional<Vec3> findRespawnPosition(ServerLevel level, BlockPos pos, boolean forced, boolean keepEverything) {
        BlockState state = level.m_8055_(pos);
        Vec3 center = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        if (state.m_60734_() instanceof RespawnAnchorBlock) {
            // An anchor counts in any dimension here, whereas the game also requires a dimension
            // where anchors work.
            int charge = state.m_61143_(RespawnAnchorBlock.f_55833_);
            if (charge <= 0) return Optional.empty();
            if (!keepEverything) level.m_7731_(pos, state.m_61124_(RespawnAnchorBlock.f_55833_, charge - 1), 3);
            return Optional.of(center);
        }
        if (state.isBed(level, pos, null)) {
            // Forge's getRespawnPosition picks the stand-up spot by the bed's FACING; here the player stands on top.
            state.m_61143_(HorizontalDirectionalBlock.f_54117_);
            return Optional.of(center);
        }
        if (!forced || !state.m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) return Optional.empty();
        return Optional.of(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5));
    }
}
