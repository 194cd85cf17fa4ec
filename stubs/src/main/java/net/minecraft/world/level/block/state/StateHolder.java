// Stand-in for Minecraft's StateHolder: an owner's values for its properties; setValue returns the interned state.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final ImmutableMap<Property<?>, Comparable<?>> values;

    protected StateHolder(Map<Property<?>, Comparable<?>> values) {
        this.values = ImmutableMap.copyOf(values);
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return state(next);
    }

    public ImmutableMap<Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    // Host: the interned state of the same owner with these values.
    protected abstract S state(Map<Property<?>, Comparable<?>> values);
}
