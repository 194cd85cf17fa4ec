// Stand-in for Minecraft's IntrinsicHolderTagsProvider: a tags provider whose tags list the values themselves.
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public abstract class IntrinsicHolderTagsProvider<T> {
    // Host: the values added to each tag, by tag id.
    protected final Map<ResourceLocation, List<T>> tags = new LinkedHashMap<>();

    protected IntrinsicTagAppender<T> m_206424_(TagKey<T> tag) {
        return new IntrinsicTagAppender<>(tags.computeIfAbsent(tag.m_203879_(), k -> new ArrayList<>()));
    }

    public static class IntrinsicTagAppender<T> {
        private final List<T> values;

        IntrinsicTagAppender(List<T> values) {
            this.values = values;
        }

        public final IntrinsicTagAppender<T> m_255245_(T value) {
            values.add(value);
            return this;
        }
    }
}
