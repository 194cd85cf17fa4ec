// Stand-in for Minecraft's EntityDataSerializers: the serializer kinds the mod defines data with.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

public final class EntityDataSerializers {
    /** COMPOUND_TAG: values are copied */
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>(CompoundTag::m_6426_);

    private EntityDataSerializers() {}
}
