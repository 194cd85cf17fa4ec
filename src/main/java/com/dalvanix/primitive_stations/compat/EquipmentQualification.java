package com.dalvanix.primitive_stations.compat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.helper.ModifierUtil;

/**
 * Shared "does this player qualify for a gated feature" check, used by the compat
 * integrations. Equipped gear is checked against an explicit item id, an item tag and
 * a Tinker's Construct modifier, and the player is also checked for an AStages stage;
 * any single match is enough to qualify. The modifier and stage checks are each gated
 * on their own mod being loaded so the classes touching those APIs are never reached
 * otherwise.
 */
public final class EquipmentQualification {

    /**
     * Pre-parsed gating conditions. Each field is {@code null} when unset/blank, and
     * that condition is simply skipped during matching.
     *
     * @param item     the item id that qualifies it, or {@code null} to skip.
     * @param tag      the item tag that qualifies it, or {@code null} to skip.
     * @param modifier the Tinker's Construct modifier that qualifies it, or {@code null} to skip.
     * @param stage    the AStages player stage that qualifies it, or {@code null} to skip.
     */
    public record Config(ResourceLocation item, TagKey<Item> tag, ResourceLocation modifier, String stage) {

        /** Parses raw config strings into a ready-to-match {@link Config}. */
        public static Config fromStrings(String item, String tag, String modifier, String stage) {
            // A null or blank string becomes a null field, so that condition is skipped during
            // matching. A Config with every field null never qualifies anyone.
            return new Config(parseResource(item), parseTag(tag), parseResource(modifier), blankToNull(stage));
        }

        /**
         * Null or blank input gives null so the condition is skipped.
         */
        private static ResourceLocation parseResource(String value) {
            return value == null || value.isBlank() ? null : ResourceLocation.m_135820_(value);
        }

        /**
         * Uses the same blank handling as item ids, so a blank tag string gives null and no tag
         * check.
         */
        private static TagKey<Item> parseTag(String value) {
            ResourceLocation rl = parseResource(value);
            return rl == null ? null : TagKey.m_203882_(Registries.f_256913_, rl);
        }

        private static String blankToNull(String value) {
            return value == null || value.isBlank() ? null : value;
        }
    }

    /** Server-side check; the stage condition reads the player's stages on the server. */
    public static boolean qualifiesServer(ServerPlayer player, Config config) {
        // Gear is checked first, and the stage lookup runs only when no equipped item matches.
        if (hasMatchingEquipment(player, config)) {
            return true;
        }
        // Keep this order: a null stage short-circuits first, and the loaded check must come
        // before AStagesCompat so its API classes never load when AStages is absent.
        return config.stage() != null
                && ModList.get().isLoaded("astages")
                && AStagesCompat.serverHasStage(player, config.stage());
    }

    /** Client-side check; the stage condition reads the local client player's stages. */
    public static boolean qualifiesClient(Player player, Config config) {
        // The player argument is used only for gear. The stage part always reads the local client
        // player.
        if (hasMatchingEquipment(player, config)) {
            return true;
        }
        return config.stage() != null
                && ModList.get().isLoaded("astages")
                && AStagesCompat.clientHasStage(config.stage());
    }

    /** Gear checks shared by both sides: equipped armor/hands plus the Curios slots (when present). */
    private static boolean hasMatchingEquipment(Player player, Config config) {
        // Walks every EquipmentSlot, covering both hands and all armour, and returns on the first
        // match.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (matches(player.m_6844_(slot), config)) {
                return true;
            }
        }
        // The loaded check must come first. It keeps CuriosCompat, and with it the Curios API,
        // from loading when Curios is absent.
        if (ModList.get().isLoaded("curios")
                && CuriosCompat.hasEquippedMatching(player, stack -> matches(stack, config))) {
            return true;
        }
        return false;
    }

    /**
     * The conditions are tried in order: item id, tag, then modifier. Any single match returns
     * true, and null conditions are skipped.
     */
    private static boolean matches(ItemStack stack, Config config) {
        if (stack.m_41619_()) {
            return false;
        }
        if (config.item() != null && config.item().equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))) {
            return true;
        }
        if (config.tag() != null && stack.m_204117_(config.tag())) {
            return true;
        }
        // Tinker's Construct modifier: a tool qualifies if it carries the configured
        // modifier at any level. Gated on Tinker's being loaded so the modifier
        // utility is never reached otherwise.
        if (config.modifier() != null && ModList.get().isLoaded("tconstruct")
                && ModifierUtil.getModifierLevel(stack, new ModifierId(config.modifier())) > 0) {
            return true;
        }
        return false;
    }

    private EquipmentQualification() {}
}
