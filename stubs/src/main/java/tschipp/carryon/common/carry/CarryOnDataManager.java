// Stand-in for Carry On's CarryOnDataManager: per-player carry data (kept with the player), handed out and stored as copies.
package tschipp.carryon.common.carry;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class CarryOnDataManager {
    private static final Map<Player, CarryOnData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private CarryOnDataManager() {}

    public static CarryOnData getCarryData(Player player) {
        CarryOnData data = DATA.get(player);
        return data == null ? new CarryOnData() : data.copy();
    }

    public static void setCarryData(Player player, CarryOnData data) {
        DATA.put(player, data.copy());
    }
}
