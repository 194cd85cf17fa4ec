// Stand-in for Jade's OverlayRenderer: decides whether the look-at tooltip is shown.
package snownee.jade.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;

public final class OverlayRenderer {
    private OverlayRenderer() {}

    /** Shown while a player in the world looks at a block or an entity. */
    public static boolean shouldShow() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return false;
        HitResult hit = mc.f_91077_;
        return hit != null && hit.m_6662_() != HitResult.Type.MISS;
    }
}
