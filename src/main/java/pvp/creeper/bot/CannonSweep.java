package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

import pvp.creeper.config.Config;
import pvp.creeper.mixin.CreeperFuseAccessor;

/**
 * Sweeps cannon setups: a lit creeper at the origin, a TNT placed at a given radius, height offset and
 * remaining-fuse lead. Each run is traced after the creeper blows and logged as one tuple: horizontal
 * distance, apex height, apex tick, end height, first landing distance, bounce count and flight ticks.
 *
 * <p>Radii cover d² 1..16, three height offsets and leads 0..19, one run at a time; before each run the
 * area around the origin is cleared of TNT, creepers and the previously placed block.
 */
final class CannonSweep {
    /** Discrete d² values to sweep (radius = sqrt(d²)). */
    private static final double[] RADII = {1.0, 1.414, 2.0, 2.236, 2.828, 3.0, 3.162, 3.606, 4.0};
    /** Height offsets: level, TNT one block up on a placed block, creeper one block up on a placed block. */
    private static final int[] DYS = {0, 1, -1};
    /** Largest remaining-fuse lead, in ticks, to try. */
    private static final int MAX_LEAD = 19;

    private record Sample(double radius, int dy, int lead) {}
    /**
     * Filled in order: dy outermost, then radius, then lead, giving 3 × 9 × 20 = 540 samples.
     */
    private static final Deque<Sample> QUEUE = new ArrayDeque<>();

    private static class_3218 world;
    private static class_243 origin;
    private static Sample current;
    private static class_1548 creeper;
    private static class_1541 tnt;
    private static class_243 from;
    private static double floor;
    private static int phase;
    private static int age;
    private static boolean blasted, wasGround;
    private static double apex;
    private static int apexTick;
    private static double land;
    private static int bounces, flight, sinceBlast;
    private static class_243 last, lastVel;
    private static class_2338 placedBlock;

    static boolean running() { return current != null || !QUEUE.isEmpty(); }
    /**
     * The sample in progress counts as remaining until it is logged or dropped.
     */
    static int remaining() { return QUEUE.size() + (current == null ? 0 : 1); }

    static void start(class_3218 w, class_243 at) {
        QUEUE.clear();
        world = w;
        // The origin is derived from the block position of the point rather than the raw point.
        origin = class_243.method_24955(class_2338.method_49638(at));
        current = null;
        // Phase 1 waits for the fuse and places the TNT, phase 2 traces it, and 0 means nothing is
        // in progress.
        phase = 0;
        for (int dy : DYS) {
            for (double radius : RADII) {
                for (int lead = 0; lead <= MAX_LEAD; lead++) {
                    QUEUE.add(new Sample(radius, dy, lead));
                }
            }
        }
        Tracker.LOG.info("[cbot] cannon sweep: {} samples, origin {}", QUEUE.size(), origin);
        // Column header for the sample lines.
        Tracker.LOG.info("[cbot] cansweep radius dy lead flat apex apextick burst land bounces flight");
    }

    /**
     * Leaves entities and any placed block in the world; they are cleared when the next sample is
     * started.
     */
    static void stop() {
        QUEUE.clear();
        current = null;
        tnt = null;
    }

    static void tick() {
        if (world == null) return;
        if (current == null) {
            if (QUEUE.isEmpty()) return;
            // Each sample starts on a cleared area. The return means the first fuse check happens
            // on the next tick.
            clear();
            current = QUEUE.poll();
            spawn(current);
            return;
        }
        // Counts ticks since spawn while in phase 1 and since TNT placement while in phase 2,
        // because placeTnt resets it.
        age++;
        if (phase == 1) {
            placeTnt();
        } else if (phase == 2) {
            trace();
        }
    }

    private static void spawn(Sample sample) {
        class_2338 stoodOn = class_2338.method_49638(origin).method_10074();
        // Raise the creeper by one block on a placed block.
        if (sample.dy() < 0) {
            placedBlock = stoodOn.method_10084();
            world.method_8501(placedBlock, class_2246.field_10360.method_9564());
        }
        // With dy = -1 this is origin y + max(0, 1) = origin y + 1, on top of the placed block;
        // otherwise origin y.
        double sy = origin.field_1351 + Math.max(0, -sample.dy());
        creeper = (class_1548) class_1299.field_6046.method_5883(world, class_3730.field_16462);
        // A failed spawn drops the sample without a log line; the next tick takes the next sample.
        if (creeper == null) {
            current = null;
            return;
        }
        creeper.method_5808(origin.field_1352, sy, origin.field_1350, 0.0F, 0.0F);
        creeper.method_5684(true);
        world.method_8649(creeper);
        creeper.method_7004();
        tnt = null;
        age = 0;
        phase = 1;
    }

    private static void placeTnt() {
        if (creeper == null || !creeper.method_5805()) {
            // The creeper blew before its fuse came down to the lead (always so at lead 0).
            Tracker.LOG.info("[cbot] cansweep {} {} {} gone",
                    Tracker.fmt(current.radius()), current.dy(), current.lead());
            current = null;
            phase = 0;
            return;
        }
        creeper.method_7004();
        CreeperFuseAccessor fuseAccessor = (CreeperFuseAccessor) creeper;
        // Wait until the creeper's remaining fuse is down to the sample's lead.
        if (fuseAccessor.creeperpvp$getFuseTime() - fuseAccessor.creeperpvp$getFuse() > current.lead()) {
            // Give up on the sample after 80 ticks of waiting.
            if (age > 80) {
                Tracker.LOG.info("[cbot] cansweep {} {} {} nofuse",
                        Tracker.fmt(current.radius()), current.dy(), current.lead());
                current = null;
                phase = 0;
            }
            return;
        }
        // TNT is always offset along +x only, at the sample radius.
        class_243 at = origin.method_1031(current.radius(), 0.0, 0.0);
        // The floor stays at origin height even when the TNT is lifted by a block, so dy = 1
        // heights include that block.
        floor = origin.field_1351;
        if (current.dy() > 0) {
            placedBlock = class_2338.method_49637(at.field_1352, origin.field_1351, at.field_1350);
            world.method_8501(placedBlock, class_2246.field_10360.method_9564());
            at = at.method_1031(0.0, 1.0, 0.0);
        }
        tnt = new class_1541(world, at.field_1352, at.field_1351 + Config.tntRise, at.field_1350, null);
        tnt.method_6967(Config.tntFuse);
        // Every sample starts with the same small upward velocity of 0.2.
        tnt.method_18800(0.0, 0.2, 0.0);
        world.method_8649(tnt);
        from = tnt.method_73189();
        last = from;
        lastVel = null;
        // The apex starts at the placement height, so a TNT that never rises logs that height with
        // apex tick 0.
        apex = from.field_1351 - floor;
        apexTick = 0;
        // -1 marks "never landed" and is logged as such.
        land = -1;
        bounces = flight = sinceBlast = 0;
        blasted = wasGround = false;
        age = 0;
        phase = 2;
    }

    private static void trace() {
        if (tnt == null || !tnt.method_5805()) {
            finish();
            return;
        }
        class_243 now = tnt.method_73189();
        last = now;
        lastVel = tnt.method_18798();
        // The blast is taken as the first tick the creeper is gone. Seeding wasGround here keeps
        // TNT already resting on the ground from counting as a bounce.
        if (!blasted && (creeper == null || !creeper.method_5805())) {
            blasted = true;
            wasGround = tnt.method_24828();
        }
        if (blasted) {
            sinceBlast++;
            flight++;
            double height = now.field_1351 - floor;
            if (height > apex) {
                apex = height;
                // 1-based: the first tick after the blast is tick 1.
                apexTick = sinceBlast;
            }
            boolean grounded = tnt.method_24828();
            if (grounded && !wasGround) {
                bounces++;
                // Bounces count every transition to the ground, but the landing distance is
                // recorded only at the first.
                if (land < 0) land = Tracker.horizontal(now.method_1020(from));
            }
            wasGround = grounded;
        }
        // Stop tracing after 60 ticks.
        if (age > 60) finish();
    }

    private static void finish() {
        // Steps one tick past the last sampled position using its velocity, with 0.04 taken off
        // the vertical part. If the TNT vanished before any trace tick, lastVel is null and the
        // last position is used as is.
        class_243 end = last == null ? from : lastVel == null
                ? last
                : last.method_1031(lastVel.field_1352, lastVel.field_1351 - 0.04, lastVel.field_1350);
        double horizontal = Tracker.horizontal(end.method_1020(from));
        // Ends below the floor are logged as 0.
        double burst = Math.max(0, end.field_1351 - floor);
        Tracker.LOG.info("[cbot] cansweep {} {} {} {} {} {} {} {} {} {}",
                Tracker.fmt(current.radius()), current.dy(), current.lead(),
                Tracker.fmt(horizontal), Tracker.fmt(apex), apexTick,
                Tracker.fmt(burst), Tracker.fmt(land),
                bounces, flight);
        current = null;
        phase = 0;
    }

    private static void clear() {
        // The box spans 80 blocks on x and z and runs from 5 below to 40 above the origin.
        class_238 zone = new class_238(origin.method_1031(-40.0, -5.0, -40.0), origin.method_1031(40.0, 40.0, 40.0));
        List<class_1297> found = world.method_8333(null, zone,
                candidate -> candidate instanceof class_1541 || candidate instanceof class_1548);
        for (class_1297 entity : found) {
            entity.method_31472();
        }
        // A sample places at most one block (dy < 0 in spawn, dy > 0 in placeTnt), so tracking a
        // single block covers every case.
        if (placedBlock != null) {
            world.method_8501(placedBlock, class_2246.field_10124.method_9564());
            placedBlock = null;
        }
    }

    private CannonSweep() {}
}
