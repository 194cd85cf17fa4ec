// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and the stack carried on the cursor.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    @Nullable public MenuType<?> m_6772_() { return menuType; }

    protected Slot addSlot(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    public void m_6199_(Container container) {}

    /** Closing the menu hands the carried stack back to the player (or drops it). */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            ItemStack stack = carried;
            carried = ItemStack.f_41583_;
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    public ItemStack getCarried() { return carried; }
    /** Host: a left click picking a slot's whole stack up onto the empty cursor, or putting the carried stack into an empty slot. False when refused or nothing moved. */
    public boolean clickSlot(int index, Player player) {
        Slot slot = m_38853_(index);
        ItemStack stack = slot.m_7993_();
        if (stack.m_41619_() && !carried.m_41619_() && slot.m_5857_(carried)) {
            slot.m_5852_(carried);
            carried = ItemStack.f_41583_;
            return true;
        }
        if (stack.m_41619_() || !carried.m_41619_() || !slot.m_8010_(player)) return false;
        ItemStack taken = slot.m_6201_(stack.m_41613_());
        carried = taken;
        slot.m_142406_(player, taken);
        return true;
    }
}
