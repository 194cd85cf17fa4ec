// Stand-in for Minecraft's RespawnAnchorBlock: a block with a 0..4 charge property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike Minecraft's, this stub has no charging, use or explosion behaviour.
 */
public class RespawnAnchorBlock extends Block {
    public static final IntegerProperty f_55833_ = IntegerProperty.create("charges", 0, 4);

    public RespawnAnchorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_55833_);
    }
}
