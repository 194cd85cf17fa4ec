/*
 * Decides at mixin load time whether each compat mixin is applied, based on whether a marker class
 * from its target mod can be found as a resource. Each mixin is matched by the end of its class
 * name. Mixins needing both AlekiShips and Carry On require both markers, and any name not matched
 * is applied. onLoad only logs what it finds and stores nothing, so shouldApplyMixin runs its
 * checks again for every mixin it is asked about.
 */
package com.dalvanix.primitive_stations.mixin.compat;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Gates compat mixins on their required mods being present so they never
 * load without their targets.
 *
 * - BlockCompartmentRendererMixin requires AlekiShips
 * - CarryOnDataMixin requires Carry On
 * - PickupHandlerMixin, EmptyCompartmentEntityMixin and BlockCompartmentEntityMixin
 *   require AlekiShips + Carry On
 * - ProximityCraftingMenuMixin requires Proximity Crafting
 * - JadeOverlayMixin requires Jade
 * - TinkerDeconstructMixin requires Tinkers' Construct
 */
public class CompatMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LogManager.getLogger("primitive_stations/compat");

    /**
     * Logs each detected mod once at load. The results are discarded and never reused.
     */
    @Override
    public void onLoad(String mixinPackage) {
        boolean hasAlekiShips = classExists("com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity");
        boolean hasCarryOn = classExists("tschipp.carryon.common.carry.CarryOnData");
        boolean hasPC = classExists("dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu");
        boolean hasJade = classExists("snownee.jade.overlay.OverlayRenderer");
        boolean hasTC = classExists("slimeknights.tconstruct.tables.block.entity.table.TinkerStationBlockEntity");
        LOGGER.info("[PrimitiveStations] AlekiShips compat: {}, CarryOn compat: {}, ProximityCrafting compat: {}, Jade compat: {}, TinkersConstruct compat: {}",
                hasAlekiShips, hasCarryOn, hasPC, hasJade, hasTC);
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null leaves the refmap to whatever the mixin config declares.
        return null;
    }

    /**
     * The suffix tests never overlap: for example, BlockCompartmentEntityMixin doesn't end with
     * BlockCompartmentRendererMixin, so it reaches the branch that needs both mods.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        boolean hasAlekiShips = classExists("com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity");
        boolean hasCarryOn = classExists("tschipp.carryon.common.carry.CarryOnData");
        boolean hasPC = classExists("dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu");

        if (mixinClassName.endsWith("BlockCompartmentRendererMixin")) {
            LOGGER.info("[PrimitiveStations] {} -> {}: {}", mixinClassName, targetClassName,
                    hasAlekiShips ? "applying" : "skipping (AlekiShips not present)");
            return hasAlekiShips;
        } else if (mixinClassName.endsWith("CarryOnDataMixin")) {
            LOGGER.info("[PrimitiveStations] {} -> {}: {}", mixinClassName, targetClassName,
                    hasCarryOn ? "applying" : "skipping (CarryOn not present)");
            return hasCarryOn;
        } else if (mixinClassName.endsWith("PickupHandlerMixin") ||
                mixinClassName.endsWith("EmptyCompartmentEntityMixin") ||
                mixinClassName.endsWith("BlockCompartmentEntityMixin")) {
            // PickupHandlerMixin, EmptyCompartmentEntityMixin and BlockCompartmentEntityMixin each
            // need both mods at once.
            boolean apply = hasAlekiShips && hasCarryOn;
            LOGGER.info("[PrimitiveStations] {} -> {}: {}", mixinClassName, targetClassName,
                    apply ? "applying" : "skipping (missing deps)");
            return apply;
        } else if (mixinClassName.endsWith("ProximityCraftingMenuMixin")) {
            LOGGER.info("[PrimitiveStations] {} -> {}: {}", mixinClassName, targetClassName,
                    hasPC ? "applying" : "skipping (ProximityCrafting not present)");
            return hasPC;
        } else if (mixinClassName.endsWith("JadeOverlayMixin")) {
            // The Jade and Tinkers' Construct checks run only inside their own branches, rather
            // than for every mixin.
            boolean hasJade = classExists("snownee.jade.overlay.OverlayRenderer");
            LOGGER.info("[PrimitiveStations] {} -> {}: {}", mixinClassName, targetClassName,
                    hasJade ? "applying" : "skipping (Jade not present)");
            return hasJade;
        } else if (mixinClassName.endsWith("TinkerDeconstructMixin")) {
            boolean hasTC = classExists("slimeknights.tconstruct.tables.block.entity.table.TinkerStationBlockEntity");
            LOGGER.info("[PrimitiveStations] {} -> {}: {}", mixinClassName, targetClassName,
                    hasTC ? "applying" : "skipping (TinkersConstruct not present)");
            return hasTC;
        }
        // Any mixin whose name matches none of the suffixes is applied unconditionally.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    // Checks for the class file as a resource so the class itself is never loaded.
    private static boolean classExists(String className) {
        // For example, tschipp.carryon.common.carry.CarryOnData becomes the resource path
        // tschipp/carryon/common/carry/CarryOnData.class, which is looked up through this plugin's
        // class loader.
        return CompatMixinPlugin.class.getClassLoader()
                .getResource(className.replace('.', '/') + ".class") != null;
    }
}
