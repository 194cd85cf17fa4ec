// Stand-in for Minecraft's MutableComponent: keeps literal text or a translation key with its arguments.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Objects;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Host: the translation key, or null for literal text. */
    public String getKey() { return key; }

    @Override
    public String getString() {
        if (literal != null) return literal;
        String pattern = LANG.getOrDefault(key, key);
        if (args.length == 0) return pattern;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format accepts any Java format here, while Minecraft's translatable text only
            // fills %s and %1$s style slots and %%.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key) && Arrays.equals(m.args, args);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args)); }

    @Override
    public String toString() {
        return literal != null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
