// Stand-in for Minecraft's SynchedEntityData: an entity's defined data values (one JVM, so nothing is sent).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<Integer, Object> values = new HashMap<>();

    /** defineId(entityClass, serializer): ids follow on from the superclasses' ids */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            if (NEXT_ID.containsKey(c)) {
                id = NEXT_ID.get(c);
                break;
            }
        }
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    /** define(accessor, initial) */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        values.put(key.id(), value);
    }

    /** get(accessor) */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Could not find data item for id " + key.id());
        return (T) values.get(key.id());
    }

    /** set(accessor, value): stores a copy when the value changed */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(value, m_135370_(key))) values.put(key.id(), key.serializer().copier().apply(value));
    }
}
