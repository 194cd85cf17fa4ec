// Stand-in for Minecraft's Containers: drops a stack into the level as item entities.
package net.minecraft.world;

import java.util.Random;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    private static final Random RANDOM = new Random();

    /** Splits the stack into entities of 10..30 items around the block of (x, y, z); the stack ends up empty. */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        double size = 0.25, spread = 1.0 - size, half = size / 2.0;
        double px = Math.floor(x) + RANDOM.nextDouble() * spread + half;
        double py = Math.floor(y) + RANDOM.nextDouble() * spread;
        double pz = Math.floor(z) + RANDOM.nextDouble() * spread + half;
        while (!stack.m_41619_()) {
            level.m_7967_(new ItemEntity(level, px, py, pz, stack.m_41620_(RANDOM.nextInt(21) + 10)));
        }
    }
}
