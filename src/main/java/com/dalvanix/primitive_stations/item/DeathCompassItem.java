package com.dalvanix.primitive_stations.item;

import com.dalvanix.primitive_stations.init.ModConfig;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Death Compass — points to where the player last died.
 *
 * Usage: sneak + right-click while in the Overworld. Picks a random offset
 * within the configured range around the death location and stores it as the
 * compass target.
 *
 * The item has a limited number of uses. Using it with no uses left plays a
 * break sound and consumes the compass.
 */
public class DeathCompassItem extends Item {

    /**
     * NBT keys on the stack's tag. Renaming any of them orphans the data already stored on
     * existing compasses.
     */
    static final String TAG_HAS_TARGET = "HasTarget";
    static final String TAG_TARGET_X   = "TargetX";
    static final String TAG_TARGET_Z   = "TargetZ";
    static final String TAG_USES       = "UsesRemaining";

    private static final Random RNG = new Random();

    public DeathCompassItem() {
        super(new Properties().m_41487_(1)); // stack size 1
    }

    // -----------------------------------------------------------------------
    // Display
    // -----------------------------------------------------------------------

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Sneak + right-click to attune to last death location."));
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // show durability bar when compass has been used at least once
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TAG_USES)) return false;
        // The bar appears once the stored uses drop below the configured maximum. A raised config
        // maximum therefore also shows it on untouched compasses.
        int max     = ModConfig.DEATH_COMPASS_MAX_RESETS.get();
        int current = stack.m_41783_().m_128451_(TAG_USES);
        return current < max; // bar visible once any use has been spent
    }

    @Override
    public int m_142158_(ItemStack stack) {
        int max = ModConfig.DEATH_COMPASS_MAX_RESETS.get();
        // Guards the division below when the config allows zero (or negative) uses.
        if (max <= 0) return 0;
        // A stack with no stored uses counts as full, matching the default used on first use.
        int cur = stack.m_41782_() && stack.m_41783_().m_128441_(TAG_USES) ? stack.m_41783_().m_128451_(TAG_USES) : max;
        // Example: max 5, 2 left gives round(13 * 2 / 5) = round(5.2) = 5.
        return Math.round(13.0f * cur / max);  // 13 = max bar width in vanilla
    }

    @Override
    public int m_142159_(ItemStack stack) {
        int max = ModConfig.DEATH_COMPASS_MAX_RESETS.get();
        // With no uses configured, the bar is solid red.
        if (max <= 0) return 0xFF0000;
        int cur = stack.m_41782_() && stack.m_41783_().m_128441_(TAG_USES) ? stack.m_41783_().m_128451_(TAG_USES) : max;
        // Hue runs from 1/3 when full down to 0 when empty. Example: 3 of 6 left gives 0.5 / 3 ≈
        // 0.167.
        return Mth.m_14169_(cur / (float) max / 3.0f, 1.0f, 1.0f); // hue green→red
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        // New stacks start untargeted with the full configured number of uses.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_HAS_TARGET, false);
        tag.m_128405_(TAG_USES, ModConfig.DEATH_COMPASS_MAX_RESETS.get());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // A disabled compass behaves exactly like a non-sneaking click.
        if (!ModConfig.DEATH_COMPASS_ENABLED.get()) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Only works when sneaking
        if (!player.m_6144_()) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Client-side: report success, the server does the work
        if (level.f_46443_) {
            // The client never touches the tag; the server's changes reach the client with the
            // stack.
            return InteractionResultHolder.m_19090_(stack);
        }

        ServerPlayer sp = (ServerPlayer) player;
        Optional<GlobalPos> death = sp.m_219759_();

        // A death in any dimension other than Level.f_46428_ counts as no location. Uses are not
        // spent.
        if (death.isEmpty() || !death.get().m_122640_().equals(Level.f_46428_)) {
            player.m_213846_(Component.m_237113_("No death location found."));
            return InteractionResultHolder.m_19100_(stack);
        }

        // Random offset within the configured range
        int maxOffset = ModConfig.DEATH_COMPASS_OFFSET_RANGE.get();
        // nextInt(2m + 1) - m spans -m..m. Example: m = 10 gives nextInt(21) in 0..20, so -10..10.
        // A range of 0 or less targets the exact spot. X and Z are drawn independently, and Y is
        // not stored.
        int tx = death.get().m_122646_().m_123341_() + (maxOffset > 0 ? RNG.nextInt(maxOffset * 2 + 1) - maxOffset : 0);
        int tz = death.get().m_122646_().m_123343_() + (maxOffset > 0 ? RNG.nextInt(maxOffset * 2 + 1) - maxOffset : 0);

        CompoundTag tag = stack.m_41784_();
        // Initialize uses if this is a fresh compass that never got m_7836_ called
        int usesRemaining = tag.m_128441_(TAG_USES) ? tag.m_128451_(TAG_USES)
                : ModConfig.DEATH_COMPASS_MAX_RESETS.get();

        // An exhausted compass keeps its old target and is consumed instead. With stack size 1,
        // shrinking by one removes it. Configuring 0 uses makes the first use consume it.
        if (usesRemaining <= 0) {
            level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12018_,
                SoundSource.PLAYERS, 1.0f, 1.0f);
            stack.m_41774_(1);
            return InteractionResultHolder.m_19090_(stack);
        }

        tag.m_128379_(TAG_HAS_TARGET, true);
        tag.m_128405_(TAG_TARGET_X, tx);
        tag.m_128405_(TAG_TARGET_Z, tz);
        // With N configured uses, N attunements succeed and the next use breaks the compass.
        tag.m_128405_(TAG_USES, usesRemaining - 1);

        level.m_5594_(null, player.m_20183_(),
            SoundEvents.f_12107_,
            SoundSource.PLAYERS, 1.0f, 1.0f);

        return InteractionResultHolder.m_19090_(stack);
    }

    // -----------------------------------------------------------------------
    // Static helpers for reading the stored target
    // -----------------------------------------------------------------------

    public static boolean hasTarget(ItemStack stack) {
        // False for untagged stacks, so callers should check this first.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TAG_HAS_TARGET);
    }

    public static int getTargetX(ItemStack stack) {
        // 0 is also a real coordinate, so read this only after hasTarget returns true.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_TARGET_X) : 0;
    }

    public static int getTargetZ(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_TARGET_Z) : 0;
    }
}
