/*
 * Registers the mod's items under the "primitive_stations" namespace through one Forge
 * DeferredRegister. Most entries wrap a block from ModBlocks in a BlockItem so that block can be
 * held and placed. The death compass uses its own item class, and two entries are plain items with
 * no block behind them.
 */
package com.dalvanix.primitive_stations.item;

import com.dalvanix.primitive_stations.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    /**
     * Every register call below adds to this one register, and each id becomes
     * "primitive_stations:<name>".
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "primitive_stations");

    /**
     * The supplier runs only when Forge fires item registration, so ModBlocks.stone_anvil.get() is
     * read then and not while this class loads; the block must already be registered by that
     * point.
     */
    public static final RegistryObject<Item> stone_anvil = ITEMS.register("stone_anvil",
        () -> new BlockItem(ModBlocks.stone_anvil.get(), new Item.Properties()));

    public static final RegistryObject<Item> stone_anvil_chipped = ITEMS.register("stone_anvil_chipped",
        () -> new BlockItem(ModBlocks.stone_anvil_chipped.get(), new Item.Properties()));

    public static final RegistryObject<Item> stone_anvil_damaged = ITEMS.register("stone_anvil_damaged",
        () -> new BlockItem(ModBlocks.stone_anvil_damaged.get(), new Item.Properties()));

    public static final RegistryObject<Item> crafting_bench = ITEMS.register("crafting_bench",
        () -> new BlockItem(ModBlocks.crafting_bench.get(), new Item.Properties()));

    /**
     * A constructor reference works here because DeathCompassItem has a no-argument constructor
     * that sets its own properties, including a stack size of 1.
     */
    public static final RegistryObject<Item> death_compass = ITEMS.register("death_compass",
        DeathCompassItem::new);

    public static final RegistryObject<Item> soul_anchor = ITEMS.register("soul_anchor",
        () -> new BlockItem(ModBlocks.soul_anchor.get(), new Item.Properties()));
    public static final RegistryObject<Item> creeper_ward = ITEMS.register("creeper_ward",
        () -> new BlockItem(ModBlocks.creeper_ward.get(), new Item.Properties()));
    public static final RegistryObject<Item> amphora = ITEMS.register("amphora",
        () -> new BlockItem(ModBlocks.amphora.get(), new Item.Properties()));
    public static final RegistryObject<Item> shelf = ITEMS.register("shelf",
        () -> new BlockItem(ModBlocks.shelf.get(), new Item.Properties()));
    public static final RegistryObject<Item> tipi = ITEMS.register("tipi",
        () -> new BlockItem(ModBlocks.tipi.get(), new Item.Properties()));
    /**
     * Plain Item with default properties and no block, so it cannot be placed in the world.
     */
    public static final RegistryObject<Item> tipi_poles = ITEMS.register("tipi_poles",
        () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> hide_wrap = ITEMS.register("hide_wrap",
        () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> workshop_core = ITEMS.register("workshop_core",
        () -> new BlockItem(ModBlocks.workshop_core.get(), new Item.Properties()));
}
