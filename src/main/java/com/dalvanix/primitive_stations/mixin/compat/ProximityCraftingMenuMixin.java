/*
 * Calls ModEvents.onMenuRemoving with the player and the menu whenever the proximity crafting
 * menu's m_6877_ runs.
 */
package com.dalvanix.primitive_stations.mixin.compat;

import com.dalvanix.primitive_stations.event.ModEvents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu", remap = false)
public abstract class ProximityCraftingMenuMixin {

    /**
     * Injecting at HEAD runs the hook before any of m_6877_'s own code.
     */
    @Inject(method = "m_6877_", at = @At("HEAD"), remap = false)
    private void onRemovedHead(Player player, CallbackInfo ci) {
        // Casting through Object lets this mixin class pass its target menu instance as an
        // AbstractContainerMenu.
        ModEvents.onMenuRemoving(player, (AbstractContainerMenu)(Object)this);
    }
}
