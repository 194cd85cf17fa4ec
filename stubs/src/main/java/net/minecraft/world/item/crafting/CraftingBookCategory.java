// Stand-in for Minecraft's CraftingBookCategory: a crafting recipe's recipe-book tab ("category" in JSON).
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory { BUILDING, REDSTONE, EQUIPMENT, MISC }
