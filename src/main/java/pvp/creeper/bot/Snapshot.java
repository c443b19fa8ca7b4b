package pvp.creeper.bot;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * One CSV row per call: the bot's own state, its opponent's state, up to four nearby
 * creepers or primed tnt (relative position, fuse, whether the bot owns it, whether it is tnt),
 * the floor height in eight directions at three distances, then the skill, movement and
 * action columns and the caller's match columns.
 */
final class Snapshot {
    /**
     * Column order here must match the append order in write exactly; adding a field means adding
     * it in both places, or every later column shifts.
     */
    static final String HEADER =
            "srvtick,bot,preset,tick,x,y,z,vx,vy,vz,yaw,pitch,hp,abs,ground,held,using,"
            + "ox,oy,oz,ovx,ovy,ovz,oyaw,opitch,ohp,oabs,oground,oheld,ousing,oblock,"
            + "t1dx,t1dy,t1dz,t1fuse,t1mine,t1tnt,"
            + "t2dx,t2dy,t2dz,t2fuse,t2mine,t2tnt,"
            + "t3dx,t3dy,t3dz,t3fuse,t3mine,t3tnt,"
            + "t4dx,t4dy,t4dz,t4fuse,t4mine,t4tnt,"
            + "floor24,skill,move,sprint,acts,match,round,arena,eggs,tnt,gaps,pearls,armor,oppArmor,"
            + "arrows,oppArrows,totems,oppTotemHeld,pearlCd,roomBehind,hitCd,"
            + "oppThreats,oppThreatNear,oppHeldKind";

    private static BufferedWriter out;
    private static int lines;

    private Snapshot() {}

    /**
     * Opens the file lazily on the first row, so a run that never writes a snapshot creates no
     * file. The writer stays open until close(), when the server stops.
     */
    private static BufferedWriter out() throws IOException {
        if (out == null) {
            Path dir = Path.of("dataset");
            Files.createDirectories(dir);
            // The stamp has second resolution, so two runs started within the same second would
            // target the same file name.
            String stamp = new SimpleDateFormat("MMdd-HHmmss").format(new Date());
            out = Files.newBufferedWriter(dir.resolve("sn-" + stamp + ".csv"));
            out.write(HEADER);
            out.newLine();
        }
        return out;
    }

    private static String f(double v) {
        // Locale.ROOT keeps the decimal point a dot; a comma decimal separator would split one
        // value across two CSV columns.
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String held(class_3222 p) {
        return class_7923.field_41178.method_10221(p.method_6047().method_7909()).method_12832();
    }

    static void write(class_3222 bot, class_3222 opp, UUID botId, String preset, int tick,
            String skill, Hands hands, ToIntFunction<class_1548> fuseFn, BiFunction<class_243, Double, Integer> floorFn, String match) {
        StringBuilder sb = new StringBuilder(512);
        class_243 bv = bot.method_18798();
        class_243 ov = opp.method_18798();
        sb.append(bot.method_51469().method_8503().method_3780()).append(',')
          .append(hands.name).append(',').append(preset).append(',').append(tick).append(',')
          .append(f(bot.method_23317())).append(',').append(f(bot.method_23318())).append(',').append(f(bot.method_23321())).append(',')
          .append(f(bv.field_1352)).append(',').append(f(bv.field_1351)).append(',').append(f(bv.field_1350)).append(',')
          .append(f(bot.method_36454())).append(',').append(f(bot.method_36455())).append(',')
          .append(f(bot.method_6032())).append(',').append(f(bot.method_6067())).append(',')
          .append(bot.method_24828() ? 1 : 0).append(',').append(held(bot)).append(',')
          .append(bot.method_6115() ? 1 : 0).append(',')
          .append(f(opp.method_23317())).append(',').append(f(opp.method_23318())).append(',').append(f(opp.method_23321())).append(',')
          .append(f(ov.field_1352)).append(',').append(f(ov.field_1351)).append(',').append(f(ov.field_1350)).append(',')
          .append(f(opp.method_36454())).append(',').append(f(opp.method_36455())).append(',')
          .append(f(opp.method_6032())).append(',').append(f(opp.method_6067())).append(',')
          .append(opp.method_24828() ? 1 : 0).append(',').append(held(opp)).append(',')
          .append(opp.method_6115() ? 1 : 0).append(',').append(opp.method_6039() ? 1 : 0);
        // Four nearest creepers or primed tnt within 16 blocks, relative to the bot, with fuse, ownership and kind.
        List<class_1297> tracked = new ArrayList<>(bot.method_51469().method_8333(bot, bot.method_5829().method_1014(16),
                e -> e instanceof class_1548 || e instanceof class_1541));
        // Sorting by squared distance gives the same order as true distance without a square root.
        tracked.sort(Comparator.comparingDouble(e -> e.method_5858(bot)));
        for (int slot = 0; slot < 4; slot++) {
            if (slot >= tracked.size()) {
                // An empty slot still emits six separators so the row keeps its column count when
                // fewer than four explosives are nearby.
                sb.append(",,,,,,");
            } else {
                class_1297 e = tracked.get(slot);
                Tracker.Tag tag = Tracker.tag(e);
                // Primed tnt reports its own fuse; creepers go through the caller's fuseFn
                // instead.
                int fuse = e instanceof class_1541 tnt ? tnt.method_6969() : fuseFn.applyAsInt((class_1548) e);
                sb.append(',').append(f(e.method_23317() - bot.method_23317())).append(',').append(f(e.method_23318() - bot.method_23318())).append(',')
                  .append(f(e.method_23321() - bot.method_23321())).append(',').append(fuse).append(',')
                  .append(tag != null && tag.owner.equals(botId) ? 1 : 0).append(',')
                  .append(e instanceof class_1541 ? 1 : 0);
            }
        }
        // Floor heights around the bot: 8 directions × 3 distances, as integer offsets clamped to ±8, 9 when none is found.
        sb.append(',');
        for (int dir = 0; dir < 8; dir++) {
            double angle = Math.toRadians(dir * 45);
            for (double dist : new double[]{2.0, 4.0, 6.0}) {
                class_243 probe = bot.method_73189().method_1031(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
                // The probe starts 3 blocks above the bot's feet, so floors up to that height can
                // still be found.
                Integer floorY = floorFn.apply(probe, bot.method_23318() + 3);
                // Example: a floor 12.4 below gives -12.4, clamped to -8. The value 9 is outside
                // the clamp range, so it cannot be confused with a real offset.
                sb.append(floorY == null ? "9" : String.valueOf((int) Math.round(
                        Math.max(-8, Math.min(8, floorY - bot.method_23318())))));
                // Separators go between the 24 cells but not after the last one (direction 7,
                // distance 6), so the whole field stays one semicolon-joined column.
                if (dir < 7 || dist < 6.0) sb.append(';');
            }
        }
        sb.append(',').append(skill)
          .append(',').append(hands.moving()).append(',').append(hands.sprinting() ? 1 : 0)
          .append(',').append(hands.takeActs()).append(',').append(match);
        try {
            BufferedWriter w = out();
            w.write(sb.toString());
            w.newLine();
            // Flushes every 200 rows; close() flushes the rest.
            if (++lines % 200 == 0) w.flush();
        } catch (IOException e) {
            // A write failure drops only this row; the next call tries the same writer again.
            Tracker.LOG.warn("[cbot] snapshot: {}", e.toString());
        }
    }

    /** Ends the current file; the next row opens a new one. */
    static void close() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            Tracker.LOG.warn("[cbot] snapshot: {}", e.toString());
        }
        out = null;
        lines = 0;
    }
}
