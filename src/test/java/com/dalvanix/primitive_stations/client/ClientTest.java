/*
 * join connects a client to a server player through Launcher. frame() then renders one level pass
 * and returns what the item renderer was asked to draw, each entry with its pose. Tests act on the
 * server side (place, hold, click) and then check what the client draws, plays or allows.
 * Minecraft.reset() after each test discards the client, so the next test starts with a fresh one.
 */
package com.dalvanix.primitive_stations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.init.ModConfig;
import com.dalvanix.primitive_stations.item.ModItems;
import com.mojang.blaze3d.vertex.BufferBuilder;
import dev.maeiro.proximitycrafting.client.screen.ProximityCraftingScreen;
import dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client side of single player: block entity renderers, the ward box, the Proximity screen gate, hidden effects. */
class ClientTest extends HostTest {
    /**
     * Set by join, or by Launcher.joinClient directly when the server must be set up before the
     * client connects.
     */
    private Minecraft mc;

    @AfterEach
    void leaveClient() {
        Minecraft.reset();
    }

    private ServerPlayer join(String name) {
        ServerPlayer player = player(name);
        mc = Launcher.joinClient(player);
        return player;
    }

    /** One frame: what the item renderer was asked to draw. */
    private List<ItemRenderer.Drawn> frame() {
        // Clearing both first means each call reports only this frame's draws, and wardBox reads
        // these buffers right after.
        mc.m_91269_().m_110104_().buffers.clear();
        mc.m_91291_().drawn.clear();
        mc.renderLevel();
        // Copied, because the next frame clears the live list.
        return List.copyOf(mc.m_91291_().drawn);
    }

    private static ItemRenderer.Drawn only(List<ItemRenderer.Drawn> drawn, Item item) {
        List<ItemRenderer.Drawn> of = drawn.stream().filter(d -> d.stack().m_41720_() == item).toList();
        // Exactly one draw of the item is required, so a duplicate render also fails, with the
        // full list as the message.
        assertEquals(1, of.size(), drawn.toString());
        return of.get(0);
    }

    private static Vector3f origin(ItemRenderer.Drawn d) {
        // The pose's translation is the item's drawn position in world coordinates.
        return d.pose().getTranslation(new Vector3f());
    }

    private static Vector3f itemX(ItemRenderer.Drawn d) {
        // Maps the item's local x axis through the pose without its translation and normalizes it,
        // so the angle between two results is the turn between two poses, whatever the scale.
        return d.pose().transformDirection(new Vector3f(1, 0, 0)).normalize();
    }

    private static void assertAt(Vector3f expected, Vector3f actual) {
        assertTrue(expected.distance(actual) < 1e-4, "expected " + expected + " but was " + actual);
    }

    @Test
    void renderPassDrawsTheAnvilItemTurnedPerStrikeAndTheBenchGridWhereClicked() {
        ServerPlayer player = join("Steve");
        BlockPos anvil = new BlockPos(0, 64, 0);
        place(player, ModItems.stone_anvil.get(), anvil);
        holding(player, Items.COBBLESTONE, 1);
        click(player, anvil, Direction.UP, 0.5, 1, 0.5);
        ItemRenderer.Drawn still = only(frame(), Items.COBBLESTONE);
        // An item on the anvil is drawn at the centre of the block, 0.77 above its base.
        assertAt(new Vector3f(0.5f, 64.77f, 0.5f), origin(still));

        // Each click with the pickaxe is a strike; the first turns the item 45 degrees from its
        // unstruck pose, and the second turns it 90 degrees.
        holding(player, Items.IRON_PICKAXE, 1);
        click(player, anvil, Direction.UP, 0.5, 1, 0.5);
        Vector3f oneStrike = itemX(only(frame(), Items.COBBLESTONE));
        click(player, anvil, Direction.UP, 0.5, 1, 0.5);
        Vector3f twoStrikes = itemX(only(frame(), Items.COBBLESTONE));
        assertEquals(45, Math.toDegrees(itemX(still).angle(oneStrike)), 0.01);
        assertEquals(90, Math.toDegrees(itemX(still).angle(twoStrikes)), 0.01);
        // The third strike turns the cobblestone into two flint, which is drawn on the anvil.
        click(player, anvil, Direction.UP, 0.5, 1, 0.5);
        ItemRenderer.Drawn ejecting = only(frame(), Items.FLINT);
        assertEquals(2, ejecting.stack().m_41613_());

        // The bench faces the player's way (south here): each item shows in the grid cell that was clicked.
        BlockPos bench = new BlockPos(3, 64, 0);
        place(player, ModItems.crafting_bench.get(), bench);
        Item[] items = {Items.STICK, Items.GUNPOWDER, Items.DIAMOND};
        // Hit points as x and z fractions of the bench's top face.
        double[][] hits = {{0.1, 0.1}, {0.9, 0.5}, {0.5, 0.9}};
        for (int i = 0; i < 3; i++) {
            holding(player, items[i], 1);
            click(player, bench, Direction.UP, hits[i][0], 1, hits[i][1]);
        }
        List<ItemRenderer.Drawn> drawn = frame();
        // Cell centres sit at 3, 8 and 13 sixteenths. A hit fraction times 3, truncated, picks the
        // cell: 0.9 gives 2.7, so cell 2 at 13/16, and 0.5 gives cell 1 at 8/16.
        float[] cell = {3 / 16f, 8 / 16f, 13 / 16f};
        for (int i = 0; i < 3; i++) {
            // Every item is drawn at height 64.6955, with x shifted by the bench's own x of 3.
            Vector3f expected = new Vector3f(3 + cell[(int) (hits[i][0] * 3)], 64.6955f, cell[(int) (hits[i][1] * 3)]);
            assertAt(expected, origin(only(drawn, items[i])));
        }
    }

    /** The ward box quads of one frame; null when none were drawn. */
    private BufferBuilder wardBox() {
        frame();
        // An empty buffer counts as no box, just like a missing one.
        BufferBuilder quads = mc.m_91269_().m_110104_().buffers.get(RenderType.m_269166_());
        return quads == null || quads.vertices.isEmpty() ? null : quads;
    }

    private static float halfSize(BufferBuilder box, BlockPos ward) {
        // The box's largest x minus the ward's centre x is its half-width; a box reaching x 8.5
        // around a ward at x 0 gives 8.
        float max = (float) box.vertices.stream().mapToDouble(v -> v.pos().x()).max().orElseThrow();
        return max - (ward.m_123341_() + 0.5f);
    }

    private void lookAt(BlockPos pos) {
        // Puts the client's crosshair on the top face of the given block.
        mc.f_91077_ = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false);
    }

    @Test
    void wardBoxShowsWhileSneakingAndLookingAtAPoweredWardAndAnimatesPowerChanges() throws InterruptedException {
        ServerPlayer player = player("Alex");
        BlockPos powered = new BlockPos(0, 64, 0), unpowered = new BlockPos(4, 64, 0);
        place(player, ModItems.creeper_ward.get(), powered);
        place(player, ModItems.creeper_ward.get(), unpowered);
        // Four gunpowder clicked into the first ward power it; the second ward gets none and stays
        // unpowered.
        holding(player, Items.GUNPOWDER, 4);
        click(player, powered, Direction.NORTH, 0.5, 0.5, 0);
        // The client joins only after both wards exist and one is charged.
        mc = Launcher.joinClient(player);
        int radius = ModConfig.getCreeperWardRange(1);

        lookAt(powered);
        // Each tick lets the client pick up the current sneak state and target before the next
        // frame is rendered.
        mc.tick();
        assertNull(wardBox(), "not sneaking");
        mc.f_91074_.setShiftKeyDown(true);
        lookAt(unpowered);
        mc.tick();
        assertNull(wardBox(), "unpowered ward");
        lookAt(powered);
        mc.tick();
        BufferBuilder box = wardBox();
        // 24 vertices are six faces of four corners, drawn at alpha 0.2.
        assertEquals(24, box.vertices.size());
        assertEquals(radius, halfSize(box, powered), 1e-4);
        assertEquals(0.2f, box.vertices.get(0).a(), 1e-6);

        // The powered ward hums every 80 client ticks; the unpowered one stays silent.
        mc.f_91073_.sounds.clear();
        // 80 ticks span exactly one hum period, so exactly one hum is expected, and it comes from
        // the powered ward.
        for (int i = 0; i < 80; i++) mc.tick();
        assertEquals(1, mc.f_91073_.sounds.stream().filter(s -> s.sound() == SoundEvents.f_11737_).count());

        // Taking the charge out collapses the box; putting one back expands it from the ward.
        holding(player, Items.AIR, 0);
        player.setShiftKeyDown(true);
        click(player, powered, Direction.NORTH, 0.5, 0.5, 0);
        // The box animates over real time: 50 ms into the collapse, its half-size has dropped
        // below the radius but is still above half of it.
        Thread.sleep(50);
        float collapsing = halfSize(wardBox(), powered);
        assertTrue(collapsing > radius / 2f && collapsing < radius, "collapsing " + collapsing);
        holding(player, Items.GUNPOWDER, 1);
        click(player, powered, Direction.NORTH, 0.5, 0.5, 0);
        // An expansion starts from the ward, so 50 ms in, the box is still under half the radius.
        Thread.sleep(50);
        float expanding = halfSize(wardBox(), powered);
        assertTrue(expanding > 0 && expanding < radius / 2f, "expanding " + expanding);
    }

    @Test
    void proximityScreenOpensOnlyNearACoreWhoseTierEnablesIt() {
        ServerPlayer player = join("Sam");
        // The menu has no block access; setScreen returns whether the screen was allowed to open.
        ProximityCraftingMenu menu = new ProximityCraftingMenu(1, mc.f_91074_.m_150109_(), ContainerLevelAccess.f_39287_);
        ProximityCraftingScreen screen = new ProximityCraftingScreen(menu, mc.f_91074_.m_150109_(), Component.m_237113_("Crafting"));
        assertTrue(mc.setScreen(screen), "intercept off by default");
        // This class resets no config after each test, so the finally block restores the intercept
        // switch itself.
        ModConfig.PROXIMITY_CRAFTING_TABLE_INTERCEPT.set(true);
        try {
            assertFalse(mc.setScreen(screen), "no core");
            BlockPos core = new BlockPos(0, 64, 0);
            place(player, ModItems.workshop_core.get(), core);
            // Iron raises the core only to tier 1, which does not allow the screen; the diamond
            // below raises it to tier 2, which does.
            holding(player, Items.IRON_INGOT, 1);
            click(player, core, Direction.NORTH, 0.5, 0.5, 0);
            assertFalse(mc.setScreen(screen), "tier 1 does not enable proximity crafting");
            holding(player, Items.DIAMOND, 1);
            click(player, core, Direction.NORTH, 0.5, 0.5, 0);
            assertTrue(mc.setScreen(screen), "tier 2 core in range");
            assertEquals(screen, mc.f_91080_);
        } finally {
            ModConfig.PROXIMITY_CRAFTING_TABLE_INTERCEPT.set(false);
        }
    }

    @Test
    void xaeroMapEffectsAreHiddenInTheInventoryAndHud() {
        join("Kim");
        // Each effect is looked up by id and wrapped in a 100-tick instance; both its inventory
        // and HUD visibility hooks must answer false.
        for (String id : List.of("xaerominimap:no_minimap", "xaeroworldmap:no_world_map")) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id));
            MobEffectInstance instance = new MobEffectInstance(effect, 100, 0, false, false, true);
            IClientMobEffectExtensions ext = IClientMobEffectExtensions.of(effect);
            assertFalse(ext.isVisibleInInventory(instance), id);
            assertFalse(ext.isVisibleInGui(instance), id);
        }
    }
}
