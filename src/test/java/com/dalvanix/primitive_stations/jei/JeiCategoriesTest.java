/*
 * Checks the JEI integration end to end: jei() gives a test client level the server's recipes and
 * loads a JeiRuntime, and each test looks up shipped recipes by id. It then either lays a recipe
 * out or draws it onto a recording GuiGraphics. slots and drawnTexts flatten the recorded slots
 * and draw calls into strings so a whole layout compares in one assertion. drawnTexts also asserts
 * that every blitted texture exists on the classpath. leaveClient resets the client after each
 * test, so the next jei() starts on a fresh client.
 */
package com.dalvanix.primitive_stations.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import com.dalvanix.primitive_stations.HostTest;
import com.dalvanix.primitive_stations.init.ModConfig;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.runtime.JeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JeiCategoriesTest extends HostTest {
    /**
     * Expected background textures for the two categories that draw one; the Blit assertions
     * compare against these exact locations.
     */
    private static final ResourceLocation HAMMERING_TEXTURE = new ResourceLocation("primitive_stations", "textures/gui/jei_hammering.png");
    private static final ResourceLocation CRAFTING_TEXTURE = new ResourceLocation("primitive_stations", "textures/gui/jei_crafting.png");

    /** A client joins the world (its level sees the server's recipes, as in single player) and JEI starts. */
    private JeiRuntime jei() throws IOException {
        // The level is wired to the server's recipes and installed on a freshly reset client
        // before JeiRuntime.load(), so the runtime finds the shipped recipes when it starts.
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        clientLevel.recipes = server.m_129894_();
        Minecraft.reset().f_91073_ = clientLevel;
        return JeiRuntime.load();
    }

    @AfterEach
    void leaveClient() {
        // Undoes the level installed by jei(), so client state does not carry over into the next
        // test.
        Minecraft.reset();
    }

    private static <T extends Recipe<?>> T recipe(JeiRuntime jei, RecipeType<T> type, String id) {
        // Matches on the full id string, e.g. "stone_anvil:hammering/flint"; orElseThrow fails the
        // test if no recipe of that type has the id.
        return jei.getRecipes(type).stream().filter(r -> r.m_6423_().toString().equals(id)).findFirst().orElseThrow();
    }

    /** Each slot as "ROLE x,y [stacks]". */
    private static List<String> slots(JeiRuntime.Layout layout) {
        List<String> out = new ArrayList<>();
        // Example entry: "OUTPUT 91,19 [2 minecraft:flint]". The order follows layout.slots, which
        // the tests index into, so slot 9 of a bench layout is its output.
        for (JeiRuntime.Slot s : layout.slots) out.add(s.role + " " + s.x + "," + s.y + " " + s.stacks);
        return out;
    }

    /** The texts drawn, and a check that every texture drawn ships in the mod's resources. */
    private static List<String> drawnTexts(GuiGraphics graphics) {
        List<String> texts = new ArrayList<>();
        // Texts and blits are checked separately and any other draw record is ignored; each text
        // keeps its draw position, as in "3x @41,36".
        for (Object d : graphics.drawn) {
            if (d instanceof GuiGraphics.Text t) texts.add(t.text() + " @" + t.x() + "," + t.y());
            // The texture's namespace and path map to /assets/<namespace>/<path> on the test
            // classpath, and the texture's string form becomes the failure message.
            if (d instanceof GuiGraphics.Blit b) assertNotNull(JeiCategoriesTest.class.getResource(
                    "/assets/" + b.texture().m_135827_() + "/" + b.texture().m_135815_()), b.texture().toString());
        }
        return texts;
    }

    @Test
    void jeiShowsFiveCategoriesWithTheirStationsAndLaysOutAShippedRecipeOfEach() throws IOException {
        JeiRuntime jei = jei();
        // The key order is asserted, so the titles and catalysts lists built below line up index
        // by index with these five categories.
        assertEquals("[stone_anvil:hammering, primitive_stations:crafting_bench, primitive_stations:soul_anchor_offering, "
                + "primitive_stations:creeper_ward_offering, primitive_stations:workshop_core_offering]", jei.categories.keySet().toString());
        List<String> titles = new ArrayList<>(), catalysts = new ArrayList<>();
        jei.categories.values().forEach(c -> {
            titles.add(c.getTitle().getString());
            // Each category is expected to list one stack of its matching station item as its only
            // catalyst.
            catalysts.add(jei.getCatalysts(c.getRecipeType()).toString());
        });
        assertEquals(List.of("Hammering", "Crafting Bench", "Soul Anchor Offering", "Creeper Ward Offering", "Workshop Core Offering"), titles);
        assertEquals(List.of("[1 primitive_stations:stone_anvil]", "[1 primitive_stations:crafting_bench]", "[1 primitive_stations:soul_anchor]",
                "[1 primitive_stations:creeper_ward]", "[1 primitive_stations:workshop_core]"), catalysts);

        GuiGraphics graphics = new GuiGraphics();
        // The flint hammering recipe: one cobblestone input, three pickaxes together in one
        // catalyst slot, two flint out, and a "3x" label drawn between them.
        JeiRuntime.Layout layout = jei.draw(ModJeiPlugin.HAMMERING, recipe(jei, ModJeiPlugin.HAMMERING, "stone_anvil:hammering/flint"), graphics);
        assertEquals(List.of("INPUT 11,19 [1 minecraft:cobblestone]",
                "CATALYST 35,19 [1 minecraft:wooden_pickaxe, 1 minecraft:stone_pickaxe, 1 minecraft:iron_pickaxe]",
                "OUTPUT 91,19 [2 minecraft:flint]"), slots(layout));
        assertEquals(List.of("3x @41,36"), drawnTexts(graphics));
        // The background is the first draw call: the whole 118x54 hammering texture at the origin.
        assertEquals(new GuiGraphics.Blit(HAMMERING_TEXTURE, 0, 0, 0, 0, 118, 54, 118, 54), graphics.drawn.get(0));

        graphics = new GuiGraphics();
        layout = jei.draw(ModJeiPlugin.CRAFTING_BENCH, recipe(jei, ModJeiPlugin.CRAFTING_BENCH, "primitive_stations:crafting_bench/tipi"), graphics);
        assertEquals(116, jei.getCategory(ModJeiPlugin.CRAFTING_BENCH).getWidth());
        assertEquals(54, jei.getCategory(ModJeiPlugin.CRAFTING_BENCH).getHeight());
        assertEquals(List.of(), drawnTexts(graphics));
        // The bench background is a 116x54 region cut from a 256x256 texture at u=29, v=16, the
        // same size as the category asserted just above.
        assertEquals(List.of(new GuiGraphics.Blit(CRAFTING_TEXTURE, 0, 0, 29, 16, 116, 54, 256, 256)), graphics.drawn);
        // Indices 0 to 8 are the 3x3 grid, so 9 is the output and 10 the tool catalyst slot.
        assertEquals("OUTPUT 95,19 [1 primitive_stations:tipi]", slots(layout).get(9));
        assertEquals("CATALYST 64,37 [1 minecraft:flint, 1 minecraft:iron_axe]", slots(layout).get(10));

        graphics = new GuiGraphics();
        layout = jei.draw(ModJeiPlugin.SOUL_ANCHOR_OFFERING,
                recipe(jei, ModJeiPlugin.SOUL_ANCHOR_OFFERING, "primitive_stations:soul_anchor/tier3"), graphics);
        // Offering categories show a single input slot with a range label beside it; the last two
        // use layout() because only their slots are checked.
        assertEquals(List.of("INPUT 5,3 [1 minecraft:diamond]"), slots(layout));
        assertEquals(List.of("±25 blocks @27,8"), drawnTexts(graphics));
        layout = jei.layout(ModJeiPlugin.CREEPER_WARD_OFFERING, recipe(jei, ModJeiPlugin.CREEPER_WARD_OFFERING, "primitive_stations:creeper_ward/tier1"));
        assertEquals(List.of("INPUT 5,3 [1 minecraft:gunpowder]"), slots(layout));
        layout = jei.layout(ModJeiPlugin.WORKSHOP_CORE_OFFERING, recipe(jei, ModJeiPlugin.WORKSHOP_CORE_OFFERING, "primitive_stations:workshop_core/tier2"));
        assertEquals(List.of("INPUT 5,3 [1 minecraft:diamond]"), slots(layout));
    }

    @Test
    void benchRecipesFillTheGridShapedAtTheirRowOffsetAndShapelessInReadingOrder() throws IOException {
        JeiRuntime jei = jei();
        // tipi_poles: pattern "   ", "S S", "S S" shrinks to 3x2 with one blank row above it.
        List<String> shaped = slots(jei.layout(ModJeiPlugin.CRAFTING_BENCH,
                recipe(jei, ModJeiPlugin.CRAFTING_BENCH, "primitive_stations:crafting_bench/tipi_poles")));
        String stick = " [1 minecraft:stick]";
        // Nine grid slots step 18 pixels from (1,1); the sticks sit in rows two and three, so the
        // pattern's blank first row still counts as an offset instead of being dropped.
        assertEquals(List.of("INPUT 1,1 []", "INPUT 19,1 []", "INPUT 37,1 []",
                "INPUT 1,19" + stick, "INPUT 19,19 []", "INPUT 37,19" + stick,
                "INPUT 1,37" + stick, "INPUT 19,37 []", "INPUT 37,37" + stick,
                "OUTPUT 95,19 [1 primitive_stations:tipi_poles]"), shaped.subList(0, 10));

        // Shapeless ingredients fill the grid in reading order: three leather across the first
        // row, then the string at the start of the second.
        List<String> shapeless = slots(jei.layout(ModJeiPlugin.CRAFTING_BENCH,
                recipe(jei, ModJeiPlugin.CRAFTING_BENCH, "primitive_stations:crafting_bench/hide_wrap")));
        String leather = " [1 minecraft:leather]";
        assertEquals(List.of("INPUT 1,1" + leather, "INPUT 19,1" + leather, "INPUT 37,1" + leather,
                "INPUT 1,19 [1 minecraft:string]", "INPUT 19,19 []", "INPUT 37,19 []",
                "INPUT 1,37 []", "INPUT 19,37 []", "INPUT 37,37 []",
                "OUTPUT 95,19 [1 primitive_stations:hide_wrap]"), shapeless.subList(0, 10));
    }

    private static <T> List<String> ranges(JeiRuntime jei, RecipeType<T> type, ToIntFunction<T> tier) {
        List<String> out = new ArrayList<>();
        for (T recipe : jei.getRecipes(type)) {
            GuiGraphics graphics = new GuiGraphics();
            jei.draw(type, recipe, graphics);
            out.add(tier.applyAsInt(recipe) + ": " + drawnTexts(graphics));
        }
        return out;
    }

    @Test
    void offeringsListHighestTierFirstWithTheirTiersRange() throws IOException {
        JeiRuntime jei = jei();
        // Soul anchor ranges shrink as the tier rises and carry a ± sign, while creeper ward
        // ranges grow by 10 per tier.
        assertEquals(List.of("4: [±5 blocks @27,8]", "3: [±25 blocks @27,8]", "2: [±65 blocks @27,8]", "1: [±100 blocks @27,8]"),
                ranges(jei, ModJeiPlugin.SOUL_ANCHOR_OFFERING, r -> r.getTier()));
        assertEquals(List.of("4: [40 blocks @27,8]", "3: [30 blocks @27,8]", "2: [20 blocks @27,8]", "1: [10 blocks @27,8]"),
                ranges(jei, ModJeiPlugin.CREEPER_WARD_OFFERING, r -> r.getTier()));
        try {
            // The range is read from the config when drawn; a range of 1 reads "block".
            ModConfig.WORKSHOP_CORE_TIER1_RANGE.set(1);
            assertEquals(List.of("4: [64 blocks @27,8]", "3: [32 blocks @27,8]", "2: [16 blocks @27,8]", "1: [1 block @27,8]"),
                    ranges(jei, ModJeiPlugin.WORKSHOP_CORE_OFFERING, r -> r.getTier()));
        } finally {
            // Restores every config value, not only the one changed, and runs even when the
            // assertion fails, so later tests see the defaults.
            ModConfig.SPEC.resetToDefaults();
        }
    }
}
