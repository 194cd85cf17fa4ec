// Stand-in for Forge's ForgeRegistry: an insertion-ordered registry; a defaulted one (items, blocks) answers its default for unknown ids.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.*;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> registryKey;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> registryKey, ResourceLocation defaultKey) {
        this.registryKey = registryKey;
        this.defaultKey = defaultKey;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return registryKey;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        ResourceLocation id = byValue.get(value);
        // For an unknown value this stub answers defaultKey only once that id is registered, else
        // null, unlike Forge, which answers defaultKey in any defaulted registry.
        return id == null && defaultKey != null && byId.containsKey(defaultKey) ? defaultKey : id;
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        V value = byId.get(key);
        return value == null && defaultKey != null ? byId.get(defaultKey) : value;
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byId.containsKey(key);
    }

    @Override
    public synchronized Collection<V> getValues() {
        return List.copyOf(byId.values());
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        Objects.requireNonNull(value, () -> "null value for " + key);
        if (byId.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + registryKey);
        if (byValue.containsKey(value)) throw new IllegalStateException(key + ": value already registered as " + byValue.get(value));
        byId.put(key, value);
        byValue.put(value, key);
    }
}
