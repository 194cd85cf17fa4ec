// Stand-in for Minecraft's ItemDisplayContext: how an item is being rendered.
package net.minecraft.world.item;

public enum ItemDisplayContext { NONE, GUI, FIXED }
