// Stand-in for Minecraft's InventoryMenu: the player's own menu with its 2x2 crafting grid and result slot.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Imitates the player's menu, but armor slots take any item, shift-click moves nothing, and
 * closing leaves the result slot filled, unlike Minecraft.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player owner;

    /** Slot 0 is the result, 1..4 the grid, 5..8 armor, 9..35 the main inventory, 36..44 the hotbar, 45 the offhand. */
    public InventoryMenu(Inventory inventory, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
            @Override public void m_142406_(Player player, ItemStack stack) { takeResult(player, stack); super.m_142406_(player, stack); }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public void m_6199_(Container container) {
        Level level = owner.m_9236_();
        if (container != craftSlots || level == null || level.m_5776_()) return;
        resultSlots.m_6836_(0, level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                .map(r -> r.m_5874_(craftSlots, level.m_9598_())).orElse(ItemStack.f_41583_));
    }

    /** Taking the result uses one of each grid stack; remainders go back into the grid. */
    private void takeResult(Player player, ItemStack stack) {
        Level level = player.m_9236_();
        stack.m_41720_().m_7836_(stack, level, player);
        List<ItemStack> remaining = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                .map(r -> (List<ItemStack>) r.m_7457_(craftSlots)).orElse(List.of());
        for (int i = 0; i < 4; i++) {
            if (!craftSlots.m_8020_(i).m_41619_()) craftSlots.m_7407_(i, 1);
            ItemStack rem = i < remaining.size() ? remaining.get(i) : ItemStack.f_41583_;
            // A remainder is kept only when its grid slot has emptied and is otherwise lost, while
            // Minecraft merges it into the grid or gives it to the player.
            if (!rem.m_41619_() && craftSlots.m_8020_(i).m_41619_()) craftSlots.m_6836_(i, rem);
        }
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /** Closing returns the grid's items to the player. */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < 4; i++) {
            ItemStack stack = craftSlots.m_8016_(i);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
