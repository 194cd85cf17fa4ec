// Host-only tag contents: which objects (items, blocks, ...) each TagKey holds, filled by the data loader.
package net.minecraft.tags;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TagRegistry {
    private static final Map<TagKey<?>, Set<Object>> TAGS = new ConcurrentHashMap<>();

    private TagRegistry() {}

    public static void bind(TagKey<?> tag, Collection<?> values) {
        TAGS.put(tag, new LinkedHashSet<>(values));
    }

    public static boolean contains(TagKey<?> tag, Object value) {
        Set<Object> set = TAGS.get(tag);
        return set != null && set.contains(value);
    }

    public static Collection<?> values(TagKey<?> tag) {
        Set<Object> set = TAGS.get(tag);
        return set == null ? List.of() : List.copyOf(set);
    }

    public static void clear() { TAGS.clear(); }
}
