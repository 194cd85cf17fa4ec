// Stand-in for Proximity Crafting's screen for its menu.
package dev.maeiro.proximitycrafting.client.screen;

import dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ProximityCraftingScreen extends AbstractContainerScreen<ProximityCraftingMenu> {
    public ProximityCraftingScreen(ProximityCraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
