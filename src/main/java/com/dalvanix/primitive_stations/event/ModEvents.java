/*
 * Hooks Forge game events for the primitive_stations mod and keeps short-lived per-player state in
 * static maps keyed by player UUID. Soul anchor respawns run across three events: death clears an
 * invalid vanilla spawn and sets a flag, clone copies the anchor tag and the flag to the new
 * player, and respawn finds an anchor and teleports the player near it. That anchor is either in
 * the world or inside a ship entity's stored NBT. Tipi break progress is added up from break-speed
 * events on dummy blocks, shown on the main tipi with destruction packets, and cleared by the
 * server tick once it goes stale. Crafting table clicks are sent to or away from the proximity
 * table depending on nearby workshop cores, and Tinkers station items are moved into that menu and
 * back out by onMenuRemoving.
 */
package com.dalvanix.primitive_stations.event;

import com.dalvanix.primitive_stations.block.CreeperWardBlock;
import com.dalvanix.primitive_stations.block.ModBlocks;
import com.dalvanix.primitive_stations.block.SoulAnchorBlock;
import com.dalvanix.primitive_stations.block.WorkshopCoreBlock;
import com.dalvanix.primitive_stations.block.entity.CreeperWardBlockEntity;
import com.dalvanix.primitive_stations.block.entity.SoulAnchorBlockEntity;
import com.dalvanix.primitive_stations.block.entity.WorkshopCoreBlockEntity;
import com.dalvanix.primitive_stations.compat.IHasTileEntityNbt;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.init.ModRecipes;
import com.dalvanix.primitive_stations.item.ModItems;
import com.dalvanix.primitive_stations.recipe.WorkshopCoreOfferingRecipe;
import com.dalvanix.primitive_stations.registry.BlockRangeRegistry;
import com.dalvanix.primitive_stations.registry.ModRegistries;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Registered on the Forge event bus, so Forge calls each static method marked with SubscribeEvent;
 * onMenuRemoving is not subscribed and must be called from elsewhere.
 */
@Mod.EventBusSubscriber(modid = "primitive_stations", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The five tipi maps together form one break session per player UUID: the main tipi being
     * drawn on, the dummy block being hit, the summed progress, the last stage sent, and the
     * server tick of the last break-speed event. onServerTick, clearTipiBreakOverlay and
     * onServerStopping empty them together, but tipiBreakLastTick can hold an entry alone when the
     * main tipi itself is hit.
     */
    private static final Map<UUID, BlockPos> tipiBreakTarget = new HashMap<>();
    private static final Map<UUID, BlockPos> tipiBreakDummyPos = new HashMap<>();
    private static final Map<UUID, Float> tipiBreakProgress = new HashMap<>();
    private static final Map<UUID, Integer> tipiBreakLastStage = new HashMap<>();
    private static final Map<UUID, Long> tipiBreakLastTick = new HashMap<>();

    /**
     * Gives the destruction packets a breaker id taken from the player's entity id and pushed
     * below zero, so an entity id of 41 gives -42. It cannot equal any non-negative id, and each
     * player still gets a distinct id.
     */
    private static int fakeBreakId(ServerPlayer sp) {
        return -(sp.m_19879_() + 1);
    }

    /**
     * Burn times are in ticks, so 300 is one and a half items at the furnace's usual 200 ticks per
     * item. The two checks are separate, and a stack matching either one gets 300.
     */
    @SubscribeEvent
    public static void onFurnaceFuelBurnTime(FurnaceFuelBurnTimeEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_150930_(ModItems.crafting_bench.get()) || stack.m_150930_(ModItems.shelf.get())) {
            event.setBurnTime(300);
        }
        if (stack.m_150930_(ModItems.tipi_poles.get())) {
            event.setBurnTime(300);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only server players are handled; any other entity dies unaffected.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_20194_() == null) return;
        ServerLevel spawnLevel = sp.m_20194_().m_129880_(sp.m_8963_());
        // A bed or a charged respawn anchor wins over a soul anchor, so nothing is changed here.
        if (hasValidVanillaSpawn(spawnLevel, sp.m_8961_())) return;
        if (!sp.getPersistentData().m_128441_("SoulAnchorPos")) return;
        // Clears the respawn position in the current respawn dimension without a message, so
        // vanilla does not try the invalid spawn. The flag records that the usual "not valid"
        // message was held back, and onPlayerRespawn sends it only if no anchor gets used.
        sp.m_9158_(sp.m_8963_(), null, 0.0f, false, false);
        sp.getPersistentData().m_128379_("SoulAnchorMsgSuppressed", true);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The anchor tag is copied to the new player entity explicitly, as a copy, so the clone's
        // tag does not share the old entity's tag.
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        if (oldData.m_128441_("SoulAnchorPos")) {
            newData.m_128365_("SoulAnchorPos", oldData.m_128469_("SoulAnchorPos").m_6426_());
        }

        // The flag is carried only when true; a false or missing flag leaves the new data without
        // it.
        if (oldData.m_128471_("SoulAnchorMsgSuppressed")) {
            newData.m_128379_("SoulAnchorMsgSuppressed", true);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End after the credits is skipped, so that return trip never uses an anchor.
        if (event.isEndConquered()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // The flag is read and removed at once, so it applies to exactly one respawn.
        boolean msgSuppressed = sp.getPersistentData().m_128471_("SoulAnchorMsgSuppressed");
        sp.getPersistentData().m_128473_("SoulAnchorMsgSuppressed");

        // These stay null unless an anchor holding this player's offering is found. shipNbtHolder
        // is set only when that anchor lives in a ship entity's NBT, and the end of the method
        // writes the anchor back into it.
        SoulAnchorBlockEntity sabe = null;
        ServerLevel anchorLevel = null;
        BlockPos anchorSpawnPos = null;
        IHasTileEntityNbt shipNbtHolder = null;

        // soul anchor directly below the respawn position
        BlockPos spawnPos = sp.m_8961_();
        // The anchor counts only if the block one below the respawn position is a soul anchor with
        // an offering from this player.
        if (spawnPos != null) {
            ServerLevel spawnLevel = sp.m_20194_().m_129880_(sp.m_8963_());
            if (spawnLevel != null) {
                BlockEntity be = spawnLevel.m_7702_(spawnPos.m_7495_());
                if (be instanceof SoulAnchorBlockEntity candidate && candidate.hasOffering(sp.m_20148_())) {
                    sabe = candidate;
                    anchorLevel = spawnLevel;
                    anchorSpawnPos = spawnPos;
                }
            }
        }

        // Set when the anchor tag names a ship entity that cannot be found in its dimension; the
        // player is then sent to the last recorded position instead.
        boolean shipAnchorUnloaded = false;

        // Falls back to the stored anchor tag, but only when no anchor sits under the respawn
        // position and that position is not a bed or a charged respawn anchor.
        if (sabe == null && !hasValidVanillaSpawn(sp.m_20194_().m_129880_(sp.m_8963_()), spawnPos)) {
            CompoundTag persistent = sp.getPersistentData();
            if (persistent.m_128441_("SoulAnchorPos")) {
                CompoundTag data = persistent.m_128469_("SoulAnchorPos");
                // The tag's Dim string becomes a dimension key; a dimension the server does not
                // have gives a null level and ends the fallback.
                ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_,
                        ResourceLocation.parse(data.m_128461_("Dim")));
                ServerLevel backupLevel = sp.m_20194_().m_129880_(dimKey);
                if (backupLevel != null) {
                    // A ship anchor has no block in the world. A temporary block entity is built
                    // at the ship's position and loaded from the ship's stored NBT so its
                    // offerings can be read.
                    if (data.m_128403_("ShipEntityUUID")) {
                        Entity shipEntity = backupLevel.m_8791_(data.m_128342_("ShipEntityUUID"));
                        if (shipEntity instanceof IHasTileEntityNbt holder) {
                            CompoundTag beNbt = holder.primitiveStations_getTileEntityNbt();
                            if (beNbt != null) {
                                BlockPos shipPos = shipEntity.m_20183_();
                                SoulAnchorBlockEntity tempSabe = new SoulAnchorBlockEntity(
                                        shipPos, ModBlocks.soul_anchor.get().m_49966_());
                                tempSabe.m_142466_(beNbt);
                                if (tempSabe.hasOffering(sp.m_20148_())) {
                                    sabe = tempSabe;
                                    anchorLevel = backupLevel;
                                    // As with a world anchor, the spawn point is the block above
                                    // the anchor position.
                                    anchorSpawnPos = shipPos.m_7494_();
                                    shipNbtHolder = holder;
                                }
                            }
                        } else {
                            // Reached when the entity is missing or does not hold block entity
                            // NBT.
                            shipAnchorUnloaded = true;
                        }
                    } else {
                        // World anchor: the block at the tag's X, Y and Z must still be a soul
                        // anchor with this player's offering.
                        BlockPos anchorPos = new BlockPos(data.m_128451_("X"), data.m_128451_("Y"), data.m_128451_("Z"));
                        BlockEntity be = backupLevel.m_7702_(anchorPos);
                        if (be instanceof SoulAnchorBlockEntity candidate && candidate.hasOffering(sp.m_20148_())) {
                            sabe = candidate;
                            anchorLevel = backupLevel;
                            anchorSpawnPos = anchorPos.m_7494_();
                            // Makes the block above the anchor the player's respawn position in
                            // the anchor's dimension, forced and without a message.
                            sp.m_9158_(anchorLevel.m_46472_(), anchorSpawnPos, 0.0f, true, false);
                        }
                    }
                }
            }
        }

        if (sabe == null) {
            // Ship not loaded: the player is placed near the last stored position. The search
            // range comes from the tier stored in the tag, and nothing is written back because no
            // anchor data was read.
            if (shipAnchorUnloaded) {
                CompoundTag data = sp.getPersistentData().m_128469_("SoulAnchorPos");
                ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_,
                        ResourceLocation.parse(data.m_128461_("Dim")));
                ServerLevel lastLevel = sp.m_20194_().m_129880_(dimKey);
                if (lastLevel != null) {
                    BlockPos lastPos = new BlockPos(data.m_128451_("X"), data.m_128451_("Y"), data.m_128451_("Z")).m_7494_();
                    int range = ModConfig.getAnchorRange(data.m_128451_("Tier"));
                    BlockPos candidate = null;
                    if (range > 0) {
                        int attempts = ModConfig.SOUL_ANCHOR_PLACEMENT_ATTEMPTS.get();
                        // Tries up to attempts random columns within range of lastPos on X and Z,
                        // bounds included. A column counts only if its chunk is loaded, and
                        // findSafeY then looks down from the column's surface.
                        for (int i = 0; i < attempts && candidate == null; i++) {
                            int x = lastPos.m_123341_() + lastLevel.m_213780_().m_216332_(-range, range);
                            int z = lastPos.m_123343_() + lastLevel.m_213780_().m_216332_(-range, range);
                            if (lastLevel.m_46749_(new BlockPos(x, lastPos.m_123342_(), z))) {
                                BlockPos surface = lastLevel.m_5452_(
                                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                                candidate = findSafeY(lastLevel, surface);
                            }
                        }
                    }
                    // The fallbacks run in order: random column, then the rings around the
                    // position, then the position itself even if it is unsafe.
                    if (candidate == null) candidate = findAdjacentSafe(lastLevel, lastPos);
                    if (candidate == null) candidate = lastPos;
                    sp.m_213846_(Component.m_237115_("message.primitive_stations.soul_anchor_ship_unloaded"));
                    sp.m_8999_(lastLevel, candidate.m_123341_() + 0.5, candidate.m_123342_(), candidate.m_123343_() + 0.5,
                            sp.m_146908_(), sp.m_146909_());
                    return;
                }
            }
            // No anchor was usable, so the vanilla message held back at death is sent now.
            if (msgSuppressed) {
                sp.m_213846_(Component.m_237115_("block.minecraft.spawn.not_valid"));
            }
            return;
        }

        // The range comes from the tier of this player's offering. A range of 0 means no scatter:
        // the player goes to the first safe cell beside the anchor, or stays where vanilla placed
        // them if there is none.
        int tier = sabe.getOfferingTier(sp.m_20148_());
        int range = ModConfig.getAnchorRange(tier);

        if (range == 0) {
            BlockPos safe = findAdjacentSafe(anchorLevel, anchorSpawnPos);
            if (safe != null) {
                sp.m_8999_(anchorLevel, safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5,
                        sp.m_146908_(), sp.m_146909_());
            }
            return;
        }

        // With cumulative drift, each respawn searches around the last respawn point instead of
        // the anchor. Example: anchorSpawnPos (100, 65, 200), saved drift (5, 0, -3) and range 8
        // give origin (105, 65, 197), with X drawn from 97 to 113 and Z from 189 to 205.
        boolean drift = ModConfig.SOUL_ANCHOR_CUMULATIVE_DRIFT.get();
        BlockPos savedDrift = sabe.getDriftPosition(sp.m_20148_());
        BlockPos origin = drift && savedDrift != null
                ? anchorSpawnPos.m_7918_(savedDrift.m_123341_(), savedDrift.m_123342_(), savedDrift.m_123343_())
                : anchorSpawnPos;

        int attempts = ModConfig.SOUL_ANCHOR_PLACEMENT_ATTEMPTS.get();
        BlockPos candidate = null;
        // Same search as in the unloaded-ship case: a random column in a loaded chunk, then the
        // first safe cell down from its surface. The loop stops at the first hit or after attempts
        // tries, so 0 attempts skips it entirely.
        for (int i = 0; i < attempts && candidate == null; i++) {
            int x = origin.m_123341_() + anchorLevel.m_213780_().m_216332_(-range, range);
            int z = origin.m_123343_() + anchorLevel.m_213780_().m_216332_(-range, range);
            if (anchorLevel.m_46749_(new BlockPos(x, origin.m_123342_(), z))) {
                BlockPos surface = anchorLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(x, 0, z));
                candidate = findSafeY(anchorLevel, surface);
            }
        }

        if (candidate != null) {
            if (drift) {
                // The drift is stored as an offset from anchorSpawnPos, not as an absolute
                // position. Landing at (108, 70, 195) from (100, 65, 200) stores (8, 5, -5), and
                // the next origin is rebuilt from the anchor.
                sabe.setDriftPosition(sp.m_20148_(), new BlockPos(candidate.m_121996_(anchorSpawnPos)));
            }
        } else {
            // A failed search resets the drift, so the next respawn starts from the anchor again.
            sabe.clearDrift(sp.m_20148_());
            candidate = findAdjacentSafe(anchorLevel, anchorSpawnPos);
            if (candidate == null) candidate = anchorSpawnPos;
        }

        // Adding 0.5 to X and Z centres the player in the block; yaw and pitch are kept.
        sp.m_8999_(anchorLevel, candidate.m_123341_() + 0.5, candidate.m_123342_(), candidate.m_123343_() + 0.5,
                sp.m_146908_(), sp.m_146909_());

        // The temporary block entity may have changed, for example its drift, so its save is
        // written back into the ship. Fresh keys replace matching keys in a copy of the old NBT,
        // and keys that only the old NBT has are kept.
        if (shipNbtHolder != null) {
            CompoundTag freshData = sabe.m_187482_();
            CompoundTag existing = shipNbtHolder.primitiveStations_getTileEntityNbt();
            CompoundTag merged;
            if (existing != null) {
                merged = existing.m_6426_();
                for (String key : freshData.m_128431_()) {
                    merged.m_128365_(key, freshData.m_128423_(key));
                }
            } else {
                merged = freshData;
            }
            shipNbtHolder.primitiveStations_setTileEntityNbt(merged);
        }
    }

    /**
     * Only a bed block, or a respawn anchor with a charge above zero, counts. A null level or
     * position counts as no valid spawn.
     */
    private static boolean hasValidVanillaSpawn(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof BedBlock) return true;
        if (state.m_60734_() instanceof RespawnAnchorBlock && state.m_61143_(RespawnAnchorBlock.f_55833_) > 0)
            return true;
        return false;
    }

    /**
     * Takes the spawn point above an anchor and searches rings of radius 1 to 3 around the anchor
     * block. Each ring tries the four straight-line cells first, then the rest of the square's
     * border; for r = 2 that is (2,0), (-2,0), (0,2), (0,-2) and then 12 cells such as (-2,-2) and
     * (-2,1). The first safe cell found is returned, or null after all 48 columns.
     */
    private static BlockPos findAdjacentSafe(ServerLevel level, BlockPos anchorAbove) {
        BlockPos anchor = anchorAbove.m_7495_();
        for (int r = 1; r <= 3; r++) {
            int[] cardinalDx = {r, -r, 0, 0};
            int[] cardinalDz = {0, 0, r, -r};
            for (int i = 0; i < 4; i++) {
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        anchor.m_7918_(cardinalDx[i], 0, cardinalDz[i]));
                BlockPos safe = findSafeY(level, surface);
                if (safe != null) return safe;
            }
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips cells inside the ring, then cells on the axes, which the cardinal pass
                    // already tried.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    if (dx == 0 || dz == 0) continue;
                    BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            anchor.m_7918_(dx, 0, dz));
                    BlockPos safe = findSafeY(level, surface);
                    if (safe != null) return safe;
                }
            }
        }
        return null;
    }

    /**
     * Walks down from start through 33 positions, start included, so a start at Y 70 checks 70
     * down to 38. A cell is safe when it and the cell above are air and the cell below is not;
     * null means none was found.
     */
    private static BlockPos findSafeY(ServerLevel level, BlockPos start) {
        for (int dy = 0; dy <= 32; dy++) {
            BlockPos check = start.m_6625_(dy);
            if (level.m_8055_(check).m_60795_()
                    && level.m_8055_(check.m_7494_()).m_60795_()
                    && !level.m_8055_(check.m_7495_()).m_60795_()) {
                return check;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onPlayerSetSpawn(PlayerSetSpawnEvent event) {
        // When the config allows tipi spawns the event is left alone; otherwise setting the spawn
        // on a tipi block is cancelled. A null new spawn is ignored.
        if (ModConfig.TIPI_SET_SPAWN.get()) return;
        BlockPos pos = event.getNewSpawn();
        if (pos == null) return;
        if (event.getEntity().m_9236_().m_8055_(pos).m_60713_(ModBlocks.tipi.get())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        BlockPos pos = event.getPosition().orElse(null);
        if (pos == null) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Hitting a dummy tipi block builds a per-player break session, whose cracks are shown on
        // the main tipi block found from that dummy.
        if (event.getState().m_60713_(ModBlocks.dummy_tipi.get())) {
            BlockPos mainPos = findMainTipiFromDummy(sp.m_9236_(), pos);
            // A dummy with no main tipi in the searched positions draws nothing.
            if (mainPos == null) return;

            UUID uuid = sp.m_20148_();

            // Moving to another dummy block restarts progress and stage; the target and tick maps
            // are overwritten below.
            BlockPos prevDummy = tipiBreakDummyPos.get(uuid);
            if (prevDummy != null && !prevDummy.equals(pos)) {
                tipiBreakProgress.remove(uuid);
                tipiBreakLastStage.remove(uuid);
            }

            BlockPos prevTarget = tipiBreakTarget.get(uuid);
            // If the new dummy leads to a different main tipi, the cracks on the old one are
            // cleared with stage -1.
            if (prevTarget != null && !prevTarget.equals(mainPos)) {
                broadcastDestructionPacket(sp, prevTarget, -1);
            }

            tipiBreakDummyPos.put(uuid, pos);
            tipiBreakTarget.put(uuid, mainPos);
            // The tick stamp keeps the session alive; onServerTick drops it once more than 5 ticks
            // pass without a new stamp.
            tipiBreakLastTick.put(uuid, (long) server.m_129921_());

            float hardness = event.getState().m_60800_(sp.m_9236_(), pos);
            // Each event adds newSpeed / hardness / 30 to the progress, and the stage is progress
            // times 5, capped at 4. With speed 7.5 and hardness 1 each event adds 0.25, so stages
            // 1, 2, 3 and 4 come on events 1 to 4. A hardness of 0 or less adds 1 and jumps
            // straight to stage 4.
            float progressPerTick = hardness <= 0f
                    ? 1f
                    : event.getNewSpeed() / hardness / 30f;

            float progress = tipiBreakProgress.merge(uuid, progressPerTick, Float::sum);
            int stage = Math.min((int) (progress * 5f), 4);

            Integer prevStage = tipiBreakLastStage.get(uuid);
            // A packet goes out only when the stage changes, so repeated events at the same stage
            // send nothing.
            if (prevStage == null || prevStage != stage) {
                tipiBreakLastStage.put(uuid, stage);
                broadcastDestructionPacket(sp, mainPos, stage);
            }

        } else if (event.getState().m_60713_(ModBlocks.tipi.get())) {
            // Hitting the main tipi only refreshes the stamp, which keeps an existing session from
            // expiring while that block is being broken.
            tipiBreakLastTick.put(sp.m_20148_(), (long) server.m_129921_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the end phase.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        long tick = server.m_129921_();
        // Entries stamped 5 or fewer ticks ago stay. An older entry removes the whole session and
        // clears its cracks, but the cracks are cleared only if the player is still online,
        // because the packet is sent through that player's level.
        tipiBreakLastTick.entrySet().removeIf(entry -> {
            if (tick - entry.getValue() <= 5L) return false;

            UUID uuid = entry.getKey();
            BlockPos target = tipiBreakTarget.remove(uuid);
            tipiBreakProgress.remove(uuid);
            tipiBreakLastStage.remove(uuid);
            tipiBreakDummyPos.remove(uuid);

            if (target != null) {
                ServerPlayer sp = server.m_6846_().m_11259_(uuid);
                if (sp != null) broadcastDestructionPacket(sp, target, -1);
            }
            return true;
        });
    }

    /**
     * Does the same cleanup as the expiry in onServerTick, for one player at once.
     */
    private static void clearTipiBreakOverlay(ServerPlayer sp) {
        UUID uuid = sp.m_20148_();
        tipiBreakLastTick.remove(uuid);
        tipiBreakProgress.remove(uuid);
        tipiBreakLastStage.remove(uuid);
        tipiBreakDummyPos.remove(uuid);
        BlockPos old = tipiBreakTarget.remove(uuid);
        if (old != null) broadcastDestructionPacket(sp, old, -1);
    }

    /**
     * The packet goes to every player in the breaker's level within 64 blocks of pos, checked as
     * squared distance below 4096, and that includes the breaker. It assumes the breaker is in a
     * server level.
     */
    private static void broadcastDestructionPacket(ServerPlayer breaker, BlockPos pos, int stage) {
        // Every packet from one player carries the same id, so a later stage replaces the earlier
        // one and -1 removes it.
        ClientboundBlockDestructionPacket pkt =
                new ClientboundBlockDestructionPacket(fakeBreakId(breaker), pos, stage);
        ((ServerLevel) breaker.m_9236_()).m_7654_().m_6846_().m_11314_()
                .stream()
                .filter(p -> p.m_9236_() == breaker.m_9236_() && p.m_20183_().m_123331_(pos) < 64 * 64.0)
                .forEach(p -> p.f_8906_.m_9829_(pkt));
    }

    /**
     * Looks first at the four horizontal neighbours of pos and at those neighbours one block
     * lower, then straight down 3, 4 and 5 blocks. The first tipi block found wins, so a
     * same-level neighbour is preferred.
     */
    private static BlockPos findMainTipiFromDummy(Level level, BlockPos pos) {
        for (int y = 0; y < 2; y++) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos p = pos.m_121945_(dir).m_6625_(y);
                if (level.m_8055_(p).m_60713_(ModBlocks.tipi.get())) return p;
            }
        }
        for (int y = 3; y < 6; y++) {
            BlockPos p = pos.m_6625_(y);
            if (level.m_8055_(p).m_60713_(ModBlocks.tipi.get())) return p;
        }
        return null;
    }

    /**
     * Ids compared against the clicked block's registry key; they match only when mods with these
     * namespaces register these names.
     */
    private static final ResourceLocation PROXIMITY_TABLE_ID =
            ResourceLocation.fromNamespaceAndPath("proximitycrafting", "proximity_crafting_table");

    private static final ResourceLocation TINKERS_STATION_ID =
            ResourceLocation.fromNamespaceAndPath("tconstruct", "crafting_station");

    /**
     * Runs at highest priority so the click is taken over before other handlers, and does nothing
     * unless the proximitycrafting mod is loaded.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCraftingTableUse(PlayerInteractEvent.RightClickBlock event) {
        if (!ModList.get().isLoaded("proximitycrafting")) return;

        // only process the main hand
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);

        // Each interception has its own config switch, and the Tinkers check also needs the
        // tconstruct mod loaded.
        boolean isVanilla = ModConfig.VANILLA_CRAFTING_TABLE_INTERCEPT.get()
                && state.m_60713_(Blocks.f_50091_);
        boolean isTinkers = ModConfig.TINKERS_STATION_INTERCEPT.get()
                && ModList.get().isLoaded("tconstruct")
                && TINKERS_STATION_ID.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));

        if (!isVanilla && !isTinkers) return;

        Player player = event.getEntity();
        // Allowed when any workshop core registered in this dimension has the player's position in
        // range and its tier's offering recipe turns proximity crafting on.
        boolean allowed = ModRegistries.WORKSHOP_CORE.anyInRange(
                level.m_46472_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                entry -> proximityCraftingEnabledForTier(level, entry.tier().get()));
        if (!allowed) return;

        // The event is cancelled with SUCCESS on both sides, which stops the clicked block's
        // normal use; the menu is opened only on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (!level.m_5776_()) {
            Block pcBlock = ForgeRegistries.BLOCKS.getValue(PROXIMITY_TABLE_ID);
            if (pcBlock == null) return;

            // The proximity table's use method is called with its default state but at the clicked
            // position, so its menu is tied to a block that is not a proximity table.
            // patchMenuAccess then lets the menu pass its checks near that position.
            InteractionResult result = pcBlock.m_6227_(
                    pcBlock.m_49966_(), level, pos, player, event.getHand(), event.getHitVec());
            // If the call consumed the click, the player's open container menu is treated as the
            // one it opened.
            if (result.m_19077_()) {
                AbstractContainerMenu menu = ((ServerPlayer) player).f_36096_;
                patchMenuAccess(menu, level, pos, player);
                // For a Tinkers station the session is recorded before the items move, so
                // onMenuRemoving can return them to this station when the menu closes.
                if (isTinkers) {
                    activeTinkerSessions.put(player.m_20148_(), new TinkerSession(level, pos));
                    transferTinkersToMenu(level, pos, menu);
                }
            }
        }
    }

    /**
     * The reverse case: a real proximity table with no enabled core in range is replaced by a
     * plain crafting menu tied to the same position.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProximityCraftingTableUse(PlayerInteractEvent.RightClickBlock event) {
        if (!ModList.get().isLoaded("proximitycrafting")) return;
        if (!ModConfig.PROXIMITY_CRAFTING_TABLE_INTERCEPT.get()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();

        if (!PROXIMITY_TABLE_ID.equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_()))) return;

        Player player = event.getEntity();
        boolean allowed = ModRegistries.WORKSHOP_CORE.anyInRange(
                level.m_46472_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                entry -> proximityCraftingEnabledForTier(level, entry.tier().get()));
        if (allowed) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp,
                    new SimpleMenuProvider(
                            (id, inv, p) -> new CraftingMenu(id, inv,
                                    ContainerLevelAccess.m_39289_(level, pos)),
                            Component.m_237115_("container.crafting")));
        }
    }

    private static void patchMenuAccess(AbstractContainerMenu menu, Level level, BlockPos pos, Player player) {
        // a failed validity check still passes while the player is within 8 blocks
        patchMenuAccess(menu, new ContainerLevelAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> fn) {
                T result = fn.apply(level, pos);
                // Results other than Boolean.FALSE are returned as they are.
                if (Boolean.FALSE.equals(result)) {
                    double distSq = player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                    if (distSq <= 64.0) return Optional.of((T) Boolean.TRUE);
                }
                return Optional.of(result);
            }
        });
    }

    /**
     * Walks from the menu's class up through its superclasses and replaces the first field typed
     * as ContainerLevelAccess, then stops. A field that cannot be set is skipped, and a menu with
     * no such field is left unchanged.
     */
    private static void patchMenuAccess(AbstractContainerMenu menu, ContainerLevelAccess replacement) {
        Class<?> cls = menu.getClass();
        while (cls != null && cls != Object.class) {
            for (Field f : cls.getDeclaredFields()) {
                if (ContainerLevelAccess.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        f.set(menu, replacement);
                        return;
                    } catch (Exception ignored) {}
                }
            }
            cls = cls.getSuperclass();
        }
    }

    /**
     * Reads the workshop core offering recipes, takes the first one whose tier equals the given
     * tier and returns its proximity flag; the result is false when no recipe has that tier.
     */
    private static boolean proximityCraftingEnabledForTier(Level level, int tier) {
        return level.m_7465_()
                .m_44013_(ModRecipes.WORKSHOP_CORE_OFFERING_TYPE.get())
                .stream()
                .filter(r -> r.getTier() == tier)
                .findFirst()
                .map(WorkshopCoreOfferingRecipe::isProximityCraftingEnabled)
                .orElse(false);
    }

    /**
     * Remembers which station a player's proximity menu was filled from. It is kept by UUID in
     * activeTinkerSessions until onMenuRemoving or onServerStopping ends it.
     */
    private record TinkerSession(Level level, BlockPos stationPos) {}

    private static final Map<UUID, TinkerSession> activeTinkerSessions = new HashMap<>();

    /**
     * Moves up to 9 grid items from the station into menu slots 1 to 9, with station slot i going
     * to menu slot i + 1. An item moves only if the menu has that slot; otherwise it stays in the
     * station.
     */
    private static void transferTinkersToMenu(Level level, BlockPos stationPos, AbstractContainerMenu menu) {
        BlockEntity be = level.m_7702_(stationPos);
        if (be == null) return;

        LazyOptional<IItemHandler> cap = be.getCapability(ForgeCapabilities.ITEM_HANDLER);
        if (cap.isPresent()) {
            cap.ifPresent(handler -> {
                // A handler that cannot be modified moves nothing.
                if (!(handler instanceof IItemHandlerModifiable modifiable)) return;
                int gridSlots = Math.min(9, modifiable.getSlots());
                boolean changed = false;
                for (int i = 0; i < gridSlots; i++) {
                    ItemStack stack = modifiable.getStackInSlot(i);
                    if (!stack.m_41619_() && menu.f_38839_.size() > i + 1) {
                        // The menu gets a copy and the station slot is emptied, so the items end
                        // up in one place only.
                        menu.m_38853_(i + 1).m_5852_(stack.m_41777_());
                        modifiable.setStackInSlot(i, ItemStack.f_41583_);
                        changed = true;
                    }
                }
                // The block entity is marked changed only when something moved, so it is saved
                // with the emptied grid.
                if (changed) be.m_6596_();
            });
        } else if (be instanceof Container c) {
            boolean changed = false;
            for (int i = 0; i < 9 && i < c.m_6643_(); i++) {
                ItemStack stack = c.m_8016_(i);
                if (!stack.m_41619_() && menu.f_38839_.size() > i + 1) {
                    menu.m_38853_(i + 1).m_5852_(stack);
                    changed = true;
                }
            }
            if (changed) be.m_6596_();
        }
    }

    /**
     * Reverse of transferTinkersToMenu: menu slots 1 to 9 go back to station slots 0 to 8. A menu
     * slot whose station index is past the station's size keeps its item.
     */
    private static void transferMenuToTinkers(AbstractContainerMenu menu, Level level, BlockPos stationPos) {
        BlockEntity be = level.m_7702_(stationPos);
        if (be == null) return;

        LazyOptional<IItemHandler> cap = be.getCapability(ForgeCapabilities.ITEM_HANDLER);
        if (cap.isPresent()) {
            cap.ifPresent(handler -> {
                if (!(handler instanceof IItemHandlerModifiable modifiable)) return;
                boolean changed = false;
                for (int i = 1; i <= 9 && i < menu.f_38839_.size(); i++) {
                    Slot slot = menu.m_38853_(i);
                    ItemStack stack = slot.m_7993_();
                    if (!stack.m_41619_()) {
                        int gridIdx = i - 1;
                        if (gridIdx < modifiable.getSlots()) {
                            modifiable.setStackInSlot(gridIdx, stack.m_41777_());
                            slot.m_5852_(ItemStack.f_41583_);
                            changed = true;
                        }
                    }
                }
                if (changed) be.m_6596_();
            });
        } else if (be instanceof Container c) {
            boolean changed = false;
            for (int i = 1; i <= 9 && i < menu.f_38839_.size(); i++) {
                Slot slot = menu.m_38853_(i);
                ItemStack stack = slot.m_7993_();
                if (!stack.m_41619_()) {
                    int gridIdx = i - 1;
                    if (gridIdx < c.m_6643_()) {
                        c.m_6836_(gridIdx, stack.m_41777_());
                        slot.m_5852_(ItemStack.f_41583_);
                        changed = true;
                    }
                }
            }
            if (changed) be.m_6596_();
        }
    }

    /**
     * Called from outside the event bus when a menu closes. Only a player with a recorded session
     * gets the grid returned, and the session is removed first so it is used once.
     */
    public static void onMenuRemoving(Player player, AbstractContainerMenu menu) {
        if (!(player instanceof ServerPlayer)) return;
        TinkerSession session = activeTinkerSessions.remove(player.m_20148_());
        if (session == null) return;
        transferMenuToTinkers(menu, session.level(), session.stationPos());
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only a sneaking click with a non-empty main hand is changed. For the creeper ward, shelf
        // and amphora, the block's use is allowed and the held item's use denied, so these blocks
        // still open while sneaking with an item.
        if (!event.getEntity().m_6144_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getEntity().m_21120_(InteractionHand.MAIN_HAND).m_41619_()) return;

        BlockState state = event.getLevel().m_8055_(event.getPos());
        if (state.m_60713_(ModBlocks.creeper_ward.get()) || state.m_60713_(ModBlocks.shelf.get()) || state.m_60713_(ModBlocks.amphora.get())) {
            event.setUseBlock(Event.Result.ALLOW);
            event.setUseItem(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Handles entities that carry a stored block entity whose display state is a workshop
        // core, a soul anchor or a creeper ward.
        if (!(event.getTarget() instanceof IHasTileEntityNbt nbtHolder)) return;
        BlockState displayState = nbtHolder.primitiveStations_getDisplayBlockState();
        if (displayState == null) return;
        if (!displayState.m_60713_(ModBlocks.workshop_core.get())
                && !displayState.m_60713_(ModBlocks.soul_anchor.get())
                && !displayState.m_60713_(ModBlocks.creeper_ward.get())) return;

        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        Level level = player.m_9236_();
        Entity targetEntity = event.getTarget();
        BlockPos pos = targetEntity.m_20183_();

        // A temporary block entity at the entity's block position stands in for the carried one.
        // It is loaded from the stored NBT so the block's own interaction code can run on it.
        BlockEntity tempBe;
        if (displayState.m_60713_(ModBlocks.workshop_core.get())) {
            tempBe = new WorkshopCoreBlockEntity(pos, displayState);
        } else if (displayState.m_60713_(ModBlocks.soul_anchor.get())) {
            tempBe = new SoulAnchorBlockEntity(pos, displayState);
        } else {
            tempBe = new CreeperWardBlockEntity(pos, displayState);
        }

        CompoundTag storedNbt = nbtHolder.primitiveStations_getTileEntityNbt();
        if (storedNbt != null && !storedNbt.m_128456_()) {
            tempBe.m_142466_(storedNbt);
        }

        // remember the ward's offering to detect a radius change
        ItemStack cwOldOffering = tempBe instanceof CreeperWardBlockEntity cwbe
                ? cwbe.getEffectiveOffering() : ItemStack.f_41583_;

        InteractionResult result;
        if (tempBe instanceof WorkshopCoreBlockEntity wcbe) {
            result = WorkshopCoreBlock.handleInteraction(wcbe, level, pos, player, hand);
        } else if (tempBe instanceof SoulAnchorBlockEntity sabe) {
            result = SoulAnchorBlock.handleInteraction(sabe, level, pos, player, hand);
        } else {
            result = CreeperWardBlock.handleInteraction((CreeperWardBlockEntity) tempBe, level, pos, player, hand);
        }

        // Any result other than PASS cancels the event with that result.
        if (result != InteractionResult.PASS) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }

        // On the server, after a consuming result, the changed state is saved back. The fresh save
        // is the base, and id, x, y, z and ForgeData are kept from the old NBT only when the fresh
        // save lacks them.
        if (result.m_19077_() && !level.m_5776_()) {
            CompoundTag freshData = tempBe.m_187482_();
            CompoundTag existing = nbtHolder.primitiveStations_getTileEntityNbt();
            CompoundTag merged = freshData.m_6426_();
            if (existing != null) {
                for (String meta : new String[]{"id", "x", "y", "z", "ForgeData"}) {
                    if (existing.m_128441_(meta) && !merged.m_128441_(meta)) {
                        merged.m_128365_(meta, existing.m_128423_(meta));
                    }
                }
            }
            nbtHolder.primitiveStations_setTileEntityNbt(merged);
            // The ranges are registered again so the registries see any change in range.
            nbtHolder.primitiveStations_reregisterRanges();

            if (tempBe instanceof CreeperWardBlockEntity cwbe) {
                // Radii are computed from the offering before and after, and the sound helper gets
                // both.
                int oldRadius = CreeperWardBlockEntity.computeRadius(level, cwOldOffering);
                int newRadius = CreeperWardBlockEntity.computeRadius(level, cwbe.getEffectiveOffering());
                CreeperWardBlockEntity.playSoundIfPowerChanged(level, pos, oldRadius, newRadius);
            }

            // For a soul anchor, the player's anchor tag gains the ship entity UUID and the
            // current tier; a missing tag starts empty. onPlayerRespawn uses this tier for its
            // search range when the ship is not loaded.
            if (tempBe instanceof SoulAnchorBlockEntity soulBe && player instanceof ServerPlayer sp) {
                CompoundTag anchorData = sp.getPersistentData().m_128469_("SoulAnchorPos");
                anchorData.m_128362_("ShipEntityUUID", targetEntity.m_20148_());
                anchorData.m_128405_("Tier", soulBe.getOfferingTier(sp.m_20148_()));
                sp.getPersistentData().m_128365_("SoulAnchorPos", anchorData);
            }
        }
    }

    /**
     * Static maps outlive a server instance in the same process, so every registry, session and
     * tipi map is emptied on shutdown.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ModRegistries.CREEPER_WARD.clear();
        ModRegistries.WORKSHOP_CORE.clear();
        activeTinkerSessions.clear();
        tipiBreakTarget.clear();
        tipiBreakDummyPos.clear();
        tipiBreakProgress.clear();
        tipiBreakLastStage.clear();
        tipiBreakLastTick.clear();
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Handles only server-side explosions whose source is a creeper.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getExplosion().m_253049_() instanceof Creeper)) return;

        Level level = event.getLevel();
        Vec3 creepPos = event.getExplosion().getPosition();
        ResourceKey<Level> dim = level.m_46472_();

        // The first ward in range of the explosion centre protects it: the list of blocks to
        // destroy is emptied.
        Optional<BlockRangeRegistry.Entry> matched = ModRegistries.CREEPER_WARD.findFirstInRange(
                dim, creepPos.f_82479_, creepPos.f_82480_, creepPos.f_82481_);
        if (matched.isEmpty()) return;

        event.getAffectedBlocks().clear();
        Runnable onConsume = matched.get().onConsume();
        // The ward's consume callback runs with the configured chance. With a chance of 0.25, a
        // random double in [0, 1) falls below it about one time in four; a null callback never
        // runs.
        if (onConsume != null
                && level.m_213780_().m_188500_() < ModConfig.CREEPER_WARD_CONSUMPTION_CHANCE.get()) {
            onConsume.run();
        }
    }
}
