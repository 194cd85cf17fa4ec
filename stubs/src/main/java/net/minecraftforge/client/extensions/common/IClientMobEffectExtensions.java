// Stand-in for Forge's IClientMobEffectExtensions: how a mob effect shows in the effect panels.
package net.minecraftforge.client.extensions.common;

import java.lang.reflect.Field;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {};

    // Host-only: the extension held in the effect's effectRenderer field, else DEFAULT.
    static IClientMobEffectExtensions of(MobEffect effect) {
        try {
            Field field = MobEffect.class.getDeclaredField("effectRenderer");
            field.setAccessible(true);
            return field.get(effect) instanceof IClientMobEffectExtensions ext ? ext : DEFAULT;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return true;
    }

    default boolean isVisibleInGui(MobEffectInstance instance) {
        return true;
    }
}
