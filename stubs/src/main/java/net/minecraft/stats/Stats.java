// Stand-in for Minecraft's Stats: the item stat types the mod awards.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    /** ITEM_CRAFTED */
    public static final StatType<Item> f_12981_ = new StatType<>(new ResourceLocation("minecraft", "crafted"));
    /** ITEM_USED */
    public static final StatType<Item> f_12982_ = new StatType<>(new ResourceLocation("minecraft", "used"));

    private Stats() {}
}
