// Stand-in for Minecraft's ItemTags (with Forge's create helper).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Defines one tag; Minecraft's ItemTags defines many more.
 */
public final class ItemTags {
    /** minecraft:tools */
    public static final TagKey<Item> f_271540_ = create(new ResourceLocation("minecraft", "tools"));

    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation location) {
        return TagKey.m_203882_(Registries.f_256913_, location);
    }
}
