/*
 * Writes one-line trace records to Tracker.LOG for explosions, for arrows, creepers and clouds as
 * they load, for creeper deaths and removals, and for damage to creepers from arrows and to
 * players. Each entry point does nothing unless the shared on flag is set, then hands its message
 * to log, which adds the world's tick as the first argument. Numbers are rounded with
 * String.format, so the output is for reading, not exact replay.
 */
package pvp.creeper.bot;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Sim event trace: logs discrete events — explosions, creeper
 * spawn/death/removal, arrows, area clouds, damage — with server tick and
 * position. Off by default.
 */
public final class SimTrace {
    /**
     * Volatile, so a change made on one thread is seen by the thread running the hooks; every hook
     * checks it before doing any work.
     */
    public static volatile boolean on = false;

    static void log(class_3218 world, String fmt, Object... args) {
        // The tick fills the first {}; log(world, "x {}", 5) at tick 1200 logs "[cbot] trace
        // t=1200 x 5".
        Tracker.LOG.info("[cbot] trace t={} " + fmt, prepend(world.method_75260(), args));
    }

    private static Object[] prepend(long t, Object[] args) {
        Object[] out = new Object[args.length + 1];
        out[0] = t;
        System.arraycopy(args, 0, out, 1, args.length);
        return out;
    }

    /** Logs an explosion with its source, position, power and the nearest player. */
    public static void explosion(class_3218 world, class_1297 source, class_243 pos, float power) {
        if (!on) return;
        String who = source == null ? "none"
                : source.method_5864().method_35050() + "#" + source.method_5628();
        // False for a null or non-living source.
        boolean charged = source instanceof class_1309 living && living.method_6059(class_1294.field_50118);
        class_3222 nearest = null;
        // Starts at 1e9 so any player beats it; with no players nearest stays null, printing "-"
        // and distance 1000000000.0.
        double best = 1e9;
        for (class_3222 p : world.method_18456()) {
            double d = p.method_73189().method_1022(pos);
            // Strict comparison keeps the earlier player on a tie.
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        log(world, "explosion by {} charged={} at {} power {} nearest player {} {}",
                who, charged, Tracker.fmtVec(pos), String.format("%.2f", power),
                nearest == null ? "-" : nearest.method_5477().getString(),
                String.format("%.1f", best));
    }

    static void load(class_1297 entity, class_3218 world) {
        // The three checks are independent; an entity matching none logs nothing.
        if (on && entity instanceof class_1665 arrow) {
            log(world, "arrow #{} at {} vel {}", arrow.method_5628(), Tracker.fmtVec(arrow.method_73189()),
                    String.format("%.2f,%.2f,%.2f", arrow.method_18798().field_1352, arrow.method_18798().field_1351, arrow.method_18798().field_1350));
        }
        if (on && entity instanceof class_1548 creeper) {
            log(world, "creeper #{} spawned at {}", creeper.method_5628(), Tracker.fmtVec(creeper.method_73189()));
        }
        if (on && entity instanceof class_1295 cloud) {
            log(world, "cloud #{} at {} radius {}", cloud.method_5628(), Tracker.fmtVec(cloud.method_73189()),
                    String.format("%.1f", cloud.method_5599()));
        }
    }

    /** Logs a creeper's death with its damage source. */
    static void death(class_1309 entity, class_1282 source) {
        // Needs both a creeper and the world type log takes, since log reads the tick from it;
        // otherwise nothing is logged.
        if (on && entity instanceof class_1548 creeper && entity.method_73183() instanceof class_3218 world) {
            log(world, "creeper #{} KILLED by {} charged={} at {}",
                    creeper.method_5628(), source.method_5525(),
                    creeper.method_6059(class_1294.field_50118), Tracker.fmtVec(creeper.method_73189()));
        }
    }

    static void unload(class_1297 entity, class_3218 world) {
        if (on && entity instanceof class_1548 creeper) {
            log(world, "creeper #{} removed reason={} charged={} health={} at {}",
                    creeper.method_5628(), creeper.method_35049(),
                    creeper.method_6059(class_1294.field_50118),
                    String.format("%.1f", creeper.method_6032()),
                    Tracker.fmtVec(creeper.method_73189()));
        }
    }

    static void damage(class_1309 entity, class_1282 source, float amount) {
        if (on && entity instanceof class_1548 && source.method_5526() instanceof class_1665
                && entity.method_73183() instanceof class_3218 world) {
            log(world, "creeper #{} hit by arrow for {} at {} vel {}",
                    entity.method_5628(), String.format("%.1f", amount), Tracker.fmtVec(entity.method_73189()),
                    String.format("%.2f,%.2f,%.2f", entity.method_18798().field_1352, entity.method_18798().field_1351, entity.method_18798().field_1350));
        }
        // Separate from the creeper check, so every hit on a player is logged whatever its source;
        // the attacker shows "-" when there is none.
        if (on && entity instanceof class_1657 && entity.method_73183() instanceof class_3218 world) {
            log(world, "player {} took {} from {} (attacker {}) at {} vel {}",
                    entity.method_5477().getString(), String.format("%.1f", amount), source.method_5525(),
                    source.method_5529() == null ? "-" : source.method_5529().method_5864().method_35050(),
                    Tracker.fmtVec(entity.method_73189()),
                    String.format("%.2f,%.2f,%.2f", entity.method_18798().field_1352, entity.method_18798().field_1351, entity.method_18798().field_1350));
        }
    }

    private SimTrace() {
    }
}
