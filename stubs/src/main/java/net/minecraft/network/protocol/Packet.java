// Stand-in for Minecraft's Packet: a message to a packet listener; the host keeps packets as objects.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
