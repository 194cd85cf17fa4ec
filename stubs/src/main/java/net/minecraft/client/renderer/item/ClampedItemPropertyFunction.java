// Stand-in for Minecraft's ClampedItemPropertyFunction: an item model property, clamped to [0, 1].
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    float m_142187_(ItemStack stack, Level level, LivingEntity entity, int seed);

    // Host-only: the clamped value, as the model override lookup reads it.
    default float call(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return Math.max(0f, Math.min(1f, m_142187_(stack, level, entity, seed)));
    }
}
