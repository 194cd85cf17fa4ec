/*
 * Registers the codec for the Workshop Core deconstruct global loot modifier under the
 * primitive_stations namespace through a DeferredRegister. The entry only takes effect once
 * register attaches that register to the mod event bus.
 */
package com.dalvanix.primitive_stations.init;

import com.dalvanix.primitive_stations.loot.WorkshopCoreDeconstructModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModLootModifiers {

    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> REGISTER =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "primitive_stations");

    /**
     * The path workshop_core_deconstruct combined with the namespace forms the serializer id that
     * loot modifier data must name to use this codec.
     */
    public static final RegistryObject<Codec<WorkshopCoreDeconstructModifier>> WORKSHOP_CORE_DECONSTRUCT =
            REGISTER.register("workshop_core_deconstruct", () -> WorkshopCoreDeconstructModifier.CODEC);

    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
