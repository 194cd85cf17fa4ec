// Stand-in for AStages' AClientHolder: the local client player's stages (one JVM: the same holder the server keeps for that player).
package com.alessandro.astages.api.holder;

import net.minecraft.client.Minecraft;

public final class AClientHolder {
    private static final AHolder NONE = new AHolder();

    private AClientHolder() {}

    public static AHolder player() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? NONE : AHolder.player(mc.f_91074_);
    }
}
