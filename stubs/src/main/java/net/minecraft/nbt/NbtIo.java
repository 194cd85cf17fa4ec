// Stand-in for Minecraft's NbtIo: binary NBT, as in Minecraft's format (type byte, name, payload).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    /** Host: writes a named root compound (name ""). */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    /** Host: reads a root compound written by write; null when the root is an end tag. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        // An end tag at the root gives null here; Minecraft's read throws for any root that is not
        // a compound, and its FriendlyByteBuf checks the end byte itself first.
        if (type == Tag.TAG_END) return null;
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof NumericTag n) {
            switch (n.m_7060_()) {
                case Tag.TAG_BYTE -> out.writeByte(n.value().byteValue());
                case Tag.TAG_SHORT -> out.writeShort(n.value().shortValue());
                case Tag.TAG_INT -> out.writeInt(n.value().intValue());
                case Tag.TAG_LONG -> out.writeLong(n.value().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(n.value().floatValue());
                default -> out.writeDouble(n.value().doubleValue());
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.value());
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.m_128648_().length);
            for (int i : a.m_128648_()) out.writeInt(i);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.m_7264_());
            out.writeInt(l.size());
            for (Tag t : l) writePayload(t, out);
        } else if (tag instanceof CompoundTag c) {
            for (String key : c.m_128431_()) {
                Tag t = c.m_128423_(key);
                out.writeByte(t.m_7060_());
                out.writeUTF(key);
                writePayload(t, out);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("Unsupported tag " + tag);
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        // Depth is capped as in Minecraft, but no count of bytes read is kept, so Minecraft's
        // NbtAccounter size limit is not enforced.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: return NumericTag.ofByte(in.readByte());
            case Tag.TAG_SHORT: return NumericTag.ofShort(in.readShort());
            case Tag.TAG_INT: return NumericTag.ofInt(in.readInt());
            case Tag.TAG_LONG: return NumericTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT: return NumericTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE: return NumericTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING: return new StringTag(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = in.readInt();
                // A list read with no elements gets element type end here, whereas Minecraft keeps
                // the element type written in the stream.
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(elem, in, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    c.m_128365_(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            // Byte and long arrays land here and fail, though Minecraft's format reads them.
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
