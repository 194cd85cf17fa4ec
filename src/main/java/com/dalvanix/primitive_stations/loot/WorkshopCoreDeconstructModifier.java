/*
 * Rewrites the loot of blocks that have an entry in WorkshopCoreDeconstructData when they break
 * away from any calibrated workshop core. doApply leaves the loot unchanged unless the feature is
 * enabled, the state, block id, entry and origin are all present, and no calibrated core is within
 * the configured range. Past that point the loot is cleared, and only a player's first qualifying
 * break in a tick gets the entry's drops back. The static tick marker and UUID set are shared by
 * every instance and every level.
 */
package com.dalvanix.primitive_stations.loot;

import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.WorkshopCoreDeconstructData;
import com.dalvanix.primitive_stations.registry.ModRegistries;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Global loot modifier for blocks listed in the deconstruct data. Outside the range
 * of a calibrated workshop core, their drops are replaced by the configured
 * deconstruct drops when a player breaks them, or removed otherwise.
 */
public class WorkshopCoreDeconstructModifier extends LootModifier {

    /**
     * Holds the tick value of the last player break handled. Starting at -1 makes the first break
     * clear the set.
     */
    private static long lastTick = -1;
    /**
     * Holds the UUIDs of players who have already received drops during lastTick.
     */
    private static final Set<UUID> processedThisTick = new HashSet<>();

    /**
     * Reads only the loot conditions through codecStart and passes them to the constructor.
     */
    public static final Codec<WorkshopCoreDeconstructModifier> CODEC =
        RecordCodecBuilder.create(inst -> LootModifier.codecStart(inst).apply(inst,
            WorkshopCoreDeconstructModifier::new));

    protected WorkshopCoreDeconstructModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!ModConfig.WORKSHOP_CORE_DECONSTRUCT_ENABLED.get()) return generatedLoot;

        BlockState brokenState = context.m_78953_(LootContextParams.f_81461_);
        if (brokenState == null) return generatedLoot;

        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(brokenState.m_60734_());
        if (blockId == null) return generatedLoot;

        WorkshopCoreDeconstructData.Entry entry = WorkshopCoreDeconstructData.getEntryFor(blockId);
        if (entry == null) return generatedLoot;

        Vec3 pos = context.m_78953_(LootContextParams.f_81460_);
        if (pos == null) return generatedLoot;

        // If a core is calibrated within range, let vanilla loot drop normally
        ServerLevel level = context.m_78952_();
        // If a calibrated core lies within WORKSHOP_CORE_DECONSTRUCT_RANGE of the break origin,
        // the generated loot is kept. This check runs before any state check or per-tick
        // bookkeeping.
        if (ModRegistries.WORKSHOP_CORE.anyCalibratedWithinFixedRange(
                level.m_46472_(), pos.f_82479_, pos.f_82480_, pos.f_82481_, ModConfig.WORKSHOP_CORE_DECONSTRUCT_RANGE.get())) {
            return generatedLoot;
        }

        // When the entry names required properties, a mismatched state drops nothing. Because this
        // return comes before the per-tick set is touched, it does not use up the player's break
        // for that tick.
        if (!entry.requireState().isEmpty()) {
            if (!stateMatches(brokenState, entry.requireState())) {
                generatedLoot.clear();
                return generatedLoot;
            }
        }

        Entity entity = context.m_78953_(LootContextParams.f_81455_);
        if (entity instanceof Player player) {
            // Only the first break per player in a tick yields drops
            long currentTick = level.m_46467_();
            // Example: a player breaks two listed blocks at tick 500. The first break clears the
            // set, records the UUID and yields drops; the second finds the UUID and yields
            // nothing. At tick 501 the set is cleared again.
            if (currentTick != lastTick) {
                processedThisTick.clear();
                lastTick = currentTick;
            }
            if (!processedThisTick.add(player.m_20148_())) {
                generatedLoot.clear();
                return generatedLoot;
            }
            // The generated loot is discarded entirely and replaced, in order, by the entry's drop
            // list.
            generatedLoot.clear();
            for (ItemStack drop : entry.drops()) {
                generatedLoot.add(drop.m_41777_());
            }
            player.m_213846_(Component.m_237115_("message.primitive_stations.deconstructed"));
        } else {
            // No player attribution: drop nothing
            generatedLoot.clear();
        }

        return generatedLoot;
    }

    /**
     * Each required key must name a property of the state whose value, as text, equals the
     * required value ignoring case. A missing property or a different value fails the whole match.
     * For example, {age=7} matches a state with age 7 but not one with age 3. An empty map
     * matches, though doApply only calls this with a non-empty one.
     */
    private static boolean stateMatches(BlockState state, Map<String, String> required) {
        for (var req : required.entrySet()) {
            boolean found = false;
            for (var prop : state.m_61148_().keySet()) {
                if (prop.m_61708_().equals(req.getKey())) {
                    found = state.m_61143_(prop).toString().equalsIgnoreCase(req.getValue());
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
