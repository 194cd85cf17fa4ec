// Stand-in for Minecraft's BedBlock: its type is checked (a valid vanilla spawn) and its OCCUPIED set by Forge's setBedOccupied.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class BedBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_49441_ = BooleanProperty.create("occupied");

    public BedBlock(Properties properties) {
        super(properties);
    }
}
