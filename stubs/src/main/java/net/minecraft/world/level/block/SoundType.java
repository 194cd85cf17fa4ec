// Stand-in for Minecraft's SoundType: the sound groups the mod's blocks name (no sound is played from them).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType();
    public static final SoundType f_56742_ = new SoundType();
    public static final SoundType f_56743_ = new SoundType();
    public static final SoundType f_56745_ = new SoundType();
    public static final SoundType f_56716_ = new SoundType();
    public static final SoundType f_154669_ = new SoundType();
    public static final SoundType f_271215_ = new SoundType();
}
