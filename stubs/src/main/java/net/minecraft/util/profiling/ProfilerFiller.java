// Stand-in for Minecraft's ProfilerFiller: passed to reload listeners; the host's profiler records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
