/*
 * Creates only the tag key; which items carry the tag comes from data-pack tag files and can
 * change on reload.
 */
package com.dalvanix.primitive_stations.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class ModTags {
    /** Item tag primitive_stations:crafting_trigger. */
    public static final TagKey<Item> CRAFTING_TRIGGER = ItemTags.create(
            ResourceLocation.fromNamespaceAndPath("primitive_stations", "crafting_trigger"));
}
