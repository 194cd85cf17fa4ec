// Stand-in for Minecraft's RenderType: a named render type, optionally bound to a texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110470_(ResourceLocation texture) {
        return new RenderType("textured", texture);
    }

    public static RenderType m_110504_() {
        return new RenderType("lines", null);
    }

    public static RenderType m_269166_() {
        return new RenderType("quads", null);
    }
}
