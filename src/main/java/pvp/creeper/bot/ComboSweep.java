/*
 * Runs a queued batch of explosion samples on a server world, spread over a 4x4 grid of lanes.
 * start() builds the samples and replay() reads them from a file; both fill QUEUE through
 * enqueue(). Each tick() call gives an idle lane the next sample that matches its env, or advances
 * a busy lane by one step. begin() clears and prepares the lane. step() spawns creepers, TNT and
 * any replayed enemy at fixed elapsed ticks and tracks them until they are gone, then report()
 * logs the JSON line. world, LANE, QUEUE, ENEMY and the counters are static and shared, so tick()
 * does nothing until start() or replay() has set the world.
 */
package pvp.creeper.bot;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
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
 * Mixed creeper + primed TNT sweep. Each sample spawns 1-2 creepers and 1-4 TNT
 * around the origin of one of 16 lanes, then logs one JSON line per sample with
 * where each TNT ended up and when each creeper blew.
 */
final class ComboSweep {
    /**
     * FUSE is the fuse that creeper() sets on every creeper it spawns. A_SPAWN is the elapsed tick
     * at which creeper A and any replayed enemy appear. LANES = 16 is laid out by setupLanes() as
     * four columns (i % 4) by four rows (i / 4).
     */
    private static final int FUSE = 20, A_SPAWN = 10, LANES = 16;
    /** Lane spacing in blocks. Defaults to 48. */
    static int spacing = 48;

    /** An extra detonator from a replayed sample: kind "tnt" or otherwise a creeper,
     *  offset from the origin, spawned at A_SPAWN with a given fuse + velocity. */
    record Enemy(String kind, double dx, double dy, double dz, double vx, double vy, double vz, int fuse) {}
    /** Replayed enemies, keyed by sample id. */
    private static final Map<Integer, Enemy> ENEMY = new HashMap<>();

    /**
     * Before setupLanes() has run, every LANE entry is null, so only the queue decides the result.
     */
    static boolean running() {
        if (!QUEUE.isEmpty()) return true;
        for (Lane l : LANE) if (l != null && l.sample != null) return true;
        return false;
    }

    /**
     * start() and replay() reset done but never resets or blocksRestored, so those two figures add
     * up across sweeps.
     */
    static String progress() {
        return done + " of " + total + " (" + resets + " lane resets, " + blocksRestored + " blocks restored)";
    }

    // restoration bookkeeping (reported by progress())
    static int resets; static long blocksRestored;

    /**
     * Spawned entities stay in the world until a later begin() clears the lane box; total and done
     * keep their values.
     */
    static void stop() {
        QUEUE.clear(); ENEMY.clear();
        for (Lane l : LANE) if (l != null) { l.sample = null; }
    }


    /** Which env(s) the sweep runs: both (default), legacy, desert, netherite. */
    static String envMode = "both";

    /**
     * Offsets are in blocks from the lane origin. For TNT, lead counts ticks before off (FUSE + 10
     * = 30), so lead 3 spawns at elapsed 27. For creeper B, lead is added to A_SPAWN, so lead -8
     * spawns at elapsed 2.
     */
    private record Ent(int dx, int dz, int dy, int lead) {}
    /** {@code charged} bit 0 = creeper A is charged, bit 1 = creeper B is charged.
     *  {@code env} != null routes the sample to a lane of that env. */
    private record Sample(int id, int creeperCount, int tntCount, Ent secondCreeperEnt, Ent[] tnt, int charged, Lanes.Env env) {
        /**
         * Both short constructors leave env null, which sends the sample to a legacy lane.
         */
        Sample(int id, int creeperCount, int tntCount, Ent secondCreeperEnt, Ent[] tnt) { this(id, creeperCount, tntCount, secondCreeperEnt, tnt, 0, null); }
        Sample(int id, int creeperCount, int tntCount, Ent secondCreeperEnt, Ent[] tnt, int charged) { this(id, creeperCount, tntCount, secondCreeperEnt, tnt, charged, null); }
        /**
         * The copy shares the same tnt array reference, so the desert and netherite copies of one
         * sample carry identical entities.
         */
        Sample on(Lanes.Env e) { return new Sample(id, creeperCount, tntCount, secondCreeperEnt, tnt, charged, e); }
    }
    /**
     * All per-sample fields are reset by begin(). The arrays are indexed by TNT slot. aBlast and
     * bBlast stay -1 until the creeper is gone. end[i] stays 0 while TNT i is unfinished, which
     * works because elapsed starts at 1.
     */
    private static final class Lane {
        class_243 origin; Sample sample; int elapsed;
        class_1548 firstCreeper, secondCreeper; int aBlast = -1, bBlast = -1; boolean bKilled,aKilled;
        class_1541[] tnt; class_243[] start, last,lastVel; double[] apex; int[] spawn, end;
        final List<class_2338> blocks = new ArrayList<>();
        /** env of this lane (null = legacy lane). */
        Lanes.Env env; boolean built;
        /** per-lane enemy from a replayed sample. */
        class_1297 enemy; class_243 enemyLast; int enemyEnd = -1;
        /** blast positions (creepers / TNT / enemy), used to pick the regions resetLane() restores. */
        final List<class_243> blasts = new ArrayList<>();
    }

    /**
     * Stays null until start() or replay() runs; tick() returns early while it is null.
     */
    private static class_3218 world;
    private static final Lane[] LANE = new Lane[LANES];
    /** Ordered sample queue (in both mode each sample is queued for desert, then netherite). */
    private static final Deque<Sample> QUEUE = new ArrayDeque<>();
    /**
     * total counts queued entries, not generated samples, so in both mode it is twice the sample
     * count.
     */
    private static int total, done;
    /** true = denser sampling (smaller radii) vs the open-field sweep. */
    static boolean compact;

    private ComboSweep() {}

    /**
     * Sample ids are 0 to 8 * perSlot - 1. With perSlot 5 that is 40 samples, which both mode
     * queues as 80 entries; perSlot 0 leaves the queue empty with total 0.
     */
    static void start(class_3218 world, class_243 at, int perSlot) {
        ComboSweep.world = world; QUEUE.clear(); ENEMY.clear(); done = 0;
        class_2338 origin = class_2338.method_49638(at);
        setupLanes(world, origin);
        int samples = 0;
        // Creeper count is the outer loop and TNT count the inner one, so ids 0 to perSlot - 1 are
        // one creeper with one TNT.
        for (int creepers = 1; creepers <= 2; creepers++) for (int tnt = 1; tnt <= 4; tnt++) for (int rep = 0; rep < perSlot; rep++) enqueue(make(samples++, creepers, tnt));
        total = QUEUE.size();
        Tracker.LOG.info("[cbot] combo sweep: {} samples, {} lanes, origin {}", total, LANES, origin.method_23854());
    }

    /**
     * Replay a captured sweep sample-for-sample. Reads one JSON line per sample:
     * {@code {"id":0,"nC":1,"nT":1,"t":[{"dx":1,"dz":-1,"dy":0,"lead":3}],...}} and spawns the exact
     * recorded cells/heights/lead-ticks instead of re-rolling them via make().
     */
    static void replay(class_3218 world, class_243 origin, Path file) throws IOException {
        // The same reset as start(), so a replay discards any sweep still queued.
        ComboSweep.world = world; QUEUE.clear(); ENEMY.clear(); done = 0;
        setupLanes(world, class_2338.method_49638(origin));
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank()) continue;
            var obj = JsonParser.parseString(line).getAsJsonObject();
            Ent sec = null;
            // Creeper B's lead is read back from "dt", the key report() writes for it.
            if (obj.has("b")) { var b = obj.getAsJsonObject("b"); sec = new Ent(b.get("dx").getAsInt(), b.get("dz").getAsInt(), b.get("dy").getAsInt(), b.get("dt").getAsInt()); }
            var tArr = obj.getAsJsonArray("t");
            Ent[] tnts = new Ent[tArr.size()];
            for (int i = 0; i < tnts.length; i++) { var t = tArr.get(i).getAsJsonObject(); tnts[i] = new Ent(t.get("dx").getAsInt(), t.get("dz").getAsInt(), t.get("dy").getAsInt(), t.get("lead").getAsInt()); }
            // Bit 0 comes from "wcA" and bit 1 from "wcB", or both from the "wc" bits that report()
            // writes. Missing fields count as false.
            int charged = (obj.has("wc") ? obj.get("wc").getAsInt() : 0) | ((obj.has("wcA") && obj.get("wcA").getAsBoolean()) ? 1 : 0) | ((obj.has("wcB") && obj.get("wcB").getAsBoolean()) ? 2 : 0);
            // nC == 0 means no creepers; otherwise the count follows from whether creeper B was recorded.
            int creeperCount = (obj.has("nC") && obj.get("nC").getAsInt() == 0) ? 0 : (sec == null ? 1 : 2);
            // Enemies are keyed by id alone, so both env copies of a sample use the same enemy,
            // and a later line with the same id replaces an earlier one.
            if (obj.has("e")) { var e = obj.getAsJsonObject("e");
                ENEMY.put(obj.get("id").getAsInt(), new Enemy(e.get("kind").getAsString(), e.get("dx").getAsDouble(), e.get("dy").getAsDouble(), e.get("dz").getAsDouble(),
                        e.get("vx").getAsDouble(), e.get("vy").getAsDouble(), e.get("vz").getAsDouble(), e.get("fuse").getAsInt())); }
            // The line's "env" field is not read; enqueue() tags the sample according to the
            // current envMode, so in both mode each line runs once per env.
            enqueue(new Sample(obj.get("id").getAsInt(), creeperCount, tnts.length, sec, tnts, charged));
        }
        total = QUEUE.size();
        Tracker.LOG.info("[cbot] combo replay: {} samples from {}", total, file);
    }

    /**
     * Lane i sits at origin + ((i % 4) * spacing, 0, (i / 4) * spacing); with spacing 48, lane 5
     * is at (48, 0, 48). In both mode lanes 0 to 7 are desert and 8 to 15 netherite. The result of
     * forceLoad is only logged.
     */
    private static void setupLanes(class_3218 world, class_2338 origin) {
        boolean ready = true;
        for (int i = 0; i < LANES; i++) {
            Lane l = new Lane();
            l.origin = class_243.method_24955(origin.method_10069((i % 4) * spacing, 0, (i / 4) * spacing));
            if (!envMode.equals("legacy")) {
                l.env = envMode.equals("desert") ? Lanes.Env.DESERT : envMode.equals("netherite") ? Lanes.Env.NETHERITE :
                    (i < LANES / 2 ? Lanes.Env.DESERT : Lanes.Env.NETHERITE);
                // Each env lane is force-loaded with a radius of half the spacing, 24 blocks at
                // the default.
                ready &= Lanes.forceLoad(world, class_2338.method_49638(l.origin), spacing / 2);
            }
            LANE[i] = l;
        }
        Tracker.LOG.info("[cbot] combo lanes: mode {}, spacing {}, origin {}, force-loaded {}", envMode, spacing, origin.method_23854(), ready);
    }

    private static void enqueue(Sample s) {
        // Any value other than the three named modes falls to the default branch and queues both
        // env copies.
        switch (envMode) {
            case "desert" -> QUEUE.add(s.on(Lanes.Env.DESERT));
            case "netherite" -> QUEUE.add(s.on(Lanes.Env.NETHERITE));
            case "legacy" -> QUEUE.add(s);
            default -> { QUEUE.add(s.on(Lanes.Env.DESERT)); QUEUE.add(s.on(Lanes.Env.NETHERITE)); }
        }
    }
    /** Pull the next queued sample matching this lane's env (legacy lanes take untagged samples). */
    private static Sample next(Lane l) {
        // Taking the first match keeps FIFO order within each env. A sample whose env matches no
        // lane stays queued, and running() keeps reporting true.
        var it = QUEUE.iterator();
        while (it.hasNext()) { var s = it.next(); if (s.env() == l.env) { it.remove(); return s; } }
        return null;
    }

    /** Deterministic sample (seeded by index and mode): creeper B and the TNT take distinct
     *  cells around the lane origin, never the origin itself, which creeper A holds. */
    private static Sample make(int n, int creeperCount, int tntCount) {
        // The seed depends only on the sample index and compact, so the same sample is rebuilt on
        // every run in the same mode, while compact and open runs differ.
        Random r = new Random(1000003L * n + (compact ? 91 : 7));
        // Seeding used with (0, 0) keeps every picked cell off creeper A's spot.
        List<int[]> used = new ArrayList<>(); used.add(new int[]{0, 0});
        Ent b = null;
        // compact: creeper B and TNT within 2; open: creeper B within 3, TNT within 4
        int cRad = compact ? 2 : 3, tRad = compact ? 2 : 4;
        // Creeper B gets a height of 0 or 1 and a lead of -8 to 8.
        if (creeperCount == 2) { int[] c = cell(r, cRad, used); used.add(c); b = new Ent(c[0], c[1], r.nextInt(2), r.nextInt(17) - 8); }
        Ent[] tnt = new Ent[tntCount];
        // TNT is raised only in two-creeper samples. Its lead is 0 to 10, so it spawns between
        // elapsed 20 and 30.
        for (int i = 0; i < tntCount; i++) { int[] c = cell(r, tRad, used); used.add(c); tnt[i] = new Ent(c[0], c[1], creeperCount == 2 ? r.nextInt(2) : 0, r.nextInt(11)); }
        return new Sample(n, creeperCount, tntCount, b, tnt);
    }

    /**
     * Rejection sampling that retries until it finds a free cell inside the cap. In compact mode
     * the cap of 6 leaves 20 cells with squared distance 1, 2, 4 or 5; corners such as (2, 2) at 8
     * are excluded. In open mode with rad 3 the cap is 9, so (3, 0) passes but (2, 3) at 13 does
     * not.
     */
    private static int[] cell(Random r, int rad, List<int[]> used) {
        while (true) {
            int x = r.nextInt(2 * rad + 1) - rad, z = r.nextInt(2 * rad + 1) - rad;
            int maxDistSq = compact ? 6 : rad * rad;  // compact: squared-distance cap of 6
            if (x * x + z * z == 0 || x * x + z * z > maxDistSq) continue;
            boolean taken = false; for (int[] u : used) taken |= u[0] == x && u[1] == z;
            if (!taken) return new int[]{x, z};
        }
    }

    /**
     * A lane that begins a sample in this call takes its first step on the next call.
     */
    static void tick() {
        if (world == null) return;
        for (Lane l : LANE) {
            if (l == null) continue;
            if (l.sample == null) { Sample src = next(l); if (src != null) begin(l, src); }
            else step(l);
        }
    }

    private static void begin(Lane l, Sample s) {
        // Legacy lanes skip the baseline restore and rely only on the block list below.
        if (l.env != null) resetLane(l);
        // clear leftovers around the lane
        class_238 box = new class_238(l.origin.method_1031(-22, -3, -22), l.origin.method_1031(22, 30, 22));
        // Removes entities of the three listed classes within ±22 blocks horizontally and from 3
        // below to 30 above the origin.
        for (class_1297 e : world.method_8333(null, box, x -> x instanceof class_1541 || x instanceof class_1548 || x instanceof class_1295)) e.method_31472();
        for (var pos : l.blocks) world.method_8501(pos, class_2246.field_10124.method_9564());
        // blasts is not cleared here; resetLane() empties it after using it to choose regions.
        l.blocks.clear(); l.sample = s; l.elapsed = 0; l.firstCreeper = null; l.secondCreeper = null; l.aBlast = -1; l.bBlast = -1; l.enemy = null; l.enemyLast = null; l.enemyEnd = -1; l.aKilled = false; l.bKilled = false;
        l.tnt = new class_1541[s.tntCount()]; l.start = new class_243[s.tntCount()]; l.last = new class_243[s.tntCount()]; l.lastVel=new class_243[s.tntCount()];l.apex=new double[s.tntCount()];l.spawn=new int[s.tntCount()];l.end=new int[s.tntCount()];
        // Only raised entities need a support block, placed at the origin's height.
        if (s.secondCreeperEnt() != null && s.secondCreeperEnt().dy() > 0) block(l, s.secondCreeperEnt().dx(), s.secondCreeperEnt().dz());
        for (Ent t : s.tnt()) if (t.dy() > 0) block(l, t.dx(), t.dz());
    }

    /** Places the block a raised entity (dy > 0) stands on. Legacy lanes remember it so
     *  begin() clears it before the next sample. */
    private static void block(Lane l, int dx, int dz) {
        // The block sits at the origin's y, so an entity spawned at dy 1 stands on top of it.
        class_2338 pos = class_2338.method_49638(l.origin).method_10069(dx, 0, dz);
        world.method_8501(pos, (l.env == null ? class_2246.field_10360 : class_2246.field_10445)
            .method_9564());
        if (l.env == null) l.blocks.add(pos);
    }

    /** Restores an env lane to its baseline: the whole lane on first use, afterwards only the
     *  center and the area around each recorded blast. */
    private static void resetLane(Lane l) {
        // With spacing 48, r is 23, so the first reset covers a 47 by 47 square. Later resets
        // cover a 13 by 13 center square plus a 15 by 15 square around each blast, clamped to the
        // lane. For a blast at c + 20 in x, that square spans c + 13 to c + 23.
        var c = class_2338.method_49638(l.origin);
        int r = spacing / 2 - 1; int restored = 0; var regions = new ArrayList<int[]>();
        if (!l.built) { regions.add(new int[]{c.method_10263() - r, c.method_10260() - r, c.method_10263() + r, c.method_10260() + r}); l.built = true; }
        else {
            regions.add(new int[]{c.method_10263() - 6, c.method_10260() - 6, c.method_10263() + 6, c.method_10260() + 6});
            for (class_243 b : l.blasts) { int bx = (int) Math.floor(b.field_1352), bz = (int) Math.floor(b.field_1350);
                regions.add(new int[]{Math.max(c.method_10263() - r, bx - 7), Math.max(c.method_10260() - r, bz - 7), Math.min(c.method_10263() + r, bx + 7), Math.min(c.method_10260() + r, bz + 7)}); }
        }
        // Entities are cleared over the whole lane square, even when only smaller regions are
        // restored.
        Lanes.clearEntities(world, c.method_10263() - r, c.method_10260() - r, c.method_10263() + r, c.method_10260() + r);
        for (int[] g : regions) restored += Lanes.restore(world, l.env, g[0], g[1], g[2], g[3], c.method_10263(), c.method_10260());
        // verify the baseline actually holds
        int leaked = 0;
        // The rewrite's count is not added to restored; only the first pass is counted in
        // blocksRestored.
        for (int[] g : regions) leaked += Lanes.mismatches(world, l.env, g[0], g[1], g[2], g[3], c.method_10263(), c.method_10260());
        if (leaked > 0) {
            // rewrite it once more and log
            for (int[] g : regions) Lanes.restore(world, l.env, g[0], g[1], g[2], g[3], c.method_10263(), c.method_10260());
            Tracker.LOG.warn("[cbot] combo lane at {} ({}) had {} blocks off baseline after reset; rewritten", c.method_23854(), l.env, leaked);
        }
        resets++; blocksRestored += restored; l.blasts.clear();
    }
    /**
     * Locale.ROOT keeps the decimal point a dot whatever the JVM's default locale.
     */
    private static String v3(class_243 v) { return String.format(Locale.ROOT, "%.3f,%.3f,%.3f", v.field_1352, v.field_1351, v.field_1350); }

    private static class_1548 creeper(class_243 p, boolean charged) {
        class_1548 c = creeper(p);
        // charged variant gets a 1200-tick status effect
        if (c != null && charged) { c.method_6092(new class_1293(class_1294.field_50118, 1200)); }
        return c;
    }
    private static class_1548 creeper(class_243 p) {
        // Returns null when entity creation returns null; every caller checks for it.
        var c = (class_1548) class_1299.field_6046.method_5883(world, class_3730.field_16462);
        if (c == null) return null;
        c.method_5808(p.field_1352, p.field_1351, p.field_1350, 0, 0); c.method_5780("cpvp_ign"); c.method_5971();
        // The fuse is set after the entity has been added to the world.
        world.method_8649(c); ((CreeperFuseAccessor) c).creeperpvp$setFuseTime(FUSE); c.method_7004();
        return c;
    }

    private static void step(Lane l) {
        // Timeline: elapsed is 1 on the first step, and off is 30. A and any enemy spawn at 10, B
        // at 10 + lead, and TNT i at 30 - lead. A sample is forced to end after elapsed 90.
        Sample s = l.sample; l.elapsed++; int off = FUSE + 10; Enemy en = ENEMY.get(s.id());
        if (l.elapsed == A_SPAWN && en != null) { var p = l.origin.method_1031(en.dx(), en.dy(), en.dz());
            // A "tnt" enemy gets its recorded fuse and velocity. Any other kind is spawned as a
            // creeper with the recorded fuse.
            if (en.kind().equals("tnt")) { var te = new class_1541(world, p.field_1352, p.field_1351, p.field_1350, null); te.method_6967(en.fuse()); te.method_18800(en.vx(), en.vy(), en.vz()); world.method_8649(te); l.enemy = te; }
            else { var ce = creeper(p); if (ce != null) { ((CreeperFuseAccessor) ce).creeperpvp$setFuseTime(en.fuse()); ce.method_18800(en.vx(), en.vy(), en.vz()); l.enemy = ce; } }
            // enemyLast is set to the spawn point even when creeper() returned null, which lets
            // report() still write an enemy entry.
            l.enemyLast = p; l.enemyEnd = -1; }
        // Runs in the spawn tick too. While method_5805 holds, the last position is kept; the
        // first tick it fails records the end tick and adds that position to blasts.
        if (l.enemy != null && l.enemyEnd < 0) { if (l.enemy.method_5805()) { l.enemyLast = l.enemy.method_73189(); } else { l.enemyEnd = l.elapsed; l.blasts.add(l.enemyLast); } }
        if (l.elapsed == A_SPAWN && s.creeperCount() > 0) { l.firstCreeper = creeper(l.origin, (s.charged() & 1) != 0); if (SimTrace.on && l.firstCreeper != null) SimTrace.log(world, "sample {} {} creeper A #{} at {}", s.id(), s.env(), l.firstCreeper.method_5628(), Tracker.fmtVec(l.firstCreeper.method_73189())); }
        if (s.secondCreeperEnt() != null && l.elapsed == A_SPAWN + s.secondCreeperEnt().lead()) { var cEnt = s.secondCreeperEnt(); l.secondCreeper = creeper(l.origin.method_1031(cEnt.dx(), cEnt.dy(), cEnt.dz()), (s.charged() & 2) != 0); if (SimTrace.on && l.secondCreeper != null) SimTrace.log(world, "sample {} {} creeper B #{} at {}", s.id(), s.env(), l.secondCreeper.method_5628(), Tracker.fmtVec(l.secondCreeper.method_73189())); }
        for (int i = 0; i < s.tntCount(); i++) { Ent t = s.tnt()[i];
            // TNT rises by Config.tntRise above its dy, gets Config.tntFuse and an initial
            // velocity of (0, 0.2, 0). The apex starts at the spawn height.
            if (l.elapsed == off - t.lead()) { var v = l.origin.method_1031(t.dx(), t.dy()+Config.tntRise, t.dz()); var tnt = new class_1541(world, v.field_1352, v.field_1351, v.field_1350, null); tnt.method_6967(Config.tntFuse); tnt.method_18800(0, 0.2, 0); world.method_8649(tnt); l.tnt[i] = tnt; l.start[i] = tnt.method_73189(); l.last[i]=l.start[i];l.apex[i] = l.start[i].field_1351; l.spawn[i] = l.elapsed; } }
        if (l.firstCreeper != null && l.aBlast < 0 && !l.firstCreeper.method_5805()) {
            l.blasts.add(l.firstCreeper.method_73189());
            // aKilled notes whether method_6032 is at or below zero at the moment the creeper
            // stops passing method_5805.
            l.aBlast = l.elapsed; l.aKilled = l.firstCreeper.method_6032() <= 0; }
        if (l.secondCreeper != null && l.bBlast < 0 && !l.secondCreeper.method_5805()) {
            l.blasts.add(l.secondCreeper.method_73189());
            l.bBlast = l.elapsed; l.bKilled = l.secondCreeper.method_6032() <= 0; }
        // A slot not yet spawned keeps the sample open. On the tick a TNT disappears, its last
        // position is pushed forward by one step of its last velocity, with 0.04 taken off y. For
        // example, velocity (0.1, -0.5, 0) moves it by (0.1, -0.54, 0).
        boolean tntDone=true; for (int i=0;i<s.tntCount();i++){ class_1541 t=l.tnt[i]; if(t==null){tntDone=false;continue;} if(l.end[i]>0)continue; if(t.method_5805()){if (SimTrace.on) SimTrace.log(world, "sample {} tnt{} #{} pos {} vel {}", s.id(), i, t.method_5628(), v3(t.method_73189().method_1020(l.origin)), v3(t.method_18798()));l.last[i]=t.method_73189();l.lastVel[i]=t.method_18798();l.apex[i]=Math.max(l.apex[i],t.method_23318());tntDone=false;}else{l.end[i]=l.elapsed;if(l.lastVel[i]!=null)l.last[i]=l.last[i].method_1031(l.lastVel[i].field_1352,l.lastVel[i].field_1351-.04,l.lastVel[i].field_1350);l.blasts.add(l.last[i]);} }
        // A replayed enemy keeps the sample open until it has ended; one that could not be spawned
        // leaves only the 90-tick cap to end it.
        boolean enemyDone = en == null || l.enemyEnd >= 0;
        // If creeper A or B failed to spawn, its reference is null, so the sample waits for the
        // tick cap.
        boolean creepersDone = s.creeperCount() == 0 || (l.firstCreeper != null && !l.firstCreeper.method_5805() && (s.secondCreeperEnt() == null || (l.secondCreeper != null && !l.secondCreeper.method_5805())));
        // && binds tighter than ||, so passing elapsed 90 reports the sample whatever its state.
        // The lane picks up its next sample on the following tick().
        if (tntDone && enemyDone && creepersDone || l.elapsed > off + 60) { report(l); l.sample = null; done++; if (done == total) Tracker.LOG.info("[cbot] combo sweep done"); }
    }

    private static void report(Lane l) {
        // Heights in the log are measured from the lane origin's y.
        Sample s = l.sample; double ground = l.origin.field_1351;
        StringBuilder json = new StringBuilder();
        // "wc" carries the charged bits, which replay() reads back.
        json.append(String.format(Locale.ROOT, "{\"id\":%d,\"env\":\"%s\",\"nC\":%d,\"nT\":%d,\"wc\":%d,\"aBlast\":%d,\"aKilled\":%b", s.id(), s.env() == null ? "legacy" : s.env().name().toLowerCase(), s.creeperCount(), s.tntCount(), s.charged(), l.aBlast, l.aKilled));
        if (s.secondCreeperEnt() != null) { var cEnt = s.secondCreeperEnt(); json.append(String.format(Locale.ROOT, ",\"b\":{\"dx\":%d,\"dz\":%d,\"dy\":%d,\"dt\":%d,\"blast\":%d,\"killed\":%b}", cEnt.dx(), cEnt.dz(), cEnt.dy(), cEnt.lead(), l.bBlast, l.bKilled)); }
        json.append(",\"t\":[");
        for (int i = 0; i < s.tntCount(); i++) {
            Ent t = s.tnt()[i]; if (i > 0) json.append(',');
            // A TNT whose spawn tick 30 - lead is never reached is reported unspawned. With lead
            // 30 or more that tick is 0 or below, and elapsed never takes it.
            if (l.start[i] == null) json.append(String.format(Locale.ROOT, "{\"dx\":%d,\"dz\":%d,\"dy\":%d,\"lead\":%d,\"spawned\":false}", t.dx(), t.dz(), t.dy(), t.lead()));
            else { var d = l.last[i].method_1020(l.start[i]); double hd=Math.sqrt(d.field_1352*d.field_1352+d.field_1350*d.field_1350),dir=Math.toDegrees(Math.atan2(d.field_1350,d.field_1352));
            // burst is clamped at zero but ey is not. A TNT still live when the cap fires has end
            // 0, so its flight is clamped to 0.
            json.append(String.format(Locale.ROOT, "{\"dx\":%d,\"dz\":%d,\"dy\":%d,\"lead\":%d,\"flat\":%.2f,\"dir\":%.1f,\"ex\":%.2f,\"ez\":%.2f,\"apex\":%.2f,\"burst\":%.2f,\"flight\":%d,\"ey\":%.2f}", t.dx(), t.dz(), t.dy(), t.lead(), hd,dir, l.last[i].field_1352-l.origin.field_1352, l.last[i].field_1350-l.origin.field_1350, l.apex[i]-ground, Math.max(0, l.last[i].field_1351-ground), Math.max(0, l.end[i]-l.spawn[i]), l.last[i].field_1351-ground)); }
        }
        json.append("]");
        // An enemy entry is written only for replayed samples whose enemy tick was reached. Its
        // end is -1 if the enemy was still live when the sample was reported.
        if (l.enemyLast != null && ENEMY.containsKey(s.id())) { var rel = l.enemyLast.method_1020(l.origin); json.append(String.format(Locale.ROOT, ",\"enemy\":{\"ex\":%.2f,\"ey\":%.2f,\"ez\":%.2f,\"end\":%d}", rel.field_1352, rel.field_1351, rel.field_1350, l.enemyEnd)); }
        json.append("}");
        Tracker.LOG.info("[cbot] combo {}", json);
    }
}
