// Stand-in for Carry On's CarryOnDataManager: per-player carry data, handed out and stored as copies.
package tschipp.carryon.common.carry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class CarryOnDataManager {
    private static final Map<UUID, CarryOnData> DATA = new ConcurrentHashMap<>();

    private CarryOnDataManager() {}

    public static CarryOnData getCarryData(Player player) {
        CarryOnData data = DATA.get(player.m_20148_());
        return data == null ? new CarryOnData() : data.copy();
    }

    public static void setCarryData(Player player, CarryOnData data) {
        DATA.put(player.m_20148_(), data.copy());
    }
}
