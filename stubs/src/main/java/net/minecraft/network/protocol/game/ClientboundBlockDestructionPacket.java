// Stand-in for Minecraft's ClientboundBlockDestructionPacket: a block crack overlay (breaker id, position, stage 0-9 or -1).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public class ClientboundBlockDestructionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final BlockPos pos;
    private final int progress;

    public ClientboundBlockDestructionPacket(int id, BlockPos pos, int progress) {
        this.id = id;
        this.pos = pos;
        this.progress = progress;
    }

    /** Host: the breaker id. */
    public int getId() { return id; }

    /** Host: the cracked block. */
    public BlockPos getPos() { return pos; }

    /** Host: the stage, -1 clears the overlay. */
    public int getProgress() { return progress; }

    @Override
    public String toString() { return "BlockDestruction[id=" + id + ", pos=" + pos + ", stage=" + progress + "]"; }
}
