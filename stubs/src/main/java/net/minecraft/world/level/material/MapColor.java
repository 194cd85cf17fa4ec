// Stand-in for Minecraft's MapColor: the map colours the mod's blocks name.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283762_ = new MapColor();
    public static final MapColor f_283798_ = new MapColor();
    public static final MapColor f_283825_ = new MapColor();
    public static final MapColor f_283906_ = new MapColor();
    public static final MapColor f_283947_ = new MapColor();
}
