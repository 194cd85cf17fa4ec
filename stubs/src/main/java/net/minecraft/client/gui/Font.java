// Stand-in for Minecraft's Font: no glyphs; only passed to GuiGraphics.
package net.minecraft.client.gui;

public class Font {
}
