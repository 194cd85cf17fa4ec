// Stand-in for Minecraft's Heightmap: only the height type the mod asks the level for.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
