// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar), 4 armor, 1 offhand; Minecraft's add rules.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    // Adds as much of the stack as fits (the stack shrinks); true if any went in. Creative players swallow the rest.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(addResource(stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (stack.m_41613_() == before && player.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = hasSpaceFor(getSelected(), stack) ? selected : hasSpaceFor(offhand.get(0), stack) ? 40 : -1;
        for (int i = 0; slot == -1 && i < items.size(); i++) if (hasSpaceFor(items.get(i), stack)) slot = i;
        if (slot == -1) slot = getFreeSlot();
        if (slot == -1) return stack.m_41613_();
        ItemStack dest = m_8020_(slot);
        int room = Math.min(stack.m_41741_(), 64) - (dest.m_41619_() ? 0 : dest.m_41613_());
        int moved = Math.min(stack.m_41613_(), room);
        if (moved <= 0) return stack.m_41613_();
        if (dest.m_41619_()) m_6836_(slot, stack.m_255036_(moved));
        else dest.m_41769_(moved);
        return stack.m_41613_() - moved;
    }

    private static boolean hasSpaceFor(ItemStack dest, ItemStack stack) {
        return !dest.m_41619_() && ItemStack.m_150942_(dest, stack) && dest.m_41613_() < Math.min(dest.m_41741_(), 64);
    }

    // Drops every stack as an item entity (death without keepInventory).
    public void dropAll() {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (!stack.m_41619_()) {
                player.m_36176_(stack, true);
                m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    private List<ItemStack> listFor(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int m_6643_() {
        return 41;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // A slot of 41 or more throws here, while Minecraft's getItem gives the empty stack.
        return listFor(slot).get(indexIn(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // A slot of 41 or more throws here, while Minecraft's setItem does nothing.
        listFor(slot).set(indexIn(slot), stack);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        return stack.m_41619_() || amount <= 0 ? ItemStack.f_41583_ : stack.m_41620_(amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    /**
     * Does nothing, while Minecraft's setChanged counts changes.
     */
    @Override
    public void m_6596_() {
    }
}
