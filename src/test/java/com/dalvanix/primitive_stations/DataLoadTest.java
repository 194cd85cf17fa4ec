/*
 * Checks, on a freshly started server, that the mod's data loaded into the recipe manager and its
 * static tables. It covers recipe counts and tiers, a bench recipe matched against item grids,
 * gated tiers and deconstruct drops. It also checks that the vanilla crafting menu's result slot
 * refuses a gated result. The grid helper builds a 3x3 crafting container with no block or player
 * behind it, and the match and tier lookups read it directly.
 */
package com.dalvanix.primitive_stations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dalvanix.primitive_stations.compat.IHasTileEntityNbt;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.init.WorkshopCoreDeconstructData;
import com.dalvanix.primitive_stations.init.WorkshopCoreGatedRecipes;
import com.dalvanix.primitive_stations.item.ModItems;
import com.dalvanix.primitive_stations.mixin.compat.CompatMixinPlugin;
import com.dalvanix.primitive_stations.recipe.CraftingBenchRecipe;
import com.dalvanix.primitive_stations.recipe.SoulAnchorOfferingRecipe;
import com.dalvanix.primitive_stations.recipe.WorkshopCoreOfferingRecipe;
import com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import org.junit.jupiter.api.Test;

class DataLoadTest extends HostTest {

    /**
     * Fills the grid's slots in row-major order, one argument per slot from slot 0, and leaves the
     * rest empty. The anonymous menu exists only because the container needs one, and its two
     * overrides return false and an empty stack.
     */
    private CraftingContainer grid(ItemStack... stacks) {
        AbstractContainerMenu menu = new AbstractContainerMenu(null, -1) {
            @Override public boolean m_6875_(Player p) { return false; }
            @Override public ItemStack m_7648_(Player p, int i) { return ItemStack.f_41583_; }
        };
        CraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        for (int i = 0; i < stacks.length; i++) grid.m_6836_(i, stacks[i]);
        return grid;
    }

    @Test
    void shippedRecipesLoadWithTheTiersTheirIdsGive() {
        RecipeManager recipes = server.m_129894_();
        List<SoulAnchorOfferingRecipe> anchors = recipes.m_44013_(ModRecipes.SOUL_ANCHOR_OFFERING_TYPE.get());
        // Four soul anchor offerings are expected. For each one, removing "soul_anchor/tier" from
        // the id text must leave its tier, so an id ending in tier2 must report tier 2.
        assertEquals(4, anchors.size());
        for (SoulAnchorOfferingRecipe r : anchors)
            assertEquals(r.m_6423_().m_135815_().replace("soul_anchor/tier", ""), String.valueOf(r.getTier()));
        Recipe<?> core = recipes.m_44043_(new ResourceLocation("primitive_stations", "workshop_core/tier3")).orElseThrow();
        assertEquals(3, ((WorkshopCoreOfferingRecipe) core).getTier());
        assertTrue(((WorkshopCoreOfferingRecipe) core).getOffering().test(new ItemStack(Items.NETHERITE_INGOT)));
        assertEquals(2, recipes.m_44013_(ModRecipes.HAMMERING_TYPE.get()).size());

        // An offering whose id ends in no tier number is tier 1.
        WorkshopCoreOfferingRecipe odd = new WorkshopCoreOfferingRecipe.Serializer().m_6729_(
                new ResourceLocation("primitive_stations", "workshop_core/iron"),
                JsonParser.parseString("{\"offering\":{\"item\":\"minecraft:iron_ingot\"}}").getAsJsonObject());
        assertEquals(1, odd.getTier());
    }

    @Test
    void benchRecipeWithATagKeyMatchesTheTagsItems() {
        CraftingBenchRecipe poles = (CraftingBenchRecipe) server.m_129894_()
                .m_44043_(new ResourceLocation("primitive_stations", "crafting_bench/tipi_poles")).orElseThrow();
        assertEquals(1, poles.getRowOffset());
        ItemStack stick = new ItemStack(Items.STICK);
        // The six stacks put a stick in each outer column of rows 0 and 1, a frame one row above
        // the recipe's row offset of 1. Sticks match it, and oak planks in the same cells do not.
        assertTrue(poles.m_5818_(grid(stick, ItemStack.f_41583_, stick.m_41777_(), stick.m_41777_(), ItemStack.f_41583_, stick.m_41777_()), level));
        ItemStack plank = new ItemStack(Items.OAK_PLANKS);
        assertFalse(poles.m_5818_(grid(plank, ItemStack.f_41583_, plank.m_41777_(), plank.m_41777_(), ItemStack.f_41583_, plank.m_41777_()), level));
    }

    @Test
    void gatedTiersAndDeconstructEntriesAreRead() {
        // Compass and bone in the first two slots need a tier 1 core, while a lone oak plank gives
        // 0.
        assertEquals(1, WorkshopCoreGatedRecipes.getRequiredTierForContainer(grid(new ItemStack(Items.COMPASS), new ItemStack(Items.BONE)), level));
        assertEquals(0, WorkshopCoreGatedRecipes.getRequiredTierForContainer(grid(new ItemStack(Items.OAK_PLANKS)), level));
        WorkshopCoreDeconstructData.Entry entry = WorkshopCoreDeconstructData.getEntryFor(new ResourceLocation("minecraft", "crafting_table"));
        assertNotNull(entry);
        // Drops are compared as count and item, in order: three planks, then one stick. Stone has
        // no entry at all, so the lookup gives null.
        assertEquals(List.of("3 minecraft:oak_planks", "1 minecraft:stick"), entry.drops().stream().map(s -> s.m_41613_() + " " + s.m_41720_()).toList());
        assertNull(WorkshopCoreDeconstructData.getEntryFor(new ResourceLocation("minecraft", "stone")));
    }

    @Test
    void slotMixinGatesTheResultSlotAndThePluginAppliesCompatMixins() {
        ServerPlayer player = player("Crafter");
        // Slot 0 of the vanilla crafting menu is the result, and slots 1 and 2 are the first grid
        // cells. Compass and bone there show the death compass as the result, yet the player
        // cannot take it and is sent the tier message first.
        CraftingMenu menu = new CraftingMenu(1, player.m_150109_(), ContainerLevelAccess.m_39289_(level, player.m_20183_()));
        player.f_36096_ = menu;
        menu.f_38839_.get(1).m_5852_(new ItemStack(Items.COMPASS));
        menu.f_38839_.get(2).m_5852_(new ItemStack(Items.BONE));
        assertEquals(ModItems.death_compass.get(), menu.f_38839_.get(0).m_7993_().m_41720_());
        assertFalse(menu.f_38839_.get(0).m_8010_(player));
        assertEquals("This recipe needs a tier 1 workshop core nearby.", player.messages.get(0).getString());

        // Besides the plugin's answer, the compartment entity class itself must implement
        // IHasTileEntityNbt.
        assertTrue(new CompatMixinPlugin().shouldApplyMixin(BlockCompartmentEntity.class.getName(), "compat.BlockCompartmentEntityMixin"));
        assertTrue(IHasTileEntityNbt.class.isAssignableFrom(BlockCompartmentEntity.class));
    }
}
