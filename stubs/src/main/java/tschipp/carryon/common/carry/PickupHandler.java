// Stand-in for Carry On's PickupHandler: an empty-handed player picks up an entity or a block (with its block entity data).
package tschipp.carryon.common.carry;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PickupHandler {
    private PickupHandler() {}

    private static boolean canCarry(ServerPlayer player, CarryOnData carry) {
        return !carry.isCarrying() && player.m_21120_(InteractionHand.MAIN_HAND).m_41619_();
    }

    /** The callback may refuse the pickup; on success the entity leaves the world and is carried. */
    public static boolean tryPickupEntity(ServerPlayer player, Entity entity, Function<Entity, Boolean> pickupCallback) {
        CarryOnData carry = CarryOnDataManager.getCarryData(player);
        if (!canCarry(player, carry) || entity instanceof Player || entity.m_213877_()) return false;
        if (pickupCallback != null && !Boolean.TRUE.equals(pickupCallback.apply(entity))) return false;
        carry.setEntity(entity);
        entity.discard();
        CarryOnDataManager.setCarryData(player, carry);
        return true;
    }

    /** Host entry for a block pickup: the block entity is taken out first, so nothing spills when the block goes. */
    public static boolean tryPickUpBlock(ServerPlayer player, BlockPos pos, Level level) {
        CarryOnData carry = CarryOnDataManager.getCarryData(player);
        BlockState state = level.m_8055_(pos);
        if (!canCarry(player, carry) || state.m_60795_()) return false;
        BlockEntity blockEntity = level.m_7702_(pos);
        carry.setBlock(state, blockEntity);
        level.removeBlockEntity(pos);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        CarryOnDataManager.setCarryData(player, carry);
        return true;
    }
}
