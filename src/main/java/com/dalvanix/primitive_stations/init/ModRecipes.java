/*
 * Declares the mod's custom recipe types and serializers through four deferred registers, split
 * between the stone_anvil and primitive_stations namespaces. Each field pairs a RegistryObject
 * with a supplier that runs only after register has attached its DeferredRegister to the mod event
 * bus. Recipe classes and recipe lookups then reach the registered types and serializers through
 * these static fields.
 */
package com.dalvanix.primitive_stations.init;

import com.dalvanix.primitive_stations.recipe.CraftingBenchRecipe;
import com.dalvanix.primitive_stations.recipe.CreeperWardOfferingRecipe;
import com.dalvanix.primitive_stations.recipe.HammeringRecipe;
import com.dalvanix.primitive_stations.recipe.SoulAnchorOfferingRecipe;
import com.dalvanix.primitive_stations.recipe.WorkshopCoreOfferingRecipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipes {

    // ── stone_anvil namespace ─────────────────────────────────────────────
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "stone_anvil");

    /**
     * Hammering is the only entry in the stone_anvil registers. A hammering recipe JSON therefore
     * names its serializer as stone_anvil:hammering, not as primitive_stations:hammering.
     */
    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "stone_anvil");

    // ── primitive_stations namespace ──────────────────────────────────────
    public static final DeferredRegister<RecipeSerializer<?>> PS_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "primitive_stations");

    /**
     * Every type and serializer after the hammering pair goes through these two registers, so
     * their ids read like primitive_stations:crafting_bench.
     */
    public static final DeferredRegister<RecipeType<?>> PS_TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "primitive_stations");

    // ── Custom type singletons (stone_anvil) ──────────────────────────────
    public static final RegistryObject<RecipeType<HammeringRecipe>> HAMMERING_TYPE =
            TYPES.register("hammering",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath(
                            "stone_anvil", "hammering")));

    // ── Custom serializer ────────────────────────────────────────────────
    public static final RegistryObject<RecipeSerializer<HammeringRecipe>> HAMMERING_SERIALIZER =
            SERIALIZERS.register("hammering", HammeringRecipe.Serializer::new);

    // ── Custom type singletons (primitive_stations) ───────────────────────
    public static final RegistryObject<RecipeType<CraftingBenchRecipe>> CRAFTING_BENCH_TYPE =
            PS_TYPES.register("crafting_bench",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath(
                            "primitive_stations", "crafting_bench")));

    /**
     * Each serializer is registered under the same name as its type. The constructor reference
     * means a new Serializer is built when the registry fills, not when this class loads.
     */
    public static final RegistryObject<RecipeSerializer<CraftingBenchRecipe>> CRAFTING_BENCH_SERIALIZER =
            PS_SERIALIZERS.register("crafting_bench", CraftingBenchRecipe.Serializer::new);

    // ── Offering recipe types + serializers ─────────────────────────────
    public static final RegistryObject<RecipeType<SoulAnchorOfferingRecipe>> SOUL_ANCHOR_OFFERING_TYPE =
            PS_TYPES.register("soul_anchor_offering",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath(
                            "primitive_stations", "soul_anchor_offering")));

    /**
     * A recipe JSON whose type field is primitive_stations:soul_anchor_offering is decoded by this
     * serializer.
     */
    public static final RegistryObject<RecipeSerializer<SoulAnchorOfferingRecipe>> SOUL_ANCHOR_OFFERING_SERIALIZER =
            PS_SERIALIZERS.register("soul_anchor_offering", SoulAnchorOfferingRecipe.Serializer::new);

    /**
     * As with every type here, the location given to RecipeType.simple repeats the registry name,
     * so the type's id and its registered key are the same string.
     */
    public static final RegistryObject<RecipeType<CreeperWardOfferingRecipe>> CREEPER_WARD_OFFERING_TYPE =
            PS_TYPES.register("creeper_ward_offering",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath(
                            "primitive_stations", "creeper_ward_offering")));

    public static final RegistryObject<RecipeSerializer<CreeperWardOfferingRecipe>> CREEPER_WARD_OFFERING_SERIALIZER =
            PS_SERIALIZERS.register("creeper_ward_offering", CreeperWardOfferingRecipe.Serializer::new);

    /**
     * The workshop core offering follows the same pattern as the other two offering pairs: a
     * simple type plus a serializer of the same name.
     */
    public static final RegistryObject<RecipeType<WorkshopCoreOfferingRecipe>> WORKSHOP_CORE_OFFERING_TYPE =
            PS_TYPES.register("workshop_core_offering",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath(
                            "primitive_stations", "workshop_core_offering")));

    public static final RegistryObject<RecipeSerializer<WorkshopCoreOfferingRecipe>> WORKSHOP_CORE_OFFERING_SERIALIZER =
            PS_SERIALIZERS.register("workshop_core_offering", WorkshopCoreOfferingRecipe.Serializer::new);

    /**
     * Takes the mod event bus. Until these four registers are attached to it, none of the
     * suppliers above run, and the RegistryObject fields have no value to return.
     */
    public static void register(IEventBus modBus) {
        // Every register must be attached here; any register left out would leave its types or
        // serializers unregistered, and recipes naming them would fail to load.
        SERIALIZERS.register(modBus);
        TYPES.register(modBus);
        PS_SERIALIZERS.register(modBus);
        PS_TYPES.register(modBus);
    }
}
