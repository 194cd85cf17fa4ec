// Stand-in for Proximity Crafting's table block: using it opens the proximity crafting menu.
package dev.maeiro.proximitycrafting.block;

import dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ProximityCraftingTableBlock extends CraftingTableBlock {
    public ProximityCraftingTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return new SimpleMenuProvider((id, inventory, p) -> new ProximityCraftingMenu(id, inventory, ContainerLevelAccess.m_39289_(level, pos)),
                Component.m_237115_("container.proximitycrafting.proximity_crafting_table"));
    }
}
