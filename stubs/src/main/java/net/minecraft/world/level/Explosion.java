// Stand-in for Minecraft's Explosion: its source, centre and the (clearable) list of blocks it breaks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    @Nullable
    private final Entity source;
    private final double x, y, z;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(@Nullable Entity source, double x, double y, double z) {
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public List<BlockPos> m_46081_() {
        return toBlow;
    }

    @Nullable
    public Entity m_253049_() {
        return source;
    }

    // Forge: the centre.
    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }
}
