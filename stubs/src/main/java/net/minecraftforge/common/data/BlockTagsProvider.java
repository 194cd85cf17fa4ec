// Stand-in for Forge's BlockTagsProvider: collects block tags in m_6577_ and writes data/<ns>/tags/blocks/<path>.json.
package net.minecraftforge.common.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockTagsProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final Map<ResourceLocation, List<Block>> tags = new LinkedHashMap<>();

    public BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
            ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.lookupProvider = lookupProvider;
    }

    protected abstract void m_6577_(HolderLookup.Provider provider);

    protected TagAppender m_206424_(TagKey<Block> tag) {
        return new TagAppender(tags.computeIfAbsent(tag.m_203879_(), k -> new ArrayList<>()));
    }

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

    public static class TagAppender {
        private final List<Block> values;

        TagAppender(List<Block> values) {
            this.values = values;
        }

        public TagAppender m_255245_(Block block) {
            values.add(block);
            return this;
        }
    }
}
