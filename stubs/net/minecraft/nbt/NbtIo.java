package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/** Stand-in (stubs/) for Minecraft's NbtIo: writes and reads a compound as uncompressed binary NBT. */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(out, tag);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound: " + file);
            in.readUTF();
            return (CompoundTag) readPayload(in, Tag.TAG_COMPOUND);
        }
    }

    private static int typeOf(Object value) {
        if (value instanceof Byte) return Tag.TAG_BYTE;
        if (value instanceof Integer) return Tag.TAG_INT;
        if (value instanceof Long) return Tag.TAG_LONG;
        if (value instanceof Double) return Tag.TAG_DOUBLE;
        if (value instanceof String) return Tag.TAG_STRING;
        if (value instanceof ListTag) return Tag.TAG_LIST;
        return Tag.TAG_COMPOUND;
    }

    private static void writePayload(DataOutputStream out, Object value) throws IOException {
        switch (typeOf(value)) {
            case Tag.TAG_BYTE -> out.writeByte((Byte) value);
            case Tag.TAG_INT -> out.writeInt((Integer) value);
            case Tag.TAG_LONG -> out.writeLong((Long) value);
            case Tag.TAG_DOUBLE -> out.writeDouble((Double) value);
            case Tag.TAG_STRING -> out.writeUTF((String) value);
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) value;
                out.writeByte(list.isEmpty() ? 0 : typeOf(list.get(0)));
                out.writeInt(list.size());
                for (Tag element : list) writePayload(out, element);
            }
            default -> {
                for (Map.Entry<String, Object> entry : ((CompoundTag) value).values.entrySet()) {
                    out.writeByte(typeOf(entry.getValue()));
                    out.writeUTF(entry.getKey());
                    writePayload(out, entry.getValue());
                }
                out.writeByte(0);
            }
        }
    }

    private static Object readPayload(DataInputStream in, int type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return in.readByte();
            case Tag.TAG_INT: return in.readInt();
            case Tag.TAG_LONG: return in.readLong();
            case Tag.TAG_DOUBLE: return in.readDouble();
            case Tag.TAG_STRING: return in.readUTF();
            case Tag.TAG_LIST: {
                int elementType = in.readByte();
                ListTag list = new ListTag();
                // A list of numbers or strings fails here with ClassCastException, as only tags
                // can be added; the game reads such lists.
                for (int i = in.readInt(); i > 0; i--) list.add((Tag) readPayload(in, elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.values.put(key, readPayload(in, t));
                }
                return tag;
            }
            // Only byte, int, long, double, string, list and compound tags are read here; the
            // game's reader also takes short, float and array tags.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
