// Stand-in for Minecraft's VoxelShape: a union of boxes in block-local coordinates (0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    // Host: the boxes making up the shape.
    public List<AABB> boxes() {
        return boxes;
    }
}
