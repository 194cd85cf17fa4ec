// Stand-in for AStages' AClientHolder: the local client player's stages (one JVM: the same holder the server keeps for that player).
package com.alessandro.astages.api.holder;

import java.util.Set;

import net.minecraft.client.Minecraft;

public final class AClientHolder {
    private AClientHolder() {}

    public static AClientHolder player() {
        return new AClientHolder();
    }

    public AStageHolder getStages() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? new AStageHolder(Set.of()) : AHolder.player(mc.f_91074_).getStages();
    }
}
