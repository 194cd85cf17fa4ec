// Stand-in for Minecraft's Resource: one data file's content from one pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Holds the file's bytes; every reader decodes them anew as UTF-8.
 */
public class Resource {
    private final byte[] content;

    public Resource(byte[] content) {
        this.content = content;
    }

    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8));
    }
}
