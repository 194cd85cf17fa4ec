// Stand-in for Carry On's CarryOnData: what a player carries (a block with its block entity NBT, or an entity).
package tschipp.carryon.common.carry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

public class CarryOnData {
    public enum CarryType { BLOCK, ENTITY, INVALID }

    private CarryType type = CarryType.INVALID;
    private BlockState block;
    private Entity entity;
    private CompoundTag nbt = new CompoundTag();

    /** Carries the block; its block entity (if any) is saved under "tile" with its type id. */
    public void setBlock(BlockState state, @Nullable BlockEntity blockEntity) {
        type = CarryType.BLOCK;
        block = state;
        entity = null;
        nbt = new CompoundTag();
        if (blockEntity != null) {
            CompoundTag tile = blockEntity.m_187482_();
            ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(blockEntity.m_58903_());
            if (id != null) tile.m_128359_("id", id.toString());
            nbt.m_128365_("tile", tile);
        }
    }

    /** Carries the entity; its saved data is kept under "entity". */
    public void setEntity(Entity carried) {
        type = CarryType.ENTITY;
        block = null;
        entity = carried;
        nbt = new CompoundTag();
        nbt.m_128365_("entity", carried.saveWithoutId(new CompoundTag()));
    }

    public boolean isCarrying() {
        return type != CarryType.INVALID;
    }

    public boolean isCarrying(CarryType carryType) {
        return type == carryType;
    }

    public CarryType getType() {
        return type;
    }

    public BlockState getBlock() {
        return block;
    }

    public Entity getEntity() {
        return entity;
    }

    public CompoundTag getNbt() {
        return nbt;
    }

    public void clear() {
        type = CarryType.INVALID;
        block = null;
        entity = null;
        nbt = new CompoundTag();
    }

    public CarryOnData copy() {
        CarryOnData copy = new CarryOnData();
        copy.type = type;
        copy.block = block;
        copy.entity = entity;
        copy.nbt = nbt.m_6426_();
        return copy;
    }
}
