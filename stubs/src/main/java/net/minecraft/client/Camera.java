// Stand-in for Minecraft's Camera: a position and a yaw the host sets.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position = new Vec3(0, 0, 0);
    public float yRot;

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }
}
