// Stand-in for Minecraft's Creeper: a living entity whose explosion the creeper ward guards against.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public class Creeper extends LivingEntity {
    public Creeper(Level level) {
        super(level);
    }

    // Host: the creeper blows up as an unpowered creeper does (radius 3) and is removed.
    public Explosion explode() {
        Explosion explosion = m_9236_().explode(this, m_20185_(), m_20186_(), m_20189_(), 3.0F);
        discard();
        return explosion;
    }
}
