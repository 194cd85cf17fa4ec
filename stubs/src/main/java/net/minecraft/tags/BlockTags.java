// Stand-in for Minecraft's BlockTags: the tool tags the mod's data generator fills.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Defines four block tags; Minecraft's real BlockTags defines many more.
 */
public final class BlockTags {
    public static final TagKey<Block> f_144280_ = create("mineable/axe");
    public static final TagKey<Block> f_144282_ = create("mineable/pickaxe");
    public static final TagKey<Block> f_144283_ = create("mineable/shovel");
    public static final TagKey<Block> f_144286_ = create("needs_stone_tool");

    private BlockTags() {}

    private static TagKey<Block> create(String path) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", path));
    }
}
