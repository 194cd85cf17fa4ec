package com.dalvanix.primitive_stations.mixin.compat;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

/**
 * Lets a player place a Carry On block into a ship compartment by redirecting the
 * held item to a fake one matching the carried block. A ThreadLocal flag links the
 * redirect to the return injection, which clears the carried block state after the
 * compartment accepts it.
 *
 * Only redirects when the player has a Carry On block AND no regular item in hand.
 *
 * @see CompatMixinPlugin for the shouldApplyMixin / onLoad gate.
 */
@Mixin(targets = "com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.EmptyCompartmentEntity", remap = false)
public class EmptyCompartmentEntityMixin {

    private static final Logger LOGGER = LogManager.getLogger("primitive_stations/compat");

    /**
     * Per-thread tracking for whether the held item was replaced with a Carry On block
     * during the current interaction.
     */
    private static final ThreadLocal<Boolean> USED_CARRY_ON = ThreadLocal.withInitial(() -> false);

    /**
     * Redirect getItemInHand so the ship compartment accepts the Carry On carried block
     * as if the player had that block item in the held slot.
     */
    @Redirect(
        method = "m_6096_(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_21120_(Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/item/ItemStack;", ordinal = 0),
        remap = true
    )
    private ItemStack carryOnCompat_getItemInHand(Player player, InteractionHand hand) {
        // Reset on every call, so a flag left from an earlier interaction on this thread cannot
        // clear the carry.
        USED_CARRY_ON.set(false);
        ItemStack heldItem = player.m_21120_(hand);
        // A real held item always wins; the carried block is used only when the hand is empty.
        if (!heldItem.m_41619_()) return heldItem;

        // Otherwise check if we're carrying a block via Carry On
        CarryOnData carryData = CarryOnDataManager.getCarryData(player);
        if (carryData.isCarrying(CarryOnData.CarryType.BLOCK)) {
            ItemStack fakeItem = new ItemStack(carryData.getBlock().m_60734_());
            // The carried block entity data goes with it, as a block item's BlockEntityTag.
            if (carryData.getNbt().m_128441_("tile")) fakeItem.m_41784_().m_128365_("BlockEntityTag", carryData.getNbt().m_128469_("tile"));
            LOGGER.debug("[PrimitiveStations] Redirecting Carry On block into ship compartment");
            USED_CARRY_ON.set(true);
            return fakeItem;
        }
        return heldItem;
    }

    /** On return, clear the carried block state if the compartment accepted it. */
    @Inject(
        method = "m_6096_(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;",
        at = @At("RETURN"),
        remap = true
    )
    private void carryOnCompat_clearOnSuccess(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (!USED_CARRY_ON.get()) return;
        // Cleared before any early return below, so the flag never outlives the call.
        USED_CARRY_ON.set(false);

        InteractionResult result = cir.getReturnValue();
        if (result != null && result.m_19077_()) {
            // The carry data is cleared only on the server side. A client-side return leaves it
            // untouched.
            if (player.m_9236_().m_5776_()) return;
            CarryOnData carryData = CarryOnDataManager.getCarryData(player);
            if (carryData.isCarrying(CarryOnData.CarryType.BLOCK)) {
                LOGGER.debug("[PrimitiveStations] Clearing Carry On block state after ship compartment placement");
                carryData.clear();
                // Written back after clear() so the manager stores the emptied state.
                CarryOnDataManager.setCarryData(player, carryData);
            }
        }
    }
}
