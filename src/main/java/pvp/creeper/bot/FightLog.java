package pvp.creeper.bot;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonPrimitive;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.server.MinecraftServer;

/**
 * Fight log: while on, one JSON Lines file per fight under fightlog/, with the marks (deaths
 * included) and the damage players take, each stamped with the server tick. Off by default.
 */
final class FightLog {
    /**
     * While false, write() drops every record; a file already open stays open until close().
     */
    static boolean on = false;

    private static BufferedWriter out;
    private static int lines;
    /** The tick of the records, set by tick() before the deaths are read. */
    private static int now;

    private FightLog() {}

    /**
     * Opens the file lazily on the first record, so a fight with nothing recorded leaves no file.
     * The file is appended to, so a fight opened in the same second as the last one adds to it.
     */
    private static BufferedWriter out() throws IOException {
        if (out == null) {
            Path dir = Path.of("fightlog");
            Files.createDirectories(dir);
            // The stamp has one-second resolution and no year.
            String stamp = new SimpleDateFormat("MMdd-HHmmss").format(new Date());
            out = Files.newBufferedWriter(dir.resolve("fight-" + stamp + ".jsonl"),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return out;
    }

    private static void write(String line) {
        if (!on) return;
        try {
            BufferedWriter w = out();
            w.write(line);
            w.write('\n');
            // Flushes every 200 records; close() flushes the rest.
            if (++lines % 200 == 0) w.flush();
        } catch (IOException e) {
            // A failed write is logged and the record is lost; nothing is thrown to the caller.
            Tracker.LOG.warn("[cbot] fightlog: {}", e.toString());
        }
    }

    static void tick(MinecraftServer server, int tick) {
        now = tick;
    }

    /** A free-text mark, written as a JSON string. Nothing is written while off. */
    static void mark(String text) {
        write(String.format(Locale.ROOT, "{\"t\":%d,\"ev\":\"mark\",\"text\":%s}",
                now, new JsonPrimitive(text)));
    }

    /** Damage a player took: the attacker's name ("-" for none) and the damage type as cause. */
    static void damage(class_1309 entity, class_1282 source, float amount) {
        // Damage to anything but a player is not recorded.
        if (!on || !(entity instanceof class_1657 victim)) return;
        class_1297 attacker = source.method_5529();
        write(String.format(Locale.ROOT,
                "{\"t\":%d,\"ev\":\"damage\",\"victim\":%s,\"amount\":%.2f,\"attacker\":%s,\"cause\":\"%s\"}",
                now, new JsonPrimitive(victim.method_5477().getString()), amount,
                new JsonPrimitive(attacker == null ? "-" : attacker.method_5477().getString()),
                source.method_5525()));
    }

    /** Ends the current fight's file; the next record opens a new one. */
    static void close() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            Tracker.LOG.warn("[cbot] fightlog: {}", e.toString());
        }
        // out is cleared even when close fails, so the next record opens a fresh file.
        out = null;
        lines = 0;
    }
}
