// Stand-in for Minecraft's DataProvider: one data generator step that writes files.
package net.minecraft.data;

import java.io.IOException;

public interface DataProvider {
    void run() throws IOException;
}
