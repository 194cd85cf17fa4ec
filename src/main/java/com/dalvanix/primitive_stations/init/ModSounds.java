/*
 * Registers two sound events in the primitive_stations namespace, each built by a supplier once
 * SOUND_EVENTS is attached to an event bus.
 */
package com.dalvanix.primitive_stations.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "primitive_stations");

    /**
     * Each supplier hands SoundEvent.m_262824_ the same namespace and path as its registry name,
     * for example primitive_stations:hammer_strike.
     */
    public static final RegistryObject<SoundEvent> HAMMER_STRIKE =
            SOUND_EVENTS.register("hammer_strike", () ->
                    SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(
                            "primitive_stations", "hammer_strike")));

    public static final RegistryObject<SoundEvent> ANVIL_ITEM =
            SOUND_EVENTS.register("anvil_item", () ->
                    SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(
                            "primitive_stations", "anvil_item")));
}
