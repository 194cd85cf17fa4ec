// Stand-in for Mojang's RenderSystem: no GPU; remembers the shader textures bound per unit.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];

    private RenderSystem() {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    // Host-only: the texture last bound to a unit.
    public static ResourceLocation shaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }
}
