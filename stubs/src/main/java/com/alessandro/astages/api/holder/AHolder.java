// Stand-in for AStages' AHolder: the server-side stages of one player (host-only grant/revoke).
package com.alessandro.astages.api.holder;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class AHolder {
    private static final Map<UUID, AHolder> PLAYERS = new ConcurrentHashMap<>();

    private final Set<String> stages = new LinkedHashSet<>();

    public static AHolder player(Player player) {
        return PLAYERS.computeIfAbsent(player.m_20148_(), id -> new AHolder());
    }

    public synchronized AStageHolder getStages() {
        return new AStageHolder(Set.copyOf(stages));
    }

    public synchronized void grant(String stage) {
        stages.add(stage);
    }

    public synchronized void revoke(String stage) {
        stages.remove(stage);
    }
}
