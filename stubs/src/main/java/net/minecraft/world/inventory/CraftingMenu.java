// Stand-in for Minecraft's CraftingMenu: the crafting table's 3x3 grid, its result slot and the player's inventory.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Imitates the crafting table menu, but a grid change here never sends the result slot to the
 * client or records the recipe as used, unlike Minecraft.
 */
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final ContainerLevelAccess access;

    /** Slot 0 is the result, 1..9 the grid, 10..36 the main inventory, 37..45 the hotbar. */
    public CraftingMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, id);
        this.access = access;
        addSlot(new ResultSlot());
        for (int i = 0; i < 9; i++) addSlot(new Slot(craftSlots, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    @Override
    public void m_6199_(Container container) {
        if (container == craftSlots) access.m_39292_((level, pos) -> updateResult(level));
    }

    private void updateResult(Level level) {
        if (level.m_5776_()) return;
        ItemStack result = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                .map(r -> r.m_5874_(craftSlots, level.m_9598_()))
                .filter(s -> s.m_246617_(level.m_246046_()))
                .orElse(ItemStack.f_41583_);
        resultSlots.m_6836_(0, result);
    }

    @Override
    public boolean m_6875_(Player player) {
        return access.m_6721_((level, pos) -> level.m_8055_(pos).m_60713_(Blocks.f_50091_)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0)
                .orElse(true);
    }

    /** Result and grid go to the player's inventory; inventory stacks go to the first empty grid slot. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = m_38853_(index);
        ItemStack stack = slot.m_7993_();
        if (stack.m_41619_() || !slot.m_8010_(player)) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        if (index <= 9) {
            ItemStack taken = slot.m_6201_(stack.m_41613_());
            if (index == 0) slot.m_142406_(player, taken);
            if (!player.m_150109_().m_36054_(taken)) player.m_36176_(taken, false);
            return copy;
        }
        // Inventory stacks go whole, and only into an empty grid slot, while Minecraft's merges
        // them into the grid and otherwise moves them between main inventory and hotbar.
        for (int i = 0; i < 9; i++) {
            if (craftSlots.m_8020_(i).m_41619_()) {
                craftSlots.m_6836_(i, slot.m_6201_(stack.m_41613_()));
                return copy;
            }
        }
        return ItemStack.f_41583_;
    }

    /** Closing returns the grid's items to the player. */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        access.m_39292_((level, pos) -> {
            for (int i = 0; i < 9; i++) {
                ItemStack stack = craftSlots.m_8016_(i);
                if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            }
        });
    }

    /** The result slot: takes nothing placed; taking the result uses one of each grid stack and leaves remainders. */
    private class ResultSlot extends Slot {
        ResultSlot() { super(resultSlots, 0, 124, 35); }

        @Override public boolean m_5857_(ItemStack stack) { return false; }

        @Override
        public void m_142406_(Player player, ItemStack stack) {
            // No Forge crafting event fires and no crafted count is tracked here, unlike
            // Minecraft's result slot.
            Level level = player.m_9236_();
            stack.m_41720_().m_7836_(stack, level, player);
            List<ItemStack> remaining = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                    .map(r -> (List<ItemStack>) r.m_7457_(craftSlots)).orElse(List.of());
            for (int i = 0; i < 9; i++) {
                ItemStack rem = i < remaining.size() ? remaining.get(i) : ItemStack.f_41583_;
                if (!craftSlots.m_8020_(i).m_41619_()) craftSlots.m_7407_(i, 1);
                ItemStack item = craftSlots.m_8020_(i);
                if (rem.m_41619_()) continue;
                if (item.m_41619_()) craftSlots.m_6836_(i, rem);
                else if (ItemStack.m_150942_(item, rem)) { rem.m_41769_(item.m_41613_()); craftSlots.m_6836_(i, rem); }
                else if (!player.m_150109_().m_36054_(rem)) player.m_36176_(rem, false);
            }
            super.m_142406_(player, stack);
        }
    }
}
