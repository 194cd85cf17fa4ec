// Stand-in for Minecraft's GsonHelper: JSON parsing that throws JsonSyntaxException like Minecraft.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    /** parse(String) -> JsonObject */
    public static JsonObject m_13864_(String json) {
        JsonElement e;
        try {
            // Gson's JsonParser reads leniently, while Minecraft's parse(String) reads strictly.
            e = JsonParser.parseString(json);
        } catch (JsonParseException ex) {
            throw new JsonSyntaxException(ex.getMessage(), ex);
        }
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected JSON object, was " + e);
        return e.getAsJsonObject();
    }
}
