// Stand-in for Tinkers' tinker station block entity: slot 0 holds the tool, slots 1-5 the inputs.
// No station recipes are loaded here, so its own result is always empty.
package slimeknights.tconstruct.tables.block.entity.table;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import slimeknights.tconstruct.TConstruct;
import slimeknights.tconstruct.library.tools.nbt.LazyToolStack;

public class TinkerStationBlockEntity extends TableBlockEntity {
    public static final int TOOL_SLOT = 0;
    private ItemStack result = ItemStack.f_41583_;

    public TinkerStationBlockEntity(BlockPos pos, BlockState state) {
        super(TConstruct.TINKER_STATION_BE, pos, state, 6);
    }

    public LazyToolStack getTool() {
        return LazyToolStack.from(items.getStackInSlot(TOOL_SLOT));
    }

    /** The result shown in the output slot for the current inputs. */
    public ItemStack calcResult(Player player) {
        return ItemStack.f_41583_;
    }

    /** Called when the player takes the result: the recipe's inputs are used up here. */
    public void onCraft(Player player, ItemStack result, int amount) {
        m_6596_();
    }

    /** The output slot follows the inputs, as the station recomputes it whenever a slot changes. */
    @Override
    protected void onInventoryChanged() {
        result = calcResult(null);
    }

    /** Host-only: what the output slot shows. */
    public ItemStack getResult() {
        return result;
    }

    /** Host-only: the player takes the output slot's result (empty when there is none). */
    public ItemStack takeResult(Player player) {
        ItemStack taken = result;
        if (taken.m_41619_()) return taken;
        result = ItemStack.f_41583_;
        onCraft(player, taken, taken.m_41613_());
        return taken;
    }
}
