// Stand-in for Minecraft's ClientGamePacketListener: the client-bound packet listener type.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
