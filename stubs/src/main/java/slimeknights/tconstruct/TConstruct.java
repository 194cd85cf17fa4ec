// Stand-in for Tinkers' Construct's content: the two tables, a pickaxe built from three parts, and those parts
// (host-only bootstrap() registers them under tconstruct ids).
package slimeknights.tconstruct;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.ModifiableItem;
import slimeknights.tconstruct.library.tools.part.ToolPartItem;
import slimeknights.tconstruct.tables.block.TableBlock;
import slimeknights.tconstruct.tables.block.entity.table.CraftingStationBlockEntity;
import slimeknights.tconstruct.tables.block.entity.table.TinkerStationBlockEntity;

public final class TConstruct {
    public static final String MOD_ID = "tconstruct";

    public static final Block CRAFTING_STATION = new TableBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0f), CraftingStationBlockEntity::new);
    public static final Block TINKER_STATION = new TableBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0f), TinkerStationBlockEntity::new);
    public static final BlockEntityType<CraftingStationBlockEntity> CRAFTING_STATION_BE =
            BlockEntityType.Builder.m_155273_(CraftingStationBlockEntity::new, CRAFTING_STATION).m_58966_(null);
    public static final BlockEntityType<TinkerStationBlockEntity> TINKER_STATION_BE =
            BlockEntityType.Builder.m_155273_(TinkerStationBlockEntity::new, TINKER_STATION).m_58966_(null);

    public static final ToolPartItem PICK_HEAD = new ToolPartItem(new Item.Properties());
    public static final ToolPartItem TOOL_HANDLE = new ToolPartItem(new Item.Properties());
    public static final ToolPartItem TOOL_BINDING = new ToolPartItem(new Item.Properties());
    public static final ToolDefinition PICKAXE_DEFINITION =
            new ToolDefinition(id("pickaxe"), () -> List.of(PICK_HEAD, TOOL_HANDLE, TOOL_BINDING));
    public static final ModifiableItem PICKAXE = new ModifiableItem(new Item.Properties().durability(250), PICKAXE_DEFINITION);

    private TConstruct() {}

    private static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    /** Host-only: registers the content; call after the vanilla bootstrap and before the mod's registry events. */
    public static void bootstrap() {
        // Only the first call registers anything: once the crafting station id is in the block
        // registry, each later call returns here before touching any registry.
        if (ForgeRegistries.BLOCKS.containsKey(id("crafting_station"))) return;
        ForgeRegistries.BLOCKS.register(id("crafting_station"), CRAFTING_STATION);
        ForgeRegistries.BLOCKS.register(id("tinker_station"), TINKER_STATION);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(id("crafting_station"), CRAFTING_STATION_BE);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(id("tinker_station"), TINKER_STATION_BE);
        ForgeRegistries.ITEMS.register(id("crafting_station"), new BlockItem(CRAFTING_STATION, new Item.Properties()));
        ForgeRegistries.ITEMS.register(id("tinker_station"), new BlockItem(TINKER_STATION, new Item.Properties()));
        ForgeRegistries.ITEMS.register(id("pick_head"), PICK_HEAD);
        ForgeRegistries.ITEMS.register(id("tool_handle"), TOOL_HANDLE);
        ForgeRegistries.ITEMS.register(id("tool_binding"), TOOL_BINDING);
        ForgeRegistries.ITEMS.register(id("pickaxe"), PICKAXE);
    }
}
