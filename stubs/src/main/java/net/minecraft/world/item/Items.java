// Stand-in for Minecraft's Items: the small vanilla item set; bootstrap() registers it (and vanilla crafting's recipe type and serializers).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds a few vanilla items, with the tools as plain items that have only durability and no tier.
 * Nothing is registered until bootstrap runs, while Minecraft registers its items when the class
 * loads.
 */
public final class Items {
    private static final Map<String, Item> ALL = new LinkedHashMap<>();

    /**
     * AIR is a plain item here, while Minecraft's is an AirItem tied to the air block.
     */
    public static final Item AIR = item("air", new Item(new Item.Properties()));
    public static final Item STICK = item("stick");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item EMERALD = item("emerald");
    public static final Item FLINT = item("flint");
    public static final Item LEATHER = item("leather");
    public static final Item STRING = item("string");
    public static final Item BONE = item("bone");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item COMPASS = item("compass");
    public static final Item ENDER_PEARL = item("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item(new Item.Properties().durability(250)));
    public static final Item STONE_PICKAXE = item("stone_pickaxe", new Item(new Item.Properties().durability(131)));
    public static final Item WOODEN_PICKAXE = item("wooden_pickaxe", new Item(new Item.Properties().durability(59)));
    public static final Item IRON_AXE = item("iron_axe", new Item(new Item.Properties().durability(250)));
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item BEDROCK = block("bedrock", Blocks.BEDROCK);
    public static final Item CRAFTING_TABLE = block("crafting_table", Blocks.f_50091_);
    private static boolean done;

    private Items() {}

    private static Item item(String name) { return item(name, new Item(new Item.Properties())); }
    private static Item block(String name, Block block) { return item(name, new BlockItem(block, new Item.Properties())); }

    private static Item item(String name, Item item) {
        ALL.put(name, item);
        return item;
    }

    /** Host: registers the items under minecraft: ids, plus minecraft:crafting and the shaped/shapeless serializers (once). */
    public static synchronized void bootstrap() {
        if (done) return;
        done = true;
        ALL.forEach((name, item) -> ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item));
        ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation("minecraft", "crafting"), RecipeType.f_44107_);
        ForgeRegistries.RECIPE_SERIALIZERS.register(new ResourceLocation("minecraft", "crafting_shaped"), RecipeSerializer.f_44076_);
        ForgeRegistries.RECIPE_SERIALIZERS.register(new ResourceLocation("minecraft", "crafting_shapeless"), RecipeSerializer.f_44077_);
    }
}
