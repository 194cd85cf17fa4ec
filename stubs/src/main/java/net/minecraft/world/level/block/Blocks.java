// Stand-in for Minecraft's Blocks: the few vanilla blocks the mod and its data need; bootstrap() registers them.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = new Block(Properties.m_284310_().air().m_222994_());
    public static final Block BEDROCK = new Block(Properties.m_284310_().m_60913_(-1.0f, 3600000.0f));
    public static final Block STONE = new Block(Properties.m_284310_().m_60913_(1.5f, 6.0f));
    public static final Block COBBLESTONE = new Block(Properties.m_284310_().m_60913_(2.0f, 6.0f));
    public static final Block DIRT = new Block(Properties.m_284310_().m_60978_(0.5f));
    public static final Block OAK_PLANKS = new Block(Properties.m_284310_().m_60913_(2.0f, 3.0f));
    public static final Block OAK_LOG = new Block(Properties.m_284310_().m_60978_(2.0f));
    public static final Block f_50091_ = new CraftingTableBlock(Properties.m_284310_().m_60978_(2.5f));
    private static boolean done;

    private Blocks() {}

    // Host: registers the vanilla set under minecraft: ids (once).
    public static synchronized void bootstrap() {
        // Only these eight blocks exist and get ids, where Minecraft's Blocks holds and registers
        // every vanilla block.
        if (done) return;
        done = true;
        register("air", f_50016_);
        register("bedrock", BEDROCK);
        register("stone", STONE);
        register("cobblestone", COBBLESTONE);
        register("dirt", DIRT);
        register("oak_planks", OAK_PLANKS);
        register("oak_log", OAK_LOG);
        register("crafting_table", f_50091_);
    }

    private static void register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
    }
}
