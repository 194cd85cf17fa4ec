// Stand-in for Minecraft's HolderLookup: only the Provider type the data generator passes around.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
