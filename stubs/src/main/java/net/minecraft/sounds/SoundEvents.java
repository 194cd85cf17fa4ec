// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11668_ = of("block.anvil.land");
    public static final SoundEvent f_11671_ = of("block.anvil.use");
    public static final SoundEvent f_11736_ = of("block.beacon.activate");
    public static final SoundEvent f_11737_ = of("block.beacon.ambient");
    public static final SoundEvent f_11738_ = of("block.beacon.deactivate");
    public static final SoundEvent f_12013_ = of("entity.item_frame.add_item");
    public static final SoundEvent f_12016_ = of("entity.item_frame.remove_item");
    public static final SoundEvent f_12018_ = of("entity.item.break");
    public static final SoundEvent f_12107_ = of("item.lodestone_compass.lock");
    public static final Holder.Reference<SoundEvent> f_12209_ = new Holder.Reference<>(of("block.note_block.bass"));
    public static final SoundEvent f_12326_ = of("block.respawn_anchor.set_spawn");
    public static final SoundEvent f_12471_ = of("ui.stonecutter.take_result");

    private SoundEvents() {}

    /**
     * Builds an unregistered event, while Minecraft registers each vanilla sound.
     */
    private static SoundEvent of(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
