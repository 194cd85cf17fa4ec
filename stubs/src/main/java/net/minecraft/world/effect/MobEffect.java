// Stand-in for Minecraft's MobEffect, with Forge's private client-extension field effectRenderer (set by reflection).
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private Object effectRenderer;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }
}
