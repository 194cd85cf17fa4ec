package com.dalvanix.primitive_stations.compat;

import com.alessandro.astages.api.constant.AStageType;
import com.alessandro.astages.api.holder.AClientHolder;
import com.alessandro.astages.api.holder.AHolder;
import com.alessandro.astages.api.util.AStagesUtils;

import net.minecraft.server.level.ServerPlayer;

/**
 * Isolated AStages bridge.
 *
 * <p>The AStages API is referenced only by this class's method <em>bodies</em>. This class is
 * reached only behind a {@link net.minecraftforge.fml.ModList} "astages" presence check, so when
 * AStages is absent the API types never load.
 */
final class AStagesCompat {
    private AStagesCompat() {}

    /**
     * Server-side stage check. Callers must confirm AStages is loaded before calling, so that this
     * class and the AStages API never load without it.
     */
    static boolean serverHasStage(ServerPlayer player, String stage) {
        return AStagesUtils.hasStage(AHolder.player(player), AStageType.PLAYER, stage);
    }

    /**
     * Reads the local client player's stages, so it takes no player argument and cannot check
     * anyone else.
     */
    static boolean clientHasStage(String stage) {
        return AStagesUtils.hasStage(
                AClientHolder.player().getStages(), AStageType.PLAYER, stage);
    }
}
