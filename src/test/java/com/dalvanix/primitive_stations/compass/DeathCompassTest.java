/*
 * Tests the death compass on the test server. dieAt teleports and kills a player to record a death
 * spot, and craftCompass raises a workshop core to the tier the recipe needs and crafts the
 * compass in a crafting menu. sneakUse uses the held item and returns its tag. A sneak use after
 * an overworld death writes a target near that spot and spends one of three uses, and the
 * durability bar follows the uses left. The last test reads the client angle property to see where
 * the needle points.
 */
package com.dalvanix.primitive_stations.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import host.Launcher;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DeathCompassTest extends HostTest {

    @AfterEach
    void restoreConfig() {
        ModConfig.SPEC.resetToDefaults();
    }

    /** Moves the player to (x, 64, z) in the given level and kills it; returns the respawned player. */
    private ServerPlayer dieAt(ServerPlayer player, ServerLevel where, double x, double z) {
        // The player is moved into the given level at height 64 before dying, so the death is
        // recorded at (x, 64, z) in that level.
        player.m_8999_(where, x, 64, z, 0f, 0f);
        player.die();
        // The player who died is replaced, so the respawned one is found by name among the
        // server's players.
        return server.m_6846_().m_11314_().stream().filter(p -> p.name.equals(player.name)).findFirst().orElseThrow();
    }

    /**
     * The player calibrates a workshop core with iron (the compass recipe is gated at tier 1), then crafts a death
     * compass from a compass and a bone at a crafting table and holds it.
     */
    private ItemStack craftCompass(ServerPlayer player) {
        BlockPos core = new BlockPos(2, 64, 0), table = new BlockPos(2, 64, 2);
        place(player, ModItems.workshop_core.get(), core);
        holding(player, Items.IRON_INGOT, 1);
        click(player, core, Direction.UP, 0.5, 1.0, 0.5);
        level.m_7731_(table, Blocks.f_50091_.m_49966_(), 3);
        // Compass in inventory slot 0 and bone in slot 1.
        player.m_150109_().m_6836_(0, new ItemStack(Items.COMPASS));
        player.m_150109_().m_6836_(1, new ItemStack(Items.BONE));
        CraftingMenu menu = new CraftingMenu(1, player.m_150109_(), ContainerLevelAccess.m_39289_(level, table));
        player.f_36096_ = menu;
        // In a crafting menu, slots 37 and 38 are the first two hotbar slots and slot 0 is the
        // result; after these calls the crafted compass is expected in hotbar slot 0.
        menu.m_7648_(player, 37);
        menu.m_7648_(player, 38);
        menu.m_7648_(player, 0);
        player.closeContainer();
        // Selecting hotbar slot 0 makes the compass the main-hand stack returned.
        player.m_150109_().selected = 0;
        return player.m_21205_();
    }

    private CompoundTag sneakUse(ServerPlayer player) {
        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        // A null tag means the use wrote nothing, which the tests take as no use spent.
        return player.m_21205_().m_41783_();
    }

    private long played(SoundEvent sound) {
        // Counts matching sounds played in the server level during this test.
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void aCraftedCompassSneakUsedAfterDeathTargetsNearTheDeathSpot() {
        ServerPlayer player = dieAt(player("Wanderer"), level, 5.5, -6.5);
        ItemStack compass = craftCompass(player);
        assertTrue(compass.m_150930_(ModItems.death_compass.get()));
        // A fresh compass has no target and 3 uses, and shows no bar while at full uses.
        assertFalse(compass.m_41783_().m_128471_("HasTarget"));
        assertEquals(3, compass.m_41783_().m_128451_("UsesRemaining"));
        assertFalse(compass.m_41720_().m_142522_(compass), "no bar at full uses");

        CompoundTag tag = sneakUse(player);
        assertTrue(tag.m_128471_("HasTarget"));
        // The death at (5.5, -6.5) lies in block (5, -7); with the default offset range, the
        // target may be off by 1 on each axis.
        assertEquals(5, tag.m_128451_("TargetX"), 1);
        assertEquals(-7, tag.m_128451_("TargetZ"), 1);
        assertEquals(2, tag.m_128451_("UsesRemaining"));
        assertEquals(1, played(SoundEvents.f_12107_));
        assertTrue(compass.m_41720_().m_142522_(compass));
        // The bar width scales the uses left to 13: 13 * 2 / 3 is 8.67, which rounds to 9.
        assertEquals(9, compass.m_41720_().m_142158_(compass), "13 * 2 / 3 rounded");
    }

    @Test
    void withoutAnOverworldDeathOrWithoutSneakingNoUseIsSpent() {
        ServerPlayer player = holding(player("Wanderer"), ModItems.death_compass.get(), 1);
        // A use without sneaking leaves the stack untouched.
        player.useItem(InteractionHand.MAIN_HAND);
        ModConfig.DEATH_COMPASS_ENABLED.set(false);
        // A sneak use while disabled also does nothing: no tag is written and no message is sent.
        sneakUse(player);
        assertNull(player.m_21205_().m_41783_(), "not sneaking or disabled: nothing happens");
        assertTrue(player.messages.isEmpty());

        ModConfig.DEATH_COMPASS_ENABLED.set(true);
        // With the compass enabled but no recorded death, the tag stays null and the player is
        // told why.
        assertNull(sneakUse(player), "no death yet");
        assertEquals("No death location found.", player.messages.get(0).getString());

        // A death in the nether is treated as no death at all: the same message is sent and no
        // sound plays.
        player = holding(dieAt(player, server.m_129880_(Level.NETHER), 5.5, 5.5), ModItems.death_compass.get(), 1);
        assertNull(sneakUse(player), "a death in the nether counts as none");
        assertEquals("No death location found.", player.messages.get(0).getString());
        assertEquals(0, played(SoundEvents.f_12107_));
    }

    @Test
    void aCompassWithNoUsesLeftBreaksOnTheNextUse() {
        ServerPlayer player = holding(dieAt(player("Wanderer"), level, 0.5, 0.5), ModItems.death_compass.get(), 1);
        // Three sneak uses count down to 2, 1 and 0; the fourth use, with none left, destroys the
        // stack and plays the break sound once.
        for (int left = 2; left >= 0; left--) assertEquals(left, sneakUse(player).m_128451_("UsesRemaining"));
        sneakUse(player);
        assertTrue(player.m_21205_().m_41619_());
        assertEquals(1, played(SoundEvents.f_12018_));
    }

    @Test
    void theAngleTurnsTowardTheTargetFromTheHoldersPositionAndFacing() {
        // With offset range 0, the target is exactly the death block: x 0, z -10.
        ModConfig.DEATH_COMPASS_OFFSET_RANGE.set(0);
        ServerPlayer player = holding(dieAt(player("Wanderer"), level, 0.5, -9.5), ModItems.death_compass.get(), 1);
        ItemStack compass = player.m_21205_();
        sneakUse(player);

        // Boots the client so item properties are registered; the property is then read with a
        // client level and a LocalPlayer built here.
        Launcher.boot(true);
        ItemPropertyFunction angle = ItemProperties.get(ModItems.death_compass.get(), new ResourceLocation("primitive_stations", "angle"));
        ClientLevel client = new ClientLevel(Level.f_46428_);
        LocalPlayer holder = new LocalPlayer(client, "Wanderer");
        // At (0.5, 0.5) with yaw -90 the holder faces east, and the target lies due north
        // (negative z), a quarter turn to the left: 0.25.
        holder.moveTo(0.5, 64, 0.5, -90f, 0f);
        assertEquals(0.25f, angle.m_141951_(compass, client, holder, 0), 1e-4, "facing east, the target lies to the left");
        // At (10.5, -9.5) facing west with yaw 90, the target at x 0 is straight ahead, which the
        // property reports as 0.5.
        holder.moveTo(10.5, 64, -9.5, 90f, 0f);
        assertEquals(0.5f, angle.m_141951_(compass, client, holder, 0), 1e-4, "facing west, the target lies straight ahead");
    }
}
