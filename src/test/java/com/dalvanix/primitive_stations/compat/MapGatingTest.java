/*
 * Checks the gates on the map effects and the Jade overlay. Each server test logs a player into
 * the inherited server and changes what the player holds, wears or has been granted. It then
 * advances the server with ticks and asserts whether NO_MINIMAP and NO_WORLD_MAP apply. Config
 * values set inside a test stay in force for the rest of that test, so the order of the set calls
 * matters. The last test works on the client side instead: it installs a LocalPlayer and a hit
 * result on the Minecraft instance and reads OverlayRenderer.shouldShow.
 */
package com.dalvanix.primitive_stations.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import com.alessandro.astages.api.holder.AHolder;
import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.init.ModConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import slimeknights.tconstruct.TConstruct;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import snownee.jade.overlay.OverlayRenderer;
import top.theillusivec4.curios.api.CuriosApi;

class MapGatingTest extends HostTest {
    /**
     * Both effects are looked up by registry name before every test, so each test compares against
     * the registered instances.
     */
    private MobEffect NO_MINIMAP, NO_WORLD_MAP;

    @BeforeEach
    void effects() {
        NO_MINIMAP = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("xaerominimap", "no_minimap"));
        NO_WORLD_MAP = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("xaeroworldmap", "no_world_map"));
    }

    @AfterEach
    void restore() {
        // Runs after every test, so config values and client fields that one test sets cannot
        // change the outcome of the next.
        ModConfig.SPEC.resetToDefaults();
        Minecraft.reset();
    }

    /**
     * Calls tickServer once per tick; an n of zero or less runs nothing.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    @Test
    void worldMapIsHiddenUntilThePlayerHoldsATaggedItem() {
        ServerPlayer player = player("Explorer");
        // Both effects are expected straight after login, before any tick has run.
        assertTrue(player.m_21023_(NO_WORLD_MAP), "kept from the world map on login");
        assertTrue(player.m_21023_(NO_MINIMAP));
        // A single tick is enough here, while the minimap check in qualifies waits for a 20-tick
        // poll.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.ENDER_PEARL));
        ticks(1); // the equipment change
        assertFalse(player.m_21023_(NO_WORLD_MAP));
        assertTrue(player.m_21023_(NO_MINIMAP), "the minimap has its own settings");
        // Emptying the hand must bring the effect back within one tick, so the gate works in both
        // directions.
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        ticks(1);
        assertTrue(player.m_21023_(NO_WORLD_MAP));
    }

    /** A new player logs in under the minimap effect, is given a way to qualify, and is checked after the 20-tick poll. */
    private boolean qualifies(String name, Consumer<ServerPlayer> grant) {
        ServerPlayer player = player(name);
        assertTrue(player.m_21023_(NO_MINIMAP), name);
        grant.accept(player);
        // Runs up to the next multiple of 20 of server.m_129921_(). At 7 it runs 13 ticks; at 40
        // it runs a full 20 rather than zero, so at least one poll always follows the grant.
        ticks(20 - server.m_129921_() % 20);
        return !player.m_21023_(NO_MINIMAP);
    }

    @Test
    void eachQualificationRouteLiftsTheMinimapEffect() {
        // Under the default config, a pickaxe with the minimap modifier at level 1 qualifies and
        // the same pickaxe without it does not, so the modifier is what counts.
        ItemStack tool = new ItemStack(TConstruct.PICKAXE);
        ToolStack.from(tool).addModifier(new ModifierId(new ResourceLocation("tconstruct", "minimap")), 1);
        assertTrue(qualifies("Modifier", p -> p.setItemInHand(InteractionHand.MAIN_HAND, tool)));
        assertFalse(qualifies("PlainTool", p -> p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TConstruct.PICKAXE))));

        // Nothing resets until the test ends, so each block below runs with the settings of the
        // blocks before it; here the modifier route is cleared and an item is named.
        ModConfig.MINIMAP_COMPAT_MODIFIER.set("");
        ModConfig.MINIMAP_COMPAT_ITEM.set("minecraft:compass");
        assertTrue(qualifies("Item", p -> p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.COMPASS))));
        assertTrue(qualifies("Curio", p -> CuriosApi.inventoryOf(p).equip("charm", new ItemStack(Items.COMPASS))));
        assertFalse(qualifies("Pocket", p -> p.m_150109_().m_6836_(20, new ItemStack(Items.COMPASS))), "only equipped items count");

        ModConfig.MINIMAP_COMPAT_ITEM.set("");
        // An ender pearl worn in the feet slot must qualify through this tag alone, since the item
        // setting has just been cleared.
        ModConfig.MINIMAP_COMPAT_TAG.set("primitive_stations:grants_world_map");
        assertTrue(qualifies("Tag", p -> p.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.ENDER_PEARL))));

        // The Staged and Unstaged players hold nothing, so only the granted stage decides:
        // cartographer qualifies and miner does not.
        ModConfig.MINIMAP_COMPAT_STAGE.set("cartographer");
        assertTrue(qualifies("Staged", p -> AHolder.player(p).grant("cartographer")));
        assertFalse(qualifies("Unstaged", p -> AHolder.player(p).grant("miner")));
    }

    @Test
    void theEffectIsRenewedBeforeItRunsOut() {
        ServerPlayer player = player("Wanderer");
        // Login applies 6000 ticks. After 1999 ticks 4001 remain, and the 2000th tick restores the
        // full 6000, leaving a margin of 4000 ticks before it could expire.
        assertEquals(6000, player.getEffect(NO_MINIMAP).getDuration());
        ticks(1999);
        assertEquals(4001, player.getEffect(NO_MINIMAP).getDuration());
        ticks(1);
        assertEquals(6000, player.getEffect(NO_MINIMAP).getDuration());
        // Even after 6000 more ticks, longer than one full duration, the effect must still be
        // present.
        ticks(6000);
        assertTrue(player.m_21023_(NO_MINIMAP));
    }

    @Test
    void jadeOverlayIsShownOnlyToAQualifyingLocalPlayer() {
        // The overlay reads the client's player and hit result, so both are set on the shared
        // Minecraft instance; the hit is on the top face of the block at (0, 63, 0).
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = new LocalPlayer(level, "Local");
        mc.f_91074_ = local;
        mc.f_91077_ = new BlockHitResult(new Vec3(0.5, 64, 0.5), Direction.UP, new BlockPos(0, 63, 0), false);
        // With an empty hand and the default config the overlay stays hidden; a compass in hand
        // shows it.
        assertFalse(OverlayRenderer.shouldShow());
        local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COMPASS));
        assertTrue(OverlayRenderer.shouldShow());
        local.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With the Jade compat switched off, the overlay shows even with an empty hand.
        ModConfig.JADE_COMPAT_ENABLED.set(false);
        assertTrue(OverlayRenderer.shouldShow());
        ModConfig.JADE_COMPAT_ENABLED.set(true);
        // With a stage required, granting it to the local player is enough to show the overlay
        // while the hand is empty.
        ModConfig.JADE_COMPAT_STAGE.set("scholar");
        AHolder.player(local).grant("scholar");
        assertTrue(OverlayRenderer.shouldShow(), "the stage is read from the local client player");
    }
}
