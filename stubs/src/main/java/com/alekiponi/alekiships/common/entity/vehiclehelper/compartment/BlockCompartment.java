// Stand-in for AlekiShips' BlockCompartment: a compartment that shows a block.
package com.alekiponi.alekiships.common.entity.vehiclehelper.compartment;

import net.minecraft.world.level.block.state.BlockState;

public interface BlockCompartment {
    BlockState getDisplayBlockState();
}
