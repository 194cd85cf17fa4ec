/*
 * Declares the mod's Forge configuration schema and exposes each setting as a typed static handle.
 * A static initializer builds one ForgeConfigSpec, opening a named section with push and closing
 * it with pop for each feature, and assigns every value handle before building SPEC. Each handle's
 * get() returns the currently loaded value, so other code reads settings through these fields
 * rather than copying them when the class initializes. Three helper methods turn a numeric tier
 * into the matching range setting, falling back to tier 1 for any tier other than 2, 3 or 4. A
 * fourth helper returns the largest Workshop Core range.
 */
package com.dalvanix.primitive_stations.init;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {

    /**
     * Holds the finished spec; the static block assigns it last, after every value below has been
     * defined inside the builder.
     */
    public static final ForgeConfigSpec SPEC;

    // Anvil
    public static final ForgeConfigSpec.IntValue      USES_PER_DAMAGE;
    public static final ForgeConfigSpec.IntValue      XP_PER_CRAFT;
    public static final ForgeConfigSpec.DoubleValue   EXHAUSTION_PER_STRIKE;
    public static final ForgeConfigSpec.IntValue      TOOL_DAMAGE_PER_STRIKE;
    /**
     * Used when a recipe gives no strike count; its allowed range of 1 to 1000 means a recipe
     * always needs at least one strike.
     */
    public static       ForgeConfigSpec.IntValue      DEFAULT_HIT_COUNT;

    // Crafting Bench
    public static final ForgeConfigSpec.BooleanValue CRAFTING_BENCH_INHERIT_2X2;
    public static final ForgeConfigSpec.BooleanValue CRAFTING_BENCH_INHERIT_3X3;

    // Creeper Ward
    public static final ForgeConfigSpec.IntValue CREEPER_WARD_TIER1_RANGE;
    public static final ForgeConfigSpec.IntValue CREEPER_WARD_TIER2_RANGE;
    public static final ForgeConfigSpec.IntValue CREEPER_WARD_TIER3_RANGE;
    public static final ForgeConfigSpec.IntValue CREEPER_WARD_TIER4_RANGE;
    public static final ForgeConfigSpec.DoubleValue CREEPER_WARD_CONSUMPTION_CHANCE;

    // Soul Anchor
    public static final ForgeConfigSpec.IntValue SOUL_ANCHOR_TIER1_RANGE;
    public static final ForgeConfigSpec.IntValue SOUL_ANCHOR_TIER2_RANGE;
    public static final ForgeConfigSpec.IntValue SOUL_ANCHOR_TIER3_RANGE;
    public static final ForgeConfigSpec.IntValue SOUL_ANCHOR_TIER4_RANGE;
    public static final ForgeConfigSpec.IntValue SOUL_ANCHOR_PLACEMENT_ATTEMPTS;
    public static final ForgeConfigSpec.BooleanValue SOUL_ANCHOR_CUMULATIVE_DRIFT;

    // Workshop Core
    public static final ForgeConfigSpec.IntValue WORKSHOP_CORE_TIER1_RANGE;
    public static final ForgeConfigSpec.IntValue WORKSHOP_CORE_TIER2_RANGE;
    public static final ForgeConfigSpec.IntValue WORKSHOP_CORE_TIER3_RANGE;
    public static final ForgeConfigSpec.IntValue WORKSHOP_CORE_TIER4_RANGE;
    public static final ForgeConfigSpec.BooleanValue WORKSHOP_CORE_REJECTION_SOUND;

    // Proximity Crafting Integration
    public static final ForgeConfigSpec.BooleanValue VANILLA_CRAFTING_TABLE_INTERCEPT;
    public static final ForgeConfigSpec.BooleanValue TINKERS_STATION_INTERCEPT;
    public static final ForgeConfigSpec.IntValue     TINKERS_DECONSTRUCT_MIN_DURABILITY_PCT;
    public static final ForgeConfigSpec.BooleanValue PROXIMITY_CRAFTING_TABLE_INTERCEPT;

    // Workshop Core Deconstruct
    public static final ForgeConfigSpec.BooleanValue WORKSHOP_CORE_DECONSTRUCT_ENABLED;
    public static final ForgeConfigSpec.IntValue     WORKSHOP_CORE_DECONSTRUCT_RANGE;

    // Tipi
    public static final ForgeConfigSpec.BooleanValue TIPI_SET_SPAWN;
    public static final ForgeConfigSpec.BooleanValue TIPI_DECONSTRUCT_ON_BREAK;

    // Death Compass
    public static final ForgeConfigSpec.BooleanValue DEATH_COMPASS_ENABLED;
    public static final ForgeConfigSpec.IntValue     DEATH_COMPASS_MAX_RESETS;
    public static final ForgeConfigSpec.IntValue     DEATH_COMPASS_OFFSET_RANGE;

    // Minimap Compat
    public static final ForgeConfigSpec.BooleanValue  MINIMAP_COMPAT_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> MINIMAP_COMPAT_ITEM;
    public static final ForgeConfigSpec.ConfigValue<String> MINIMAP_COMPAT_TAG;
    public static final ForgeConfigSpec.ConfigValue<String> MINIMAP_COMPAT_MODIFIER;
    public static final ForgeConfigSpec.ConfigValue<String> MINIMAP_COMPAT_STAGE;

    // World Map Compat
    public static final ForgeConfigSpec.BooleanValue  WORLDMAP_COMPAT_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> WORLDMAP_COMPAT_ITEM;
    public static final ForgeConfigSpec.ConfigValue<String> WORLDMAP_COMPAT_TAG;
    public static final ForgeConfigSpec.ConfigValue<String> WORLDMAP_COMPAT_MODIFIER;
    public static final ForgeConfigSpec.ConfigValue<String> WORLDMAP_COMPAT_STAGE;

    // Jade Compat
    public static final ForgeConfigSpec.BooleanValue  JADE_COMPAT_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> JADE_COMPAT_ITEM;
    public static final ForgeConfigSpec.ConfigValue<String> JADE_COMPAT_TAG;
    public static final ForgeConfigSpec.ConfigValue<String> JADE_COMPAT_MODIFIER;
    public static final ForgeConfigSpec.ConfigValue<String> JADE_COMPAT_STAGE;

    static {
        // Keys are scoped by the section path opened with push, so repeated names such as
        // tier1Range, enabled or item in different sections do not clash; every push must be
        // matched by a pop before build.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Primitive Anvil Settings").push("anvil");

        // Minimum of 1, so the anvil always needs at least one completion per damage stage; at the
        // default of 12, the twelfth craft applies the first stage.
        USES_PER_DAMAGE = b
                .comment("How many successful crafting completions before the anvil takes one stage of damage.")
                .defineInRange("usesPerDamage", 12, 1, Integer.MAX_VALUE);

        XP_PER_CRAFT = b
                .comment("XP awarded to the player upon completing a recipe.")
                .defineInRange("xpPerCraft", 1, 0, Integer.MAX_VALUE);

        // Added on every strike, so with the default hit count of 4 one recipe adds 4 × 0.005 =
        // 0.02 exhaustion.
        EXHAUSTION_PER_STRIKE = b
                .comment("Food exhaustion added to the player per hammer strike.")
                .defineInRange("exhaustionPerStrike", 0.005, 0.0, 10.0);

        TOOL_DAMAGE_PER_STRIKE = b
                .comment("Durability lost from the held tool per hammer strike.")
                .defineInRange("toolDamagePerStrike", 1, 0, Integer.MAX_VALUE);

        // Anvil values above are closed off by the pop that follows, so these keys live only under
        // the anvil table.
        DEFAULT_HIT_COUNT = b
                .comment("Default number of hammer strikes required to complete a recipe when not specified in the recipe file.")
                .defineInRange("default_hit_count", 4, 1, 1000);

        b.pop();

        b.comment("Crafting Bench Settings").push("crafting_bench");

        // The 2x2 and 3x3 switches are independent booleans, so either recipe size can be allowed
        // without the other.
        CRAFTING_BENCH_INHERIT_2X2 = b
                .comment("If true, the crafting bench can execute any vanilla 2x2 crafting recipe.")
                .define("inherit2x2Recipes", true);

        CRAFTING_BENCH_INHERIT_3X3 = b
                .comment("If true, the crafting bench can execute any vanilla 3x3 crafting recipe.")
                .define("inherit3x3Recipes", true);

        b.pop();

        b.comment("Workshop Core Settings").push("workshop_core");

        // Workshop Core ranges grow with tier (4, 16, 32, 64 by default); each accepts 0 to 2000.
        WORKSHOP_CORE_TIER1_RANGE = b.comment("Iron calibration: tier 1 range value.")
                .defineInRange("tier1Range", 4, 0, 2000);
        WORKSHOP_CORE_TIER2_RANGE = b.comment("Diamond calibration: tier 2 range value.")
                .defineInRange("tier2Range", 16, 0, 2000);
        WORKSHOP_CORE_TIER3_RANGE = b.comment("Netherite calibration: tier 3 range value.")
                .defineInRange("tier3Range", 32, 0, 2000);
        WORKSHOP_CORE_TIER4_RANGE = b.comment("Nether Star calibration: tier 4 range value.")
                .defineInRange("tier4Range", 64, 0, 2000);

        WORKSHOP_CORE_REJECTION_SOUND = b
                .comment("If true, plays a bass note sound when crafting is blocked by missing Workshop Core proximity.")
                .define("playRejectionSound", true);

        // Kept in the workshop_core section so the deconstruct switch and its radius sit beside
        // the core's own ranges.
        WORKSHOP_CORE_DECONSTRUCT_ENABLED = b
                .comment("If true, breaking a block listed in workshop_core_deconstruct/ data files while outside a nearby Workshop Core drops its primitive ingredients instead of itself.")
                .define("deconstructEnabled", true);

        // The default of 64 equals the default tier 4 range; a value of 0 allows only the block's
        // own column, since Chebyshev distance is the largest single-axis difference.
        WORKSHOP_CORE_DECONSTRUCT_RANGE = b
                .comment("Radius (blocks, Chebyshev) within which any calibrated Workshop Core (any tier) suppresses deconstruction.")
                .defineInRange("deconstructRange", 64, 0, 2000);

        b.pop();

        b.comment("Creeper Ward Settings").push("creeper_ward");

        // Creeper Ward ranges also grow with tier, 10 to 40 by default, each limited to 0 to 2000.
        CREEPER_WARD_TIER1_RANGE = b.comment("Crude charge: tier 1 range value.")
                .defineInRange("tier1Range", 10, 0, 2000);
        CREEPER_WARD_TIER2_RANGE = b.comment("Common charge: tier 2 range value.")
                .defineInRange("tier2Range", 20, 0, 2000);
        CREEPER_WARD_TIER3_RANGE = b.comment("Fine charge: tier 3 range value.")
                .defineInRange("tier3Range", 30, 0, 2000);
        CREEPER_WARD_TIER4_RANGE = b.comment("Pristine charge: tier 4 range value.")
                .defineInRange("tier4Range", 40, 0, 2000);

        // A probability per blocked explosion: at 1.0 every block uses a charge, at 0.25 roughly
        // one in four does, and at 0.0 charges are never used up.
        CREEPER_WARD_CONSUMPTION_CHANCE = b
                .comment("Chance (0.0–1.0) that the ward consumes one charge item per blocked creeper explosion.")
                .defineInRange("consumptionChance", 1.0, 0.0, 1.0);

        b.pop();

        b.comment("Soul Anchor Settings").push("soul_anchor");

        // Unlike the other tiered sections, these offsets shrink as the tier rises (100, 65, 25,
        // 5), so a better offering lands the player closer to the anchor.
        SOUL_ANCHOR_TIER1_RANGE = b.comment("Crude offering: random block offset (±range) applied per axis on respawn.")
                .defineInRange("tier1Range", 100, 0, 2000);
        SOUL_ANCHOR_TIER2_RANGE = b.comment("Common offering: random block offset (±range) applied per axis on respawn.")
                .defineInRange("tier2Range", 65, 0, 2000);
        SOUL_ANCHOR_TIER3_RANGE = b.comment("Fine offering: random block offset (±range) applied per axis on respawn.")
                .defineInRange("tier3Range", 25, 0, 2000);
        SOUL_ANCHOR_TIER4_RANGE = b.comment("Pristine offering: random block offset (±range) applied per axis on respawn.")
                .defineInRange("tier4Range", 5, 0, 2000);

        // Minimum of 1, so at least one random position is always tried before the anchor itself
        // is used.
        SOUL_ANCHOR_PLACEMENT_ATTEMPTS = b
                .comment("How many random positions to try before giving up and spawning at the anchor itself.")
                .defineInRange("placementAttempts", 10, 1, 100);

        // When true, offsets add up across deaths, so two deaths each offset by +40 on one axis
        // can end 80 blocks from the anchor.
        SOUL_ANCHOR_CUMULATIVE_DRIFT = b
                .comment("If true, each death's random offset is applied from the previous death's landing spot rather than the anchor center, causing the respawn position to drift further over time.")
                .define("cumulativeDrift", true);

        b.pop();

        b.comment("Proximity Crafting Integration (requires proximitycrafting mod)").push("proximity_crafting");

        // These three switches are independent; the Proximity Crafting table one defaults to false
        // while the other two default to true.
        VANILLA_CRAFTING_TABLE_INTERCEPT = b
                .comment("If true, right-clicking a vanilla crafting table near a Workshop Core with proximity crafting enabled opens the Proximity Crafting UI instead of the plain 3x3.")
                .define("vanillaCraftingTableIntercept", true);

        TINKERS_STATION_INTERCEPT = b
                .comment("If true, right-clicking a Tinkers' Construct crafting station near a qualifying Workshop Core opens the Proximity Crafting UI.")
                .define("tinkersStationIntercept", true);

        PROXIMITY_CRAFTING_TABLE_INTERCEPT = b
                .comment("If true, the Proximity Crafting table itself requires a nearby Workshop Core with proximity crafting enabled; otherwise it falls back to a plain 3x3.")
                .define("proximityCraftingTableIntercept", false);

        b.pop();

        b.comment("Tinkers' Construct Deconstruct (requires tconstruct)").push("tinkers_deconstruct");

        // A whole percentage from 0 to 100; at the default of 80, a tool at 79 percent durability
        // falls below the limit.
        TINKERS_DECONSTRUCT_MIN_DURABILITY_PCT = b
                .comment("Minimum tool durability percentage (0–100) required to deconstruct a Tinkers' tool into its head part at the Tinker Station. Set to 0 to allow any durability.")
                .defineInRange("minDurabilityPercent", 80, 0, 100);

        b.pop();

        b.comment("Tipi Settings").push("tipi");

        // Defaults to false, so by default sleeping in a Tipi only skips the night.
        TIPI_SET_SPAWN = b
                .comment("If true, sleeping in a Tipi sets the player's spawn point. If false, it only skips the night.")
                .define("setSpawn", false);

        TIPI_DECONSTRUCT_ON_BREAK = b
                .comment("If true, breaking a Tipi drops its crafting components instead of the Tipi item itself.")
                .define("deconstructOnBreak", true);

        b.pop();

        b.comment("Death Compass Settings").push("death_compass");

        DEATH_COMPASS_ENABLED = b.comment("Enable or disable the death compass item.")
                .define("enabled", true);

        // Minimum of 1, so the compass can always be re-attuned at least once.
        DEATH_COMPASS_MAX_RESETS = b
                .comment("Number of times the death compass can be re-attuned to a new death location.")
                .defineInRange("maxResets", 3, 1, 20);

        // Applied separately to each axis, so the default of 1 places the recorded spot within one
        // block of the death on x, y and z.
        DEATH_COMPASS_OFFSET_RANGE = b
                .comment("Random block offset (±range) applied to each axis when recording a death location. 0 = exact.")
                .defineInRange("offsetRange", 1, 0, 2000);

        b.pop();

        // Each string passed to comment becomes its own line of the section comment in the
        // generated file.
        b.comment("Minimap Compat (requires xaerominimap).",
                "Players are kept under Xaero's no_minimap effect (HUD hidden) unless they qualify via one of the methods below.",
                "Each qualification method checks equipped items (armor, hands, or Curios slots) unless noted otherwise. Leave a value empty/blank to disable that method.",
                "At least one method should be configured, or the effect can never be removed.")
           .push("minimap_compat");

        MINIMAP_COMPAT_ENABLED = b
                .comment("If true, players who don't qualify are kept under Xaero's no_minimap effect, and the effect is removed once they qualify.")
                .define("enabled", true);

        // An empty string switches a method off, so with these defaults only the Tinkers' modifier
        // below can qualify a player for the minimap.
        MINIMAP_COMPAT_ITEM = b.comment("Qualifying item registry name (e.g. 'minecraft:compass'). Empty disables this check.")
                .define("item", "");
        MINIMAP_COMPAT_TAG = b.comment("Qualifying item tag (e.g. 'primitive_stations:grants_minimap'). Empty disables this check.")
                .define("tag", "");
        MINIMAP_COMPAT_MODIFIER = b.comment("Qualifying Tinkers' Construct modifier id (requires tconstruct). Empty disables this check.")
                .define("modifier", "tconstruct:minimap");
        MINIMAP_COMPAT_STAGE = b.comment("Qualifying AStages stage name (requires astages). Empty disables this check.")
                .define("stage", "");

        b.pop();

        b.comment("World Map Compat (requires xaeroworldmap).",
                "Players are kept under Xaero's no_world_map effect (HUD hidden) unless they qualify via one of the methods below.",
                "Each qualification method checks equipped items (armor, hands, or Curios slots) unless noted otherwise. Leave a value empty/blank to disable that method.",
                "At least one method should be configured, or the effect can never be removed.")
           .push("worldmap_compat");

        WORLDMAP_COMPAT_ENABLED = b
                .comment("If true, players who don't qualify are kept under Xaero's no_world_map effect, and the effect is removed once they qualify.")
                .define("enabled", true);

        WORLDMAP_COMPAT_ITEM = b.comment("Qualifying item registry name (e.g. 'minecraft:map'). Empty disables this check.")
                .define("item", "");
        // For the world map only the tag has a default value, so the item, modifier and stage
        // methods stay off unless set.
        WORLDMAP_COMPAT_TAG = b.comment("Qualifying item tag (e.g. 'primitive_stations:grants_world_map'). Empty disables this check.")
                .define("tag", "primitive_stations:grants_world_map");
        WORLDMAP_COMPAT_MODIFIER = b.comment("Qualifying Tinkers' Construct modifier id (requires tconstruct). Empty disables this check.")
                .define("modifier", "");
        WORLDMAP_COMPAT_STAGE = b.comment("Qualifying AStages stage name (requires astages). Empty disables this check.")
                .define("stage", "");

        b.pop();

        // The final comment line notes that this check runs on the client, unlike the two map
        // sections above.
        b.comment("Jade Tooltip Overlay Compat (requires jade).",
                "Jade's block/entity tooltip overlay is hidden unless the local player qualifies via one of the methods below.",
                "Each qualification method checks equipped items (armor, hands, or Curios slots) unless noted otherwise. Leave a value empty/blank to disable that method.",
                "At least one method should be configured, or the overlay can never be shown.",
                "Unlike the minimap/world map compats, this check runs entirely client-side (Jade has no server component).")
           .push("jade_compat");

        JADE_COMPAT_ENABLED = b
                .comment("If true, Jade's tooltip overlay is hidden from players who don't qualify.")
                .define("enabled", true);

        JADE_COMPAT_ITEM = b.comment("Qualifying item registry name (e.g. 'minecraft:spyglass'). Empty disables this check.")
                .define("item", "");
        // As with the world map, only the tag method is filled in by default here.
        JADE_COMPAT_TAG = b.comment("Qualifying item tag (e.g. 'primitive_stations:grants_jade_info'). Empty disables this check.")
                .define("tag", "primitive_stations:grants_jade_info");
        JADE_COMPAT_MODIFIER = b.comment("Qualifying Tinkers' Construct modifier id (requires tconstruct). Empty disables this check.")
                .define("modifier", "");
        JADE_COMPAT_STAGE = b.comment("Qualifying AStages stage name (requires astages). Empty disables this check.")
                .define("stage", "");

        b.pop();

        // Build runs after the last pop, so every section is closed and all handles above are
        // bound to this spec.
        SPEC = b.build();
    }

    /**
     * Only 2, 3 and 4 get their own branch; any other tier, including 0, 1, negative values or 5
     * and above, returns the tier 1 range, so tier 7 gives 10 with defaults.
     */
    public static int getCreeperWardRange(int tier) {
        return switch (tier) {
            case 2 -> CREEPER_WARD_TIER2_RANGE.get();
            case 3 -> CREEPER_WARD_TIER3_RANGE.get();
            case 4 -> CREEPER_WARD_TIER4_RANGE.get();
            default -> CREEPER_WARD_TIER1_RANGE.get();
        };
    }

    /**
     * Same fallback as the Creeper Ward helper, but because anchor offsets shrink with tier, an
     * unknown tier gives the widest offset, 100 with defaults.
     */
    public static int getAnchorRange(int tier) {
        return switch (tier) {
            case 2 -> SOUL_ANCHOR_TIER2_RANGE.get();
            case 3 -> SOUL_ANCHOR_TIER3_RANGE.get();
            case 4 -> SOUL_ANCHOR_TIER4_RANGE.get();
            default -> SOUL_ANCHOR_TIER1_RANGE.get();
        };
    }

    /**
     * Unknown tiers fall back to tier 1, the smallest default range of 4.
     */
    public static int getWorkshopCoreRange(int tier) {
        return switch (tier) {
            case 2 -> WORKSHOP_CORE_TIER2_RANGE.get();
            case 3 -> WORKSHOP_CORE_TIER3_RANGE.get();
            case 4 -> WORKSHOP_CORE_TIER4_RANGE.get();
            default -> WORKSHOP_CORE_TIER1_RANGE.get();
        };
    }

    /**
     * Compares all four values rather than returning tier 4, so an edited file with tier1Range 100
     * and tier4Range 64 still yields 100.
     */
    public static int getWorkshopCoreMaxRange() {
        return Math.max(
                Math.max(WORKSHOP_CORE_TIER1_RANGE.get(), WORKSHOP_CORE_TIER2_RANGE.get()),
                Math.max(WORKSHOP_CORE_TIER3_RANGE.get(), WORKSHOP_CORE_TIER4_RANGE.get())
        );
    }
}
