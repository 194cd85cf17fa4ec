// Stand-in for Minecraft's BedBlock: only its type is checked (a valid vanilla spawn).
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }
}
