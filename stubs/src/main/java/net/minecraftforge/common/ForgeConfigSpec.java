// Stand-in for Forge's ForgeConfigSpec: a built list of typed values with defaults, loaded from / saved to TOML.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.minecraftforge.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** Host: reads the file (missing or invalid values fall back to their defaults and are written back); writes it when absent. */
    public void load(Path file) {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try {
                read = new TomlParser().parse(Files.readString(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ParsingException e) {
                read = null; // unreadable file: rewritten with defaults
            }
        }
        boolean dirty = read == null;
        CommentedConfig config = read != null ? read : TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (!v.accept(raw)) {
                v.reset();
                config.set(v.path, v.defaultValue);
                dirty = true;
            }
        }
        if (dirty) {
            comments.forEach((path, comment) -> {
                if (config.contains(path)) config.setComment(path, comment);
            });
            try {
                Files.createDirectories(file.toAbsolutePath().getParent());
                new TomlWriter().write(config, file, WritingMode.REPLACE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Host: puts every value back to its default. */
    public void resetToDefaults() {
        values.forEach(ConfigValue::reset);
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        /**
         * The name stays one path element here, whereas Forge splits a dotted name into several
         * levels.
         */
        public Builder push(String name) {
            currentPath.add(name);
            takeComment(null);
            return this;
        }

        public Builder pop() {
            // This stub throws IllegalStateException, whereas Forge throws
            // IllegalArgumentException when popping more levels than were pushed.
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> takeComment(String extra) {
            List<String> path = List.copyOf(currentPath);
            String comment = pendingComment == null ? extra : extra == null ? pendingComment : pendingComment + "\n" + extra;
            if (comment != null) comments.put(path, comment);
            pendingComment = null;
            return path;
        }

        private List<String> path(String name, String extra) {
            currentPath.add(name);
            List<String> path = takeComment(extra);
            currentPath.remove(currentPath.size() - 1);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        /**
         * A dotted name is kept as a single key here, whereas Forge splits it into nested levels.
         */
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path(name, null), defaultValue, type::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name, null), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name, "Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name, "Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), comments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        private final Predicate<Object> valid;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        /** Sets the live value (as Forge's set does, without saving). */
        public void set(T newValue) {
            value = newValue;
        }

        T convert(Object raw) {
            @SuppressWarnings("unchecked") T t = (T) raw;
            return t;
        }

        boolean accept(Object raw) {
            if (raw == null || !valid.test(raw)) return false;
            value = convert(raw);
            return true;
        }

        void reset() {
            value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
