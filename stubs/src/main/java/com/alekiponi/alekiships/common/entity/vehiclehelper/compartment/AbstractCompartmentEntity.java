// Stand-in for AlekiShips' AbstractCompartmentEntity: a seat-like slot on a ship that can hold something.
package com.alekiponi.alekiships.common.entity.vehiclehelper.compartment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class AbstractCompartmentEntity extends Entity {
    protected AbstractCompartmentEntity(Level level) {
        super(level);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    /** Puts the replacement compartment where this one is and removes this one. */
    protected void replaceWith(AbstractCompartmentEntity next) {
        next.moveTo(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        discard();
        m_9236_().m_7967_(next);
    }
}
