// Stand-in for Proximity Crafting's menu: a crafting-table menu (result, 3x3 grid, inventory) under its own menu type.
package dev.maeiro.proximitycrafting.menu;

import dev.maeiro.proximitycrafting.ProximityCrafting;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MenuType;

public class ProximityCraftingMenu extends CraftingMenu {
    private final ContainerLevelAccess access;

    public ProximityCraftingMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(id, inventory, access);
        this.access = access;
    }

    @Override
    public MenuType<?> m_6772_() {
        return ProximityCrafting.MENU;
    }

    /** Valid while the player stays within 8 blocks of a proximity crafting table. */
    @Override
    public boolean m_6875_(Player player) {
        return access.m_6721_((level, pos) -> level.m_8055_(pos).m_60713_(ProximityCrafting.TABLE)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0)
                .orElse(true);
    }

    /** Closing hands the grid back to the player. */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
    }
}
