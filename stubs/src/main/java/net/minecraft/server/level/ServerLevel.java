// Stand-in for Minecraft's ServerLevel: the server side Level of one dimension, with its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    // Host: the players in this level (ticked by the server, not by the level).
    public final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server);
    }

    // Host: a player enters or leaves this level.
    public void addPlayer(ServerPlayer player) {
        if (player.m_9236_() != this) player.setLevel(this);
        if (!players.contains(player)) players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    // A player goes to the players list (players are ticked by the server).
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addPlayer(player);
            return true;
        }
        return super.m_7967_(entity);
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) return p;
        }
        for (Entity e : entities) {
            if (e.m_20148_().equals(uuid) && !e.m_213877_()) return e;
        }
        return null;
    }
}
