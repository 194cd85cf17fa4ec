// Stand-in for Forge's BlockTagsProvider: collects block tags in m_6577_ and writes data/<ns>/tags/blocks/<path>.json.
package net.minecraftforge.common.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike Forge's provider, the mod id and existing-file helper passed to the constructor are
 * ignored, so tags that are referenced are never checked against existing files.
 */
public abstract class BlockTagsProvider extends IntrinsicHolderTagsProvider<Block> implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;

    public BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
            ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.lookupProvider = lookupProvider;
    }

    protected abstract void m_6577_(HolderLookup.Provider provider);

    /**
     * Unlike Forge's run, which takes a cache and returns a future, this clears the collected
     * tags, calls m_6577_ and writes each file directly and synchronously.
     */
    @Override
    public void run() throws IOException {
        tags.clear();
        m_6577_(lookupProvider.join());
        for (Map.Entry<ResourceLocation, List<Block>> tag : tags.entrySet()) {
            JsonArray values = new JsonArray();
            for (Block block : tag.getValue()) values.add(ForgeRegistries.BLOCKS.getKey(block).toString());
            JsonObject json = new JsonObject();
            json.addProperty("replace", false);
            json.add("values", values);
            ResourceLocation id = tag.getKey();
            Path file = output.getOutputFolder()
                    .resolve("data/" + id.m_135827_() + "/tags/blocks/" + id.m_135815_() + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n");
        }
    }
}
