package pvp.creeper.bot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_3222;

/**
 * Per-player inventory kits, stored as NBT under kits/ with one entry per occupied slot, encoded with
 * the vanilla item stack codec.
 */
final class Kits {
    private Kits() {
    }

    private static Path file(class_3222 p) {
        // The file name is the lower-cased player name, so names differing only in case share a
        // kit.
        return Path.of("kits", p.method_5477().getString().toLowerCase() + ".nbt");
    }

    static boolean has(class_3222 p) {
        return Files.exists(file(p));
    }

    /** Save the live inventory as the player's kit. The returned count is of the occupied slots. */
    static int save(class_3222 p) throws IOException {
        class_1661 inv = p.method_31548();
        var ops = p.method_56673().method_57093(class_2509.field_11560);
        class_2487 root = new class_2487();
        int saved = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            // getOrThrow aborts the whole save on a stack the codec cannot encode, and nothing has
            // been written yet at that point.
            class_2520 el = class_1799.field_24671.encodeStart(ops, s).getOrThrow();
            root.method_10566(Integer.toString(i), el);
            saved++;
        }
        Files.createDirectories(file(p).getParent());
        class_2507.method_30614(root, file(p));
        return saved;
    }

    /** Replace the inventory with the kit if one exists; false leaves the live inventory alone. */
    static boolean load(class_3222 p) throws IOException {
        if (!has(p)) return false;
        class_2487 root = class_2507.method_30613(file(p), class_2505.method_53898());
        var ops = p.method_56673().method_57093(class_2509.field_11560);
        class_1661 inv = p.method_31548();
        // The inventory is cleared before parsing, so slots absent from the file stay empty and
        // stacks that fail to parse are dropped.
        inv.method_5448();
        for (String key : root.method_10541()) {
            int i = Integer.parseInt(key);
            class_1799.field_24671.parse(ops, root.method_10580(key)).result()
                    .ifPresent(s -> inv.method_5447(i, s));
        }
        // The open screen handler is told the contents changed so the client sees the loaded kit.
        p.field_7498.method_7623();
        return true;
    }

}
