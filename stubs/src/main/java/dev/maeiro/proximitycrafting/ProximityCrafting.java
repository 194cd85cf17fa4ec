// Stand-in for Proximity Crafting's content: its table block and menu type (host-only bootstrap() registers them).
package dev.maeiro.proximitycrafting;

import dev.maeiro.proximitycrafting.block.ProximityCraftingTableBlock;
import dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public final class ProximityCrafting {
    public static final String MOD_ID = "proximitycrafting";
    public static final Block TABLE = new ProximityCraftingTableBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5f));
    public static final MenuType<ProximityCraftingMenu> MENU = new MenuType<>();

    private ProximityCrafting() {}

    /** Host-only: registers the table (block and item) and the menu type; call before the mod's registry events. */
    public static void bootstrap() {
        ResourceLocation id = new ResourceLocation(MOD_ID, "proximity_crafting_table");
        if (ForgeRegistries.BLOCKS.containsKey(id)) return;
        ForgeRegistries.BLOCKS.register(id, TABLE);
        ForgeRegistries.ITEMS.register(id, new BlockItem(TABLE, new Item.Properties()));
        ForgeRegistries.MENU_TYPES.register(id, MENU);
    }
}
