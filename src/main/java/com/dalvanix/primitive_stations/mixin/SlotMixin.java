/*
 * Gates taking items out of slots on being near a registered workshop core of a required tier, by
 * injecting at the head of Slot.mayPickup and forcing a false result when no qualifying core is in
 * range. The tier comes first from the stack's own item tags, where the highest matching tier tag
 * wins. If the stack has no tier tag, the slot is treated as a crafting output and
 * WorkshopCoreGatedRecipes is asked for the tier of the crafting grid found in the player's open
 * menu. Off the client side, a refusal also sends the player a message naming the tier and may
 * play a sound. Proximity is answered by ModRegistries.WORKSHOP_CORE, which ship compartments also
 * register into.
 */
package com.dalvanix.primitive_stations.mixin;

import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.WorkshopCoreGatedRecipes;
import com.dalvanix.primitive_stations.registry.ModRegistries;

import java.lang.reflect.Field;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
public abstract class SlotMixin {

    /**
     * Four item tags in the primitive_stations namespace, one per workshop core tier;
     * getRequiredTier checks them from tier 4 down to tier 1.
     */
    private static final TagKey<Item> PS$NEEDS_TIER_1 =
            TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier1_workshop_core"));
    private static final TagKey<Item> PS$NEEDS_TIER_2 =
            TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier2_workshop_core"));
    private static final TagKey<Item> PS$NEEDS_TIER_3 =
            TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier3_workshop_core"));
    private static final TagKey<Item> PS$NEEDS_TIER_4 =
            TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("primitive_stations", "needs_tier4_workshop_core"));

    @SuppressWarnings("ConstantConditions")
    @Inject(method = "mayPickup(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("HEAD"),
            cancellable = true)
    private void checkStationCrafterProximity(Player player, CallbackInfoReturnable<Boolean> cir) {
        // The mixin cast exposes the target Slot, so its own stack and placement check can be
        // used.
        Slot self = (Slot) (Object) this;
        ItemStack stack = self.m_7993_();
        // An empty stack is never gated, so the original mayPickup result stands.
        if (stack.m_41619_()) return;

        // Slots that accept placed items are ordinary slots, not crafting outputs
        if (self.m_5857_(stack)) return;

        // --- Individual tagged items ---
        int required = getRequiredTier(stack);
        // A tagged item decides the outcome on its own: the recipe check below is skipped whether
        // or not a core was found.
        if (required > 0) {
            if (!hasNearbyStationCrafter(player, required)) {
                // The message and sound are sent only when the level is not client-side, while the
                // false return value is set on both sides.
                if (!player.m_9236_().m_5776_()) {
                    player.m_5661_(
                            Component.m_237110_("message.primitive_stations.no_workshop_core_item", required), false);
                    playRejectionSound(player);
                }
                cir.setReturnValue(false);
            }
            return;
        }

        // --- Output slots: check the recipe in the open menu's crafting grid ---
        CraftingContainer craftSlots = findCraftingContainer(player);
        // With no crafting grid in the open menu there is no recipe to gate, so pickup is allowed.
        if (craftSlots == null) return;

        required = WorkshopCoreGatedRecipes.getRequiredTierForContainer(craftSlots, player.m_9236_());
        // A tier of 0 means the current grid contents need no core.
        if (required == 0) return;

        if (!hasNearbyStationCrafter(player, required)) {
            if (!player.m_9236_().m_5776_()) {
                player.m_5661_(
                        Component.m_237110_("message.primitive_stations.no_workshop_core_recipe", required), false);
                playRejectionSound(player);
            }
            cir.setReturnValue(false);
        }
    }

    /**
     * Finds a CraftingContainer reachable from the player's open menu.
     * Checks slot containers directly first, then falls back to scanning the
     * fields of each non-player container via reflection.
     */
    private static CraftingContainer findCraftingContainer(Player player) {
        // Slot.container is a CraftingContainer
        for (Slot s : player.f_36096_.f_38839_) {
            // The first match in the menu's slot order wins.
            if (s.f_40218_ instanceof CraftingContainer crafting) return crafting;
        }
        // Fallback: scan each non-player Slot's container for a CraftingContainer field
        for (Slot s : player.f_36096_.f_38839_) {
            Container c = s.f_40218_;
            // Player inventories and null containers are skipped. getDeclaredFields covers only
            // fields declared on the container's own class, not inherited ones.
            if (c == null || c instanceof Inventory) continue;
            for (Field f : c.getClass().getDeclaredFields()) {
                if (CraftingContainer.class.isAssignableFrom(f.getType())) {
                    try {
                        // A failure on any field is swallowed and the scan moves on, so at worst
                        // the method returns null and pickup is allowed.
                        f.setAccessible(true);
                        Object val = f.get(c);
                        if (val instanceof CraftingContainer crafting) return crafting;
                    } catch (Exception ignored) {}
                }
            }
        }
        return null;
    }

    private int getRequiredTier(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        // The highest tier is checked first, so a stack tagged for both tier 2 and tier 4 needs 4.
        if (stack.m_204117_(PS$NEEDS_TIER_4)) return 4;
        if (stack.m_204117_(PS$NEEDS_TIER_3)) return 3;
        if (stack.m_204117_(PS$NEEDS_TIER_2)) return 2;
        if (stack.m_204117_(PS$NEEDS_TIER_1)) return 1;
        return 0;
    }

    private static void playRejectionSound(Player player) {
        // When this config option is off, the refusal is silent apart from the chat message.
        if (!ModConfig.WORKSHOP_CORE_REJECTION_SOUND.get()) return;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12209_.m_203334_(), SoundSource.MASTER, 0.5f, 0.5f);
    }

    private static boolean hasNearbyStationCrafter(Player player, int minTier) {
        // Asks the registry for any core in the player's dimension, near the player's coordinates,
        // whose tier is at least minTier; range and tier matching are left to the registry.
        return ModRegistries.WORKSHOP_CORE
                .findFirstInRangeWithMinTier(player.m_9236_().m_46472_(),
                        player.m_20185_(), player.m_20186_(), player.m_20189_(), minTier)
                .isPresent();
    }
}
