// Stand-in for Minecraft's Registry: only a type marker for registry keys (Forge's IForgeRegistry does the work).
package net.minecraft.core;

public interface Registry<T> {
}
