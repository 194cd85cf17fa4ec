// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

/**
 * Only hsvToRgb is provided; Minecraft's Mth holds many more math helpers.
 */
public final class Mth {
    private Mth() {}

    /** hsvToRgb(hue, saturation, value) as a 0xRRGGBB int */
    public static int m_14169_(float hue, float saturation, float value) {
        int h = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) h;
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        switch (h) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            case 5 -> { r = value; g = p; b = q; }
            default -> throw new RuntimeException("Something went wrong when converting from HSV to RGB. Input was " + hue + ", " + saturation + ", " + value);
        }
        return clamp((int) (r * 255.0F)) << 16 | clamp((int) (g * 255.0F)) << 8 | clamp((int) (b * 255.0F));
    }

    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }
}
