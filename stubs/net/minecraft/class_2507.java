// Stand-in for Minecraft's NbtIo (intermediary class_2507), for this mod's code only: NBT files, in the stand-in's own
// gzip'd binary form (tag byte 10 compound, 8 string, 3 int; a compound is a count then name/node pairs).
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Not readable by Minecraft's NbtIo, nor its files by this: real NBT names the root and ends each
 * compound with an end tag, not a leading count.
 */
public final class class_2507 {
    private class_2507() {
    }

    /** readCompressed */
    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        // The size tracker is ignored here; Minecraft's reader counts bytes against it.
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != 10) throw new IOException("root of " + path + " is not a compound");
            return readCompound(in);
        }
    }

    /** writeCompressed */
    public static void method_30614(class_2487 root, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            write(out, root);
        }
    }

    private static void write(DataOutputStream out, class_2520 node) throws IOException {
        if (node instanceof class_2487 c) {
            out.writeByte(10);
            out.writeInt(c.method_10541().size());
            for (String key : c.method_10541()) {
                out.writeUTF(key);
                write(out, c.method_10580(key));
            }
        } else if (node instanceof class_2520.NbtString s) {
            out.writeByte(8);
            out.writeUTF(s.value());
        } else if (node instanceof class_2520.NbtInt i) {
            out.writeByte(3);
            out.writeInt(i.value());
        } else {
            throw new IOException("cannot write NBT node " + node);
        }
    }

    private static class_2520 read(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        return switch (tag) {
            case 10 -> readCompound(in);
            case 8 -> new class_2520.NbtString(in.readUTF());
            case 3 -> new class_2520.NbtInt(in.readInt());
            default -> throw new IOException("unknown NBT tag " + tag);
        };
    }

    private static class_2487 readCompound(DataInputStream in) throws IOException {
        class_2487 c = new class_2487();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            c.method_10566(key, read(in));
        }
        return c;
    }
}
