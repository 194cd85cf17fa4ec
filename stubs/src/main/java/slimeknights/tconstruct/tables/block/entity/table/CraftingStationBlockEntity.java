// Stand-in for Tinkers' crafting station block entity: a 3x3 grid that keeps its items.
package slimeknights.tconstruct.tables.block.entity.table;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import slimeknights.tconstruct.TConstruct;

public class CraftingStationBlockEntity extends TableBlockEntity {
    public CraftingStationBlockEntity(BlockPos pos, BlockState state) {
        super(TConstruct.CRAFTING_STATION_BE, pos, state, 9);
    }
}
