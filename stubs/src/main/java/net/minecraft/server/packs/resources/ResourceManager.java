// Stand-in for Minecraft's ResourceManager: lists the data files of all packs under a folder.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    // Files under data/<ns>/<folder>/ whose location (path including the folder) passes the filter; each with one resource per pack.
    Map<ResourceLocation, List<Resource>> m_214160_(String folder, Predicate<ResourceLocation> filter);
}
