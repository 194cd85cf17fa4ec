// Stand-in for Forge's ModList: which mod ids are present (compat mods by a marker class on the classpath).
package net.minecraftforge.fml;

import java.util.Map;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Map<String, String> MARKERS = Map.of(
            "jei", "mezz.jei.api.IModPlugin",
            "tconstruct", "slimeknights.tconstruct.library.tools.nbt.ToolStack",
            "alekiships", "com.alekiponi.alekiships.common.entity.vehiclehelper.compartment.BlockCompartmentEntity",
            "carryon", "tschipp.carryon.common.carry.CarryOnData",
            "curios", "top.theillusivec4.curios.api.CuriosApi",
            "astages", "com.alessandro.astages.api.util.AStagesUtils",
            "jade", "snownee.jade.overlay.OverlayRenderer",
            "proximitycrafting", "dev.maeiro.proximitycrafting.menu.ProximityCraftingMenu");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        switch (modId) {
            case "primitive_stations", "minecraft", "forge", "xaerominimap", "xaeroworldmap":
                return true;
            default:
                String marker = MARKERS.get(modId);
                // looked up as a resource so no (mixin target) class is loaded early
                return marker != null && ModList.class.getClassLoader().getResource(marker.replace('.', '/') + ".class") != null;
        }
    }
}
