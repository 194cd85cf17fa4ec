// Stand-in for Minecraft's chat Component: literal or translatable text; getString() resolves through LANG.
package net.minecraft.network.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface Component {
    /** Host-loaded translations (e.g. from assets/<ns>/lang/en_us.json); a missing key shows the key itself. */
    Map<String, String> LANG = new ConcurrentHashMap<>();

    String getString();

    /** translatable(key) */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** literal(text) */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
}
