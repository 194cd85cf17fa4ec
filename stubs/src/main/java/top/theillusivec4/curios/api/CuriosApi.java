// Stand-in for Curios' CuriosApi: each player has curio slots by slot type (host-only equip puts an item in one).
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    /** Players have a curios inventory; other entities have none. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return LazyOptional.empty();
        Inventory inventory = inventoryOf(entity);
        return LazyOptional.of(() -> inventory);
    }

    /** Host-only: the curio inventory of a player, created on first use. */
    public static synchronized Inventory inventoryOf(LivingEntity entity) {
        return INVENTORIES.computeIfAbsent(entity, e -> new Inventory());
    }

    /** Host-only: curio slots by slot type ("ring", "necklace", ...). */
    public static final class Inventory implements ICuriosItemHandler {
        public final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

        /** Puts the stack into the next slot of the given type. */
        public void equip(String slotType, ItemStack stack) {
            slots.computeIfAbsent(slotType, k -> new ArrayList<>()).add(stack);
        }

        @Override
        public boolean isEquipped(Predicate<ItemStack> filter) {
            return slots.values().stream().flatMap(List::stream).anyMatch(s -> !s.m_41619_() && filter.test(s));
        }
    }
}
