/*
 * Runs tournament matches between pairs of bots on the flat dimension, with at most one match per
 * arena. Operator commands start, stop and tune matches and rebuild arenas. A started match waits
 * in MATCHES until tick() moves it through BETWEEN and FIGHT rounds, and it ends at DONE. The
 * damage, lethal and onDeath hooks feed per-round tallies and scores, and those are read back by
 * writeRound, finish and writeLive. tick() must refresh the shared server and now fields before
 * anything else, because start, the hooks and every writer read them for timestamps, durations and
 * player lookups.
 */
package pvp.creeper.bot;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import pvp.creeper.config.Config;

/**
 * Tournament manager. Runs independent matches between pairs of bots, one match
 * per fenced arena on the flat world. Operator commands (under "tourney"):
 *   match <arena> <matchId> <botA> <presetA> <botB> <presetB> <ft>
 *   stop <arena>
 *   build <arena>      (re)build the wall and restore the arena
 *   set <stall> <roundmax>
 *   adj <ticks> <margin>
 *   clearold
 *   status
 */
final class Tourney {
    /**
     * Holds only static members.
     */
    private Tourney() {}

    /**
     * Key of the cpvp:flat dimension. It is used to fetch the world and, in watch, to tell whether
     * a bot has left it. The teleport command strings name the same dimension by text, so the two
     * must stay in step.
     */
    static final class_5321<class_1937> FLAT = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655("cpvp", "flat"));

    // Half-width of an arena floor around its centre.
    static int HALF = 70;
    // Vertical extent of the barrier wall.
    private static final int WALL_TOP = 319;
    /**
     * Bottom of the wall, and also the floor of the landing scan in watch. Any bot below
     * WALL_BOTTOM - 2 (y 88) counts as out of bounds.
     */
    private static final int WALL_BOTTOM = 90;
    // Arena centres (x, z).
    static final int[][] CENTERS = {
        {-170, 170}, {0, 170}, {170, 170}, {-170, 20}, {170, 20}, {-170, -170}
    };
    // Centres of the previous arena layout, whose walls "clearold" removes.
    static final int[][] OLD_CENTERS = {
        {-180, 125}, {-60, 125}, {60, 125}, {180, 125},
        {-180, -125}, {-60, -125}
    };

    /**
     * Bots spawn spawnGap / 2 blocks either side of the centre x, so with 30 they stand 15 blocks
     * out on each side.
     */
    static int spawnGap = 30;     // blocks between spawn points on the x axis
    /**
     * Only counted in roundStalls. A stall never ends a round by itself.
     */
    static int stallTicks = 1800; // 90 s with no damage taken => stall
    /**
     * A round older than roundMax ticks is voided: nobody scores, but the round number still
     * advances.
     */
    static int roundMax = 4800;   // 4 min hard cap
    /**
     * Checked with an exact equality against the round age, so adjudication happens at most once
     * per round.
     */
    static int adjTicks = 0;                // 0 = OFF (see tourney adj)
    /**
     * Rounds that end before this age write null for the snapshot fields.
     */
    private static final int SNAP_TICKS = 3000;   // 150 s mid-round snapshot
    /**
     * Round age at which each side's armour baseline for armorFrac is sampled.
     */
    private static final int ARMOR_TICK = 60;     // 3 s
    /**
     * The command restricts this to 0.5..60. A tie in standing can therefore never be adjudicated.
     */
    static double adjMargin = 4.0;          // adjudication needs at least this lead
    /**
     * Used after kills and adjudications. Voided rounds use a fixed 20-tick pause instead.
     */
    static int betweenTicks = 40;           // pause between rounds
    // items whose use is counted per bot and round (stat deltas)
    private static final class_1792[] COUNTED = {
        class_1802.field_8288, class_1802.field_8463, class_1802.field_8634, class_1802.field_8503,
        class_1802.field_8626, class_1802.field_20412, class_1802.field_49098, class_1802.field_8102,
        class_1802.field_8786
    };
    /**
     * Index-aligned with COUNTED. writeRound reads both arrays with the same index up to
     * COUNTED.length, so they must keep the same length and order.
     */
    private static final String[] COUNTED_KEYS = {
        "pops", "gaps", "pearls", "eggs", "tnt", "cobble", "wc", "bow", "web"
    };

    // ---- match state -------------------------------------------------------
    enum State { BETWEEN, FIGHT, DONE }

    /**
     * Per-bot record inside one match. The bot name, preset, id and score last the whole match.
     * Everything cleared by clearRound is per round, and the stat baselines are retaken by place
     * every round.
     */
    static final class Side {
        /**
         * The name as the server reports it, not as typed in the command. Console commands in
         * place and watch use it.
         */
        final String bot;
        /**
         * Preset label written to events, live state and results. It also names the winner.
         */
        final String preset;
        /**
         * Lookup key for the live entity, for Match.side and for brains. It is set in start right
         * after construction.
         */
        UUID id;
        int score;
        /**
         * Stat values recorded at placement. Results report the current value minus this value.
         */
        final int[] base = new int[COUNTED.length];
        /**
         * Tracker.swings values at placement, subtracted later in writeRound.
         */
        int swing0, hit0;
        /**
         * Damage taken this round, keyed by the cause() string. TreeMap keeps keys sorted in the
         * output.
         */
        final Map<String, Double> taken = new TreeMap<>();
        /**
         * Count of 0.5 s samples per brain activity label.
         */
        final Map<String, Integer> doing = new TreeMap<>();
        /**
         * Samples in which the bot moved less than 0.15 blocks since the previous sample, keyed by
         * activity.
         */
        final Map<String, Integer> still = new TreeMap<>();
        final Map<String, Integer> style = new TreeMap<>();  // samples per finishing style
        /**
         * blocked counts every blocked hit, even zero-damage ones. escapes counts teleports back
         * inside. atWall and samples together give the wall fraction.
         */
        int blocked, escapes, samples, atWall;
        /**
         * The -9999 sentinel keeps onDeath's 100-tick window from matching before any damage is
         * seen.
         */
        String lastCause = ""; int lastCauseTick = -9999;
        /**
         * Null until the first sample, so the first sample can never count as standing still.
         */
        class_243 lastPos;

        Side(String bot, String preset) { this.bot = bot; this.preset = preset; }

        /**
         * Leaves score, id, base, swing0 and hit0 alone. place resets those separately right after
         * calling this.
         */
        void clearRound() {
            taken.clear(); doing.clear(); still.clear(); style.clear();
            blocked = escapes = samples = atWall = 0;
            lastCause = ""; lastCauseTick = -9999; lastPos = null;
        }
    }

    /**
     * One series between two sides in one arena, played until a side reaches ft points. The round
     * and stall fields are reset by startRound. voids and the scores accumulate.
     */
    static final class Match {
        final String id;
        final int arena;
        final Side a, b;
        final int ft;
        /**
         * A new match starts BETWEEN, so tick places the bots only after waitUntil.
         */
        State state = State.BETWEEN;
        /**
         * round counts every round started, voided ones included. voids counts only the voided
         * ones.
         */
        int round, voids;
        /**
         * roundStart is the tick the current round began. lastHurt is the last tick any fighter
         * took damage. roundStalls counts distinct idle stretches past stallTicks.
         */
        int roundStart, lastHurt, roundStalls;
        /**
         * NaN marks "no snapshot this round". writeRound prints null when snapA is NaN.
         */
        double snapA = Double.NaN, snapB = Double.NaN;   // standings at SNAP_TICKS
        String detail150;                                // per-fighter detail at SNAP_TICKS
        int armor0A, armor0B;                            // armour left at ARMOR_TICK
        /**
         * lastStallMark stores the lastHurt value whose stall has already been counted. -1 means
         * none yet.
         */
        int lastStallMark = -1, maxIdle;                 // per-round longest stretch without damage
        /**
         * missing counts consecutive ticks with either bot offline. started is the tick of
         * start(), used for match duration.
         */
        int waitUntil, missing, started;
        Match(String id, int arena, Side a, Side b, int ft) {
            this.id = id; this.arena = arena; this.a = a; this.b = b; this.ft = ft;
        }
        /**
         * Returns null for a UUID in neither side. The argument must not be null, since equals is
         * called on it.
         */
        Side side(UUID u) { return u.equals(a.id) ? a : u.equals(b.id) ? b : null; }
        /**
         * Any argument other than a, null included, yields a.
         */
        Side other(Side s) { return s == a ? b : a; }
    }

    /**
     * One entry per arena, in insertion order. DONE matches stay here, and so keep showing in
     * status and live.json, until a new start on the same arena replaces them.
     */
    private static final Map<Integer, Match> MATCHES = new LinkedHashMap<>(); // arena -> match
    /**
     * Arenas whose wall has been placed since load. buildWall skips these, and the build command
     * removes its arena to force a rebuild.
     */
    private static final Set<Integer> BUILT = new HashSet<>();
    /**
     * Last server seen by start or tick. finish checks it for null, while writeRound and dealtAgo
     * use it directly.
     */
    private static MinecraftServer server;
    /**
     * Tick number last passed to tick(). It stays 0 until tick first runs, so a match started
     * before that gets started = 0.
     */
    private static int now;

    // ---- commands ----------------------------------------------------------
    static void register(LiteralArgumentBuilder<class_2168> root) {
        // The arena arguments are bounded to valid CENTERS indexes, so every handler can index
        // CENTERS[arena] directly. ft is limited to 1..50 points.
        root.then(class_2170.method_9247("tourney")
                .then(class_2170.method_9247("match")
                        .then(class_2170.method_9244("arena", IntegerArgumentType.integer(0, CENTERS.length - 1))
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                        .then(class_2170.method_9244("botA", StringArgumentType.word())
                        .then(class_2170.method_9244("presetA", StringArgumentType.word())
                        .then(class_2170.method_9244("botB", StringArgumentType.word())
                        .then(class_2170.method_9244("presetB", StringArgumentType.word())
                        .then(class_2170.method_9244("ft", IntegerArgumentType.integer(1, 50))
                        .executes(ctx -> {
                            // start returns null on success and an error text otherwise. Either
                            // way the result is echoed to the sender and the log.
                            String err = start(ctx.getSource().method_9211(),
                                    IntegerArgumentType.getInteger(ctx, "arena"),
                                    StringArgumentType.getString(ctx, "id"),
                                    StringArgumentType.getString(ctx, "botA"),
                                    StringArgumentType.getString(ctx, "presetA"),
                                    StringArgumentType.getString(ctx, "botB"),
                                    StringArgumentType.getString(ctx, "presetB"),
                                    IntegerArgumentType.getInteger(ctx, "ft"));
                            reply(ctx.getSource(), err == null ? "match started" : "match not started: " + err);
                            // The command result is 1 for a started match and 0 for a refusal.
                            return err == null ? 1 : 0;
                        })))))))))
                .then(class_2170.method_9247("stop")
                        .then(class_2170.method_9244("arena", IntegerArgumentType.integer(0, CENTERS.length - 1))
                        .executes(ctx -> {
                            // An empty arena or a finished match is ignored, but the command still
                            // reports success.
                            Match m = MATCHES.get(IntegerArgumentType.getInteger(ctx, "arena"));
                            // Records the result with the score as it stands and returns the bots
                            // to spectator.
                            if (m != null && m.state != State.DONE) finish(m, "stopped");
                            return 1;
                        })))
                .then(class_2170.method_9247("build")
                        .then(class_2170.method_9244("arena", IntegerArgumentType.integer(0, CENTERS.length - 1))
                        .executes(ctx -> {
                            // Rebuilding does not touch a match running in this arena; it only
                            // re-places the wall and restores the terrain.
                            int arena = IntegerArgumentType.getInteger(ctx, "arena");
                            class_3218 w = ctx.getSource().method_9211().method_3847(FLAT);
                            // Without this removal buildWall would return at once for an arena
                            // built earlier.
                            BUILT.remove(arena);
                            buildWall(w, arena);
                            int n = resetArena(w, arena);
                            reply(ctx.getSource(), "arena " + arena + " built, "
                                    + n + " blocks restored");
                            return 1;
                        })))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("stall", IntegerArgumentType.integer(200, 20000))
                        .then(class_2170.method_9244("roundmax", IntegerArgumentType.integer(200, 40000))
                        .executes(ctx -> {
                            // Both values are read by tick() every tick, so the change also
                            // applies to rounds already in progress.
                            stallTicks = IntegerArgumentType.getInteger(ctx, "stall");
                            roundMax = IntegerArgumentType.getInteger(ctx, "roundmax");
                            reply(ctx.getSource(), "stall " + stallTicks
                                    + " roundmax " + roundMax);
                            return 1;
                        }))))
                .then(class_2170.method_9247("adj")
                        .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, 40000))
                        .then(class_2170.method_9244("margin", DoubleArgumentType.doubleArg(0.5, 60.0))
                        .executes(ctx -> {
                            // adjTicks 0 disables adjudication. A value above roundMax + 1 never
                            // fires, because the round is voided before it reaches that age.
                            adjTicks = IntegerArgumentType.getInteger(ctx, "ticks");
                            adjMargin = DoubleArgumentType.getDouble(ctx, "margin");
                            reply(ctx.getSource(), "adjudicate at " + adjTicks
                                    + " ticks (0 = off), margin " + adjMargin);
                            return 1;
                        }))))
                .then(class_2170.method_9247("clearold").executes(ctx -> { // remove the old arenas' barrier walls
                    // Removes barrier blocks from the walls of the previous layout only. Other
                    // blocks at the same spots are left alone.
                    class_3218 w = ctx.getSource().method_9211().method_3847(FLAT);
                    int n = 0;
                    class_2338.class_2339 mb = new class_2338.class_2339();
                    for (int[] c : OLD_CENTERS) {
                        // Loads a 53-block radius so the whole ±52 ring is present before
                        // scanning.
                        Lanes.forceLoad(w, new class_2338(c[0], 100, c[1]), 53);
                        // Half-width of the old walls around each old centre.
                        int hh = 52;
                        // Scans y 51 through WALL_TOP on all four edges. Corners are visited
                        // twice, but the second visit finds air, so n counts each block once.
                        for (int y = 51; y <= WALL_TOP; y++)
                            for (int d = -hh; d <= hh; d++) {
                                for (int[] p : new int[][] {{c[0] + d, c[1] - hh}, {c[0] + d, c[1] + hh},
                                                            {c[0] - hh, c[1] + d}, {c[0] + hh, c[1] + d}}) {
                                    // Only barrier blocks are replaced; the same flag value as
                                    // buildWall is used.
                                    if (w.method_8320(mb.method_10103(p[0], y, p[1])).method_27852(class_2246.field_10499)) {
                                        w.method_8652(mb, class_2246.field_10124.method_9564(), 18); n++;
                                    }
                                }
                            }
                    }
                    reply(ctx.getSource(), "old arena walls cleared: " + n + " barrier blocks");
                    return 1;
                }))
                .then(class_2170.method_9247("status").executes(ctx -> {
                    // Lists every stored match, finished ones included.
                    for (Match m : MATCHES.values())
                        reply(ctx.getSource(), String.format(Locale.ROOT,
                                "arena %d %s %s: %s(%s) %d - %d %s(%s) round %d voids %d",
                                m.arena, m.id, m.state, m.a.bot, m.a.preset, m.a.score,
                                m.b.score, m.b.bot, m.b.preset, m.round, m.voids));
                    if (MATCHES.isEmpty()) reply(ctx.getSource(), "no matches");
                    return 1;
                })));
    }

    /**
     * Sends the text to the command sender and also logs it, so every reply also appears in the
     * server log.
     */
    private static void reply(class_2168 source, String text) {
        source.method_9226(() -> class_2561.method_43470("[tourney] " + text), false);
        Tracker.LOG.info("[tourney] {}", text);
    }

    // ---- start -------------------------------------------------------------
    static String start(MinecraftServer s, int arena, String id,
                        String botA, String presetA, String botB, String presetB, int ft) {
        // Keeps the server so hooks and finish can run commands without a server argument.
        server = s;
        // A finished match on the arena does not block a new one, which then replaces it in
        // MATCHES.
        Match cur = MATCHES.get(arena);
        if (cur != null && cur.state != State.DONE)
            return "arena " + arena + " busy with " + cur.id;
        // Bots are looked up by name among online players. If both are missing, the error names
        // botA.
        class_3222 pa = s.method_3760().method_14566(botA);
        class_3222 pb = s.method_3760().method_14566(botB);
        if (pa == null || pb == null) return "bot not online: " + (pa == null ? botA : botB);

        // Each preset is read over the current settings.
        Presets.Snapshot defaults = Presets.capture();
        Presets.Snapshot knobsA, knobsB;
        try {
            knobsA = Presets.read(presetA, defaults);
            knobsB = Presets.read(presetB, defaults);
        } catch (IOException ex) { return ex.toString(); }
        // A null result from Presets.read is reported as an unknown preset name.
        if (knobsA == null || knobsB == null) return "no preset " + (knobsA == null ? presetA : presetB);
        // Stores the server's own name for each bot rather than the typed argument, for use in
        // later console commands.
        Side sa = new Side(pa.method_5477().getString(), presetA);
        Side sb = new Side(pb.method_5477().getString(), presetB);
        sa.id = pa.method_5667();
        sb.id = pb.method_5667();

        // Presets with finishing styles start each match in the "drain" set. They are read before
        // the brains are touched, so a failed read changes nothing on them.
        StyleSwitch stylesA, stylesB;
        // A null StyleSwitch means the preset has no finishing styles; it is checked before use
        // below.
        try {
            stylesA = StyleSwitch.from(knobsA, defaults);
            stylesB = StyleSwitch.from(knobsB, defaults);
        } catch (IOException ex) { return ex.toString(); }
        // From here on brain state is changed, so every check that can refuse the start has
        // already run above.
        Brain da = BotManager.ensureBrain(s, pa);
        Brain db = BotManager.ensureBrain(s, pb);
        da.knobs = knobsA;
        db.knobs = knobsB;
        da.styles = stylesA;
        db.styles = stylesB;
        // With styles present, the bot starts in the knobs of the "drain" set instead of the
        // preset's base knobs.
        if (da.styles != null) da.knobs = da.styles.sets.get("drain");
        if (db.styles != null) db.knobs = db.styles.sets.get("drain");
        da.presetName = presetA;
        db.presetName = presetB;
        // Each brain is locked onto the other side's UUID as its opponent.
        da.lockedOpp = sb.id;
        db.lockedOpp = sa.id;
        // arena bounds for the brains
        class_243 centre = new class_243(CENTERS[arena][0] + 0.5, Lanes.FLOOR, CENTERS[arena][1] + 0.5);
        da.arenaCenter = centre; db.arenaCenter = centre;
        // HALF + 1 matches the radius that resetArena restores.
        da.arenaHalf = HALF + 1; db.arenaHalf = HALF + 1;
        // No-op if the wall is already built since load.
        buildWall(s.method_3847(FLAT), arena);

        Match m = new Match(id, arena, sa, sb, ft);
        m.started = now;
        // Round 1 starts 5 ticks after now, once both bots pass method_5805 in tick.
        m.waitUntil = now + 5;           // small settle before round 1
        // Replaces any finished match on this arena.
        MATCHES.put(arena, m);
        Tracker.LOG.info("[tourney] start {} arena {}: {}({}) vs {}({}) ft{}",
                id, arena, sa.bot, presetA, sb.bot, presetB, ft);
        return null;
    }

    // ---- public live state -------------------------------------------------
    // Recent match events, newest first, for the live state file.
    private static final ArrayDeque<String> EVENTS = new ArrayDeque<>();

    /**
     * Builds one JSON object per event, with the current score and round. Only double quotes in
     * the text are replaced.
     */
    private static void event(Match m, String kind, String who, String text) {
        String ev = String.format(Locale.ROOT,
                "{\"t\":%d,\"arena\":%d,\"id\":\"%s\",\"kind\":\"%s\",\"who\":\"%s\","
                        + "\"text\":\"%s\",\"score\":[%d,%d],\"round\":%d}",
                System.currentTimeMillis(), m.arena, m.id, kind, who, text.replace("\"", "'"),
                m.a.score, m.b.score, m.round);
        // Newest events go first; the deque is trimmed to the 60 newest.
        EVENTS.addFirst(ev);
        while (EVENTS.size() > 60) EVENTS.removeLast();
    }

    // Rewrites tourney/live.json with the state of every match.
    private static void writeLive(MinecraftServer s) {
        StringBuilder b = new StringBuilder(4096);
        // The rate is the value method_54833().method_54748() gives, rounded to a whole number.
        b.append("{\"ms\":").append(System.currentTimeMillis())
         .append(",\"tick\":").append(now)
         .append(",\"rate\":").append(String.format(Locale.ROOT, "%.0f", s.method_54833().method_54748()))
         .append(",\"arenas\":[");
        boolean first = true;
        for (Match m : MATCHES.values()) {
            if (!first) b.append(',');
            first = false;
            b.append("{\"arena\":").append(m.arena)
             .append(",\"id\":\"").append(m.id).append("\"")
             .append(",\"state\":\"").append(m.state).append("\"")
             .append(",\"ft\":").append(m.ft)
             .append(",\"round\":").append(m.round)
             .append(",\"voids\":").append(m.voids)
             .append(",\"roundSecs\":").append(String.format(Locale.ROOT, "%.0f",
                     m.state == State.FIGHT ? (now - m.roundStart) / 20.0 : 0.0))
             .append(",\"matchSecs\":").append((now - m.started) / 20);
            class_3222 pa = s.method_3760().method_14602(m.a.id);
            class_3222 pb = s.method_3760().method_14602(m.b.id);
            // dist is -1 when either bot is offline, otherwise the horizontal distance between
            // their positions.
            double dist = (pa != null && pb != null)
                    ? Tracker.horizontal(pa.method_73189().method_1020(pb.method_73189())) : -1;
            b.append(",\"dist\":").append(String.format(Locale.ROOT, "%.1f", dist));
            for (Side side : new Side[] { m.a, m.b }) {
                class_3222 p = side == m.a ? pa : pb;
                Brain br = BotManager.brainOf(side.id);
                b.append(",\"").append(side == m.a ? "A" : "B").append("\":{")
                 .append("\"preset\":\"").append(side.preset).append("\"")
                 .append(",\"score\":").append(side.score);
                // Resources are only written for an online bot. Offline sides show just preset,
                // score and takenRound.
                if (p != null)
                    b.append(String.format(Locale.ROOT,
                            ",\"hp\":%.1f,\"abs\":%.1f,\"totems\":%d,\"eggs\":%d,\"tnt\":%d,"
                                    + "\"pearls\":%d,\"gaps\":%d,\"cobble\":%d,\"blocking\":%b,\"food\":%d",
                            p.method_6032(), p.method_6067(),
                            Hands.count(p, class_1802.field_8288),
                            Hands.count(p, class_1802.field_8503),
                            Hands.count(p, class_1802.field_8626),
                            Hands.count(p, class_1802.field_8634),
                            Hands.count(p, class_1802.field_8463),
                            Hands.count(p, class_1802.field_20412),
                            p.method_6039(), p.method_7344().method_7586()));
                if (br != null) {
                    b.append(",\"doing\":\"").append(br.doing().replace("\"", "'")).append("\"");
                    // style appears only for brains that use a StyleSwitch.
                    if (br.styles != null) b.append(",\"style\":\"").append(br.styles.current).append("\"");
                }
                // Sum of this round's damage across all causes.
                double total = 0;
                for (double v : side.taken.values()) total += v;
                b.append(String.format(Locale.ROOT, ",\"takenRound\":%.1f}", total));
            }
            b.append('}');
        }
        // Events keep their newest-first order.
        b.append("],\"events\":[").append(String.join(",", EVENTS)).append("]}");
        try {
            Path dir = Path.of("tourney");
            Files.createDirectories(dir);
            // Writing to a temporary file and moving it into place means readers never see a
            // half-written live.json.
            Path tmp = dir.resolve("live.json.tmp");
            Files.writeString(tmp, b.toString());
            // If the file system refuses the atomic move, the IOException is swallowed and
            // live.json is not updated this time.
            Files.move(tmp, dir.resolve("live.json"),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {}
    }

    // ---- per-tick driver (rounds, stall, adjudication, between-round flow) -
    static void tick(MinecraftServer s, int tick) {
        // These must be set first: start, the hooks and the writers all read now and server.
        server = s;
        now = tick;
        // Writes live state once every max(20, rate) ticks, with the rate truncated to an int. At
        // a rate of 20 this is once per 20 ticks.
        if (!MATCHES.isEmpty() && tick % Math.max(20, (int) s.method_54833().method_54748()) == 0) // throttle by the tick rate
            writeLive(s);
        for (Match m : MATCHES.values()) {
            // Finished matches stay in the map but are skipped here.
            if (m.state == State.DONE) continue;
            class_3222 pa = s.method_3760().method_14602(m.a.id);
            class_3222 pb = s.method_3760().method_14602(m.b.id);
            // Either bot offline for more than 600 consecutive ticks ends the match. Round timers
            // keep counting meanwhile, and stall and cap checks are skipped.
            if (pa == null || pb == null) {
                if (++m.missing > 600) finish(m, "bot missing");
                continue;
            }
            // Any tick with both bots present resets the missing count.
            m.missing = 0;

            if (m.state == State.BETWEEN) {
                // The next round waits for both the pause and method_5805 on both bots.
                if (tick >= m.waitUntil && pa.method_5805() && pb.method_5805())
                    startRound(s, m, pa, pb);
                continue;
            }

            // ---- FIGHT: leash both to their arena -------------------------
            watch(m, m.a, pa);
            watch(m, m.b, pb);

            // stall detection: no damage taken by anyone for stallTicks
            int since = tick - m.lastHurt;
            m.maxIdle = Math.max(m.maxIdle, since);
            // Counts each idle stretch once. Example: stallTicks 1800 and lastHurt 1000 give a
            // stall at tick 2801, and no further one until fresh damage moves lastHurt.
            if (since > stallTicks && m.lastStallMark != m.lastHurt) {
                m.lastStallMark = m.lastHurt;
                m.roundStalls++;
            }
            // Exact equality samples this once per round. If the round ends earlier, the baselines
            // stay 0 and armorFrac reports 1.
            if (tick - m.roundStart == ARMOR_TICK) {   // armour worn once the kit is on
                m.armor0A = Brain.armorLeft(pa);
                m.armor0B = Brain.armorLeft(pb);
            }
            // Taken once, exactly SNAP_TICKS into the round.
            if (tick - m.roundStart == SNAP_TICKS) {   // one-time mid-round standing (150 s)
                m.snapA = standing(m, m.a, pa);
                m.snapB = standing(m, m.b, pb);
                m.detail150 = "[" + detail(m, m.a, pa) + "," + detail(m, m.b, pb) + "]";
            }

            // ---- adjudication: lead by adjMargin at adjTicks finishes early
            if (adjTicks > 0 && tick - m.roundStart == adjTicks) {
                // Example: standings 30 and 25 with margin 4 give a lead of 5, so A scores and B
                // is recorded as the loser.
                double va = standing(m, m.a, pa), vb = standing(m, m.b, pb);
                if (Math.abs(va - vb) >= adjMargin) {
                    Side lost = va < vb ? m.a : m.b, won = m.other(lost);
                    won.score++;
                    event(m, "adjudged", won.preset, won.preset + " ahead on points at " + (adjTicks / 20) + " s");
                    // "adj:lead" is not an accident cause, so results log the round as a normal
                    // loss.
                    writeRound(m, lost, "adj:lead");
                    // continue skips the cap check for a match just finished.
                    if (won.score >= m.ft) { finish(m, "ft"); continue; }
                    m.state = State.BETWEEN;
                    m.waitUntil = tick + betweenTicks;
                    continue;
                }
                // within margin: let it play to a kill or the cap
            }

            // Strictly greater, so the void happens at roundMax + 1 ticks. Nobody scores and the
            // loser is written as "-".
            if (tick - m.roundStart > roundMax) {
                writeRound(m, null, "void:long");
                m.voids++;
                m.state = State.BETWEEN;
                // Voids pause a fixed 20 ticks, not betweenTicks.
                m.waitUntil = tick + 20;
            }
        }
    }

    /** Finishing-style mix: fraction of 0.5 s samples spent in `style`. */
    private static double styleShare(Side s, String style) {
        // Example: drain 30 and aggro 10 samples give drain 0.75. With no samples every share is
        // 0.
        int tot = 0;
        for (int n : s.style.values()) tot += n;
        return tot == 0 ? 0 : s.style.getOrDefault(style, 0) / (double) tot;
    }

    /** Fraction of the armour worn at ARMOR_TICK that is still worn. */
    private static double armorFrac(Match m, Side s, class_3222 p) {
        // A baseline of 0 (not yet sampled, or none worn) counts as full armour. Growth above the
        // baseline is capped at 1.
        int a0 = s == m.a ? m.armor0A : m.armor0B;
        return a0 <= 0 ? 1 : Math.min(1, Brain.armorLeft(p) / (double) a0);
    }
    /** Weight of the remaining armour in the standing: higher for drain play, lower for aggro. */
    private static double armorWeight(Side s) {
        // All drain gives 6 × 1.5 = 9, all aggro 6 × 0.85 = 5.1, and no samples 6.
        return 6.0 * (1.0 + 0.5 * styleShare(s, "drain") - 0.15 * styleShare(s, "aggro"));
    }

    /** Points standing of a fighter: health, absorption, totems (8 each) and remaining armour. */
    private static double standing(Match m, Side s, class_3222 p) {
        // Example: hp 14, absorption 4, two totems and half armour at weight 6 give 14 + 4 + 16 +
        // 3 = 37.
        return p.method_6032() + p.method_6067()
                + 8.0 * p.method_31548().method_18861(class_1802.field_8288)
                + armorWeight(s) * armorFrac(m, s, p);
    }

    /** Per-fighter resources and style mix as a JSON object. */
    private static String detail(Match m, Side s, class_3222 p) {
        // Totems and gaps are counted through method_31548().method_18861, as in standing.
        return String.format(Locale.ROOT,
                "{\"hp\":%.1f,\"abs\":%.1f,\"totems\":%d,\"armor\":%d,\"armorFrac\":%.3f,\"gaps\":%d,\"drain\":%.2f,\"aggro\":%.2f}",
                p.method_6032(), p.method_6067(),
                p.method_31548().method_18861(class_1802.field_8288),
                Brain.armorLeft(p), armorFrac(m, s, p),
                p.method_31548().method_18861(class_1802.field_8463),
                styleShare(s, "drain"), styleShare(s, "aggro"));
    }

    /** Resets the arena and places both bots for the next round; sides swap every round. */
    private static void startRound(MinecraftServer s, Match m,
                                   class_3222 pa, class_3222 pb) {
        // Terrain and entities are restored before the bots are placed, so leftovers from the last
        // round are gone.
        int cleared = resetArena(s.method_3847(FLAT), m.arena);
        // The increment comes before place, so brains are tagged with the new round number.
        m.round++;
        m.roundStalls = 0; m.snapA = m.snapB = Double.NaN; m.detail150 = null; m.armor0A = m.armor0B = 0;
        m.lastStallMark = -1; m.maxIdle = 0;
        int cx = CENTERS[m.arena][0], cz = CENTERS[m.arena][1];
        // Odd rounds put A at centre − 15 and B at +15; even rounds swap the sides and the yaws.
        // Example: centre x 0 in round 1 gives A at −14.5 and B at 15.5.
        int swap = m.round % 2 == 0 ? 1 : 0;
        place(s, m.a, pa, cx + 0.5 + (swap == 1 ? spawnGap / 2.0 : -spawnGap / 2.0), cz,
                swap == 1 ? 90.0F : -90.0F);
        place(s, m.b, pb, cx + 0.5 + (swap == 1 ? -spawnGap / 2.0 : spawnGap / 2.0), cz,
                swap == 1 ? -90.0F : 90.0F);
        // The round clock starts at placement.
        m.state = State.FIGHT;
        m.roundStart = now;
        // The kick-off event is sent only for the first round.
        if (m.round == 1)
            event(m, "start", m.a.preset, "KICK-OFF " + m.a.preset + " vs " + m.b.preset + " (FT" + m.ft + ")");
        // Starts a fresh stall window so idle time from the pause does not count.
        m.lastHurt = now; // fresh stall window
        Tracker.LOG.info("[tourney] {} round {} ({} blocks restored) {} {} - {} {}",
                m.id, m.round, cleared, m.a.bot, m.a.score, m.b.score, m.b.bot);
    }

    private static void place(MinecraftServer s, Side side,
                              class_3222 p, double x, int z, float yaw) {
        String bot = side.bot;
        // Runs through the server console. The inventory is cleared before the kit function runs,
        // so the kit is the whole loadout.
        cmd(s, "gamemode survival " + bot);
        cmd(s, "clear " + bot);
        // x already carries the +0.5; z gets it here, with pitch 0.
        cmd(s, String.format(Locale.ROOT, "execute in cpvp:flat run tp %s %.1f %d %.1f %.0f 0",
                bot, x, Lanes.FLOOR, z + 0.5, yaw));
        cmd(s, "scoreboard players set " + bot + " cpvp.kit 1");
        cmd(s, "execute as " + bot + " run function cpvp:kit");
        // Direct entity resets after the kit, with the same fall-distance reset as watch.
        p.method_6012();
        p.method_5646();
        p.method_6033(p.method_6063());
        p.method_6073(0.0F);
        p.method_7344().method_7580(20);
        p.method_7344().method_7581(5.0F);
        p.method_18799(class_243.field_1353);
        p.field_6017 = 0.0;
        Brain br = BotManager.brainOf(side.id);
        if (br != null) {
            // Clears brain round state and tags it with the match owning this exact Side object.
            br.resetForRound();
            // tag the brain with the match this bot plays in
            for (Match mm : MATCHES.values()) if (mm.side(side.id) == side) { br.matchId = mm.id; br.matchRound = mm.round; br.matchArena = mm.arena; }
        }
        // Per-round counters are cleared before the baselines below are taken.
        side.clearRound();
        // Stat baselines; writeRound reports the current value minus these for each COUNTED item.
        for (int i = 0; i < COUNTED.length; i++)       // baseline; round deltas are vs this
            side.base[i] = p.method_14248().method_15024(class_3468.field_15372, COUNTED[i]);
        // Tracker.swings gives [swings, hits]; both are kept as baselines.
        side.swing0 = Tracker.swings(p.method_5667())[0];
        side.hit0 = Tracker.swings(p.method_5667())[1];
    }

    /**
     * Runs a command as the server's own source. The result is not checked.
     */
    private static void cmd(MinecraftServer s, String line) {
        s.method_3734().method_44252(s.method_3739().method_9217(), line);
    }

    /** Keep the bot inside its arena box and sample what it is doing. */
    private static void watch(Match m, Side side, class_3222 p) {
        // Runs each FIGHT tick per side: pulls an escaped bot back inside and takes an activity
        // sample every 10 ticks.
        int cx = CENTERS[m.arena][0], cz = CENTERS[m.arena][1];
        class_243 pos = p.method_73189();
        // Out of bounds means another dimension, more than HALF + 2.5 from the centre on x or z,
        // or below y 88. With HALF 70 and centre x 0, x beyond 72.5 from 0.5 is out.
        boolean oob = p.method_51469().method_27983() != FLAT
                || Math.abs(pos.field_1352 - (cx + 0.5)) > HALF + 2.5
                || Math.abs(pos.field_1350 - (cz + 0.5)) > HALF + 2.5 || pos.field_1351 < WALL_BOTTOM - 2;
        // Only bots passing method_5805 are moved back.
        if (oob && p.method_5805()) {
            // clamp back inside and land on the highest block there
            double bx = Math.max(cx - HALF + 2, Math.min(cx + HALF - 2, pos.field_1352));
            double bz = Math.max(cz - HALF + 2, Math.min(cz + HALF - 2, pos.field_1350));
            int landY = Lanes.FLOOR;
            class_2338.class_2339 feet = new class_2338.class_2339();
            class_3218 fw = server.method_3847(FLAT);
            // Scans down from y 130 and lands one above the first block found. With nothing found
            // it falls back to Lanes.FLOOR.
            for (int yy = 130; yy >= WALL_BOTTOM; yy--)
                if (!fw.method_8320(feet.method_10103(
                        (int) Math.floor(bx), yy, (int) Math.floor(bz))).method_26215()) {
                    landY = yy + 1;
                    break;
                }
            // Teleports in cpvp:flat, so this also brings back a bot that left the dimension.
            cmd(server, String.format(Locale.ROOT,
                    "execute in cpvp:flat run tp %s %.2f %d %.2f", side.bot, bx, landY, bz));
            p.field_6017 = 0.0;
            // Each tick out of bounds counts as one more escape.
            side.escapes++;
            Tracker.LOG.info("[tourney] {} {} left arena at {} -> back", m.id, side.bot, Tracker.fmtVec(pos));
        }
        // sample every ~0.5 s: what are we doing, and are we standing still?
        if ((now - m.roundStart) % 10 == 0) {
            Brain br = BotManager.brainOf(side.id);
            String duty = br == null ? "?" : br.doing();
            // Style samples exist only for brains with a StyleSwitch, so styleShare is 0 for the
            // rest.
            if (br != null && br.styles != null) side.style.merge(br.styles.current, 1, Integer::sum);
            side.doing.merge(duty, 1, Integer::sum);
            side.samples++;
            // within 3 blocks of the wall
            if (HALF + 1 - Math.max(Math.abs(pos.field_1352 - (cx + 0.5)), Math.abs(pos.field_1350 - (cz + 0.5))) < 3) side.atWall++;
            // Compares with the position 10 ticks earlier; under 0.15 blocks counts as still.
            if (side.lastPos != null && side.lastPos.method_1022(pos) < 0.15)
                side.still.merge(duty, 1, Integer::sum);
            side.lastPos = pos;
        }
    }

    /** Any damage on a fighter opens the stall window and tags the round. */
    static void damage(class_1309 victim, class_1282 source, float amount, boolean blocked) {
        // Only class_3222 victims in a FIGHT match are tallied; the first match holding the bot
        // handles it.
        if (!(victim instanceof class_3222 p)) return;
        for (Match m : MATCHES.values()) {
            if (m.state != State.FIGHT) continue;
            Side side = m.side(p.method_5667());
            if (side == null) continue;
            String cause = cause(p.method_5667(), m.other(side).id, source);
            // Blocked hits are counted even when no damage gets through.
            if (blocked) side.blocked++;
            // Only real damage sets the cause used by onDeath and restarts the stall window.
            if (amount > 0) {
                side.taken.merge(cause, (double) amount, Double::sum);
                side.lastCause = cause;
                side.lastCauseTick = now;
                m.lastHurt = now;
            }
            return;
        }
    }

    /** A lethal hit on a fighter: tallies the damage that was left to take and notes totem pops. */
    static void lethal(class_1309 victim, class_1282 source, float amount) {
        // Uses the same match lookup as damage.
        if (!(victim instanceof class_3222 p)) return;
        for (Match m : MATCHES.values()) {
            Side side = m.state == State.FIGHT ? m.side(p.method_5667()) : null;
            if (side == null) continue;
            String cause = cause(p.method_5667(), m.other(side).id, source);
            // A totem in either hand logs a pop event. The score is left unchanged here.
            if (p.method_6079().method_31574(class_1802.field_8288)
                    || p.method_6047().method_31574(class_1802.field_8288))
                event(m, "pop", side.preset, side.preset + " popped a totem (" + cause + ")");
            // Only damage that could still be taken is tallied. Example: 20 damage at 6 hp and 2
            // absorption adds 8.
            side.taken.merge(cause, (double) Math.min(amount, p.method_6032() + p.method_6067()), Double::sum);
            side.lastCause = cause;
            side.lastCauseTick = now;
            m.lastHurt = now;
            return;
        }
    }

    // ---- adjudication + tally hooks ----------------------------------------

    /** Bucket a damage source for the round breakdown. */
    static String cause(UUID victim, UUID opp, class_1282 source) {
        // Returns a string "who:kind" or "who:kind:technique". who is self, opp, other or ?.
        class_1297 immediate = source.method_5526();
        class_1297 causer = source.method_5529();
        // With no immediate entity the source's own name (method_5525) is used, and these causes
        // carry no who prefix.
        if (immediate == null) return source.method_5525(); // fall, outOfWorld, ...
        // a tagged entity credits its owner; otherwise a projectile's owner, then the other entity
        UUID owner = null; String tech = null;
        Tracker.Tag tg = Tracker.tag(immediate);
        if (tg != null) { owner = tg.owner; tech = tg.technique; }
        // Owner is resolved in order: a Tracker tag, then a projectile's owner, then the causer;
        // the first non-null wins.
        if (owner == null && immediate instanceof class_1676 pe && pe.method_24921() != null)
            owner = pe.method_24921().method_5667();
        if (owner == null && causer != null) owner = causer.method_5667();
        String kind = immediate instanceof class_1548 ? "creeper"
                : immediate instanceof class_1541 ? "tnt"
                : immediate instanceof class_1657 ? "melee"
                : class_7923.field_41177.method_10221(immediate.method_5864()).method_12832();
        String who = owner == null ? "?" : owner.equals(victim) ? "self"
                : owner.equals(opp) ? "opp" : "other";
        // Example: a tagged TNT entity owned by the opponent gives "opp:tnt:" followed by the
        // tag's technique.
        return who + ":" + kind + (tech != null ? ":" + tech : "");
    }

    /** Player death -> point to the other side. */
    static void onDeath(class_3222 p, class_1282 source) {
        // Handles the first FIGHT match containing the dead bot.
        for (Match m : MATCHES.values()) {
            if (m.state != State.FIGHT) continue;
            Side side = m.side(p.method_5667());
            if (side == null) continue;
            // Damage within the last 100 ticks keeps its cause. Otherwise the death source is
            // classified, or "?" if absent.
            String cause = (now - side.lastCauseTick <= 100) ? side.lastCause
                    : (source != null ? cause(p.method_5667(), m.other(side).id, source) : "?");
            Side winner = m.other(side);
            winner.score++;
            // An accident still gives the point to the other side; only the event wording and kind
            // change.
            event(m, accident(cause) ? "accident" : "kill", winner.preset,
                    accident(cause) ? side.preset + " died on their own (" + cause + ")"
                                    : winner.preset + " killed " + side.preset + " (" + cause + ")");
            // Written after the score increment, so the record's score includes this point.
            writeRound(m, side, cause);
            if (winner.score >= m.ft) { finish(m, "ft"); } else {
                m.state = State.BETWEEN;
                m.waitUntil = now + betweenTicks;
            }
            return;
        }
    }

    /**
     * Releases both brains from the match and puts both bots in spectator mode.
     */
    private static void finish(MinecraftServer s, Match m) {
        for (Side side : new Side[] {m.a, m.b}) {
            Brain br = BotManager.brainOf(side.id);
            // Clears the opponent lock, knobs, styles and arena centre. presetName and the match
            // tags stay as they were.
            if (br != null) { br.resetForRound(); br.lockedOpp = null; br.knobs = null; br.styles = null; br.arenaCenter = null; }
            cmd(s, "gamemode spectator " + side.bot);
        }
    }

    private static void finish(Match m, String why) {
        // Set first so tick skips the match from now on.
        m.state = State.DONE;
        // On a tie the event's "who" is B's preset.
        event(m, "end", (m.a.score > m.b.score ? m.a : m.b).preset,
                "FULL TIME " + m.a.preset + " " + m.a.score + "-" + m.b.score + " " + m.b.preset
                        + (why.equals("ft") ? "" : " (" + why + ")"));
        // server is null only if neither start nor tick has run.
        if (server != null) {
            finish(server, m);
            resetArena(server.method_3847(FLAT), m.arena);
        }
        // A tie writes "-" as winner.
        Side win = m.a.score > m.b.score ? m.a : (m.b.score > m.a.score ? m.b : null);
        StringBuilder b = new StringBuilder(256);
        b.append("{\"ev\":\"match\",\"id\":\"").append(m.id).append("\",\"arena\":").append(m.arena)
                .append(",\"why\":\"").append(why).append("\"").append(",\"a\":\"").append(m.a.preset)
                .append("\",\"b\":\"").append(m.b.preset).append("\"").append(",\"sa\":").append(m.a.score)
                .append(",\"sb\":").append(m.b.score).append(",\"winner\":\"")
                .append(win == null ? "-" : win.preset).append("\"").append(",\"rounds\":").append(m.round)
                .append(",\"voids\":").append(m.voids).append(",\"secs\":").append((now - m.started) / 20)
                .append('}');
        write(b.toString());
        Tracker.LOG.info("[tourney] end {} ({}): {} {} - {} {}", m.id, why,
                m.a.preset, m.a.score, m.b.score, m.b.preset);
    }

    // ---- results -----------------------------------------------------------
    private static void writeRound(Match m, Side loser, String cause) {
        // Appends one JSON line per finished or voided round to the results file.
        StringBuilder b = new StringBuilder(1024);
        b.append("{\"ev\":\"round\",\"id\":\"").append(m.id).append("\",\"arena\":").append(m.arena)
                .append(",\"round\":").append(m.round)
                .append(",\"secs\":").append(String.format(Locale.ROOT, "%.1f", (now - m.roundStart) / 20.0))
                .append(",\"loser\":\"").append(loser == null ? "-" : loser.preset).append("\"")
                .append(",\"cause\":\"").append(cause).append("\"")
                // creeper cooldown at the time of the round, for comparing regimes
                .append(",\"cd\":").append(Config.creeperHitCooldown)
                // mid-round standing (null on rounds that ended before SNAP_TICKS)
                .append(",\"s150\":")
                    .append(Double.isNaN(m.snapA) ? "null" : String.format(Locale.ROOT, "[%.1f,%.1f]", m.snapA, m.snapB))
                // per-fighter detail at the snapshot
                .append(",\"f150\":").append(m.detail150 == null ? "null" : m.detail150)
                // stalls past the idle window, and the longest stretch without damage
                .append(",\"stalls\":").append(m.roundStalls)
                .append(",\"maxIdle\":").append(String.format(Locale.ROOT, "%.1f", m.maxIdle / 20.0))
                // self-inflicted loss + spawn side swap
                .append(",\"accident\":").append(loser != null && accident(cause))
                .append(",\"swap\":").append(m.round % 2 == 0)
                .append(",\"half\":").append(HALF)
                .append(",\"loserDealtAgo\":").append(loser == null ? -1 : dealtAgo(loser))
                .append(",\"loserThreatAgo\":").append(loser == null ? -1 : threatAgo(loser))
                .append(",\"score\":[").append(m.a.score).append(',').append(m.b.score).append(']');
        for (Side side : new Side[] {m.a, m.b}) {
            // Per-side figures need the live entity; an offline side gets only preset, bot and the
            // tallies.
            class_3222 p = server.method_3760().method_14602(side.id);
            b.append(",\"").append(side == m.a ? "A" : "B").append("\":{")
                    .append("\"preset\":\"").append(side.preset).append("\"")
                    .append(",\"bot\":\"").append(side.bot).append("\"");
            if (p != null) {
                b.append(",\"hp\":").append(String.format(Locale.ROOT, "%.1f", p.method_6032()));
                for (int i = 0; i < COUNTED.length; i++)
                    b.append(",\"").append(COUNTED_KEYS[i]).append("\":")
                            .append(p.method_14248().method_15024(class_3468.field_15372, COUNTED[i]) - side.base[i]);
            }
            if (p != null)
                b.append(",\"cSwings\":").append(Tracker.swings(p.method_5667())[0] - side.swing0)
                        .append(",\"cHits\":").append(Tracker.swings(p.method_5667())[1] - side.hit0);
            // max(1, samples) avoids division by zero, giving 0.000 when nothing was sampled.
            b.append(",\"blocked\":").append(side.blocked)
                    .append(",\"escapes\":").append(side.escapes)
                    .append(",\"wall\":").append(String.format(Locale.ROOT, "%.3f",
                            (double) side.atWall / Math.max(1, side.samples)));
            map(b, "taken", side.taken, true);
            map(b, "doing", side.doing, false);
            map(b, "still", side.still, false);
            map(b, "style", side.style, false);
            b.append('}');
        }
        b.append('}');
        write(b.toString());
    }

    /** Ticks since `side` last dealt damage. -1 = nothing recorded. */
    private static int dealtAgo(Side side) {
        // The difference between method_3780() and the tick Tracker stored for this bot.
        Integer t = Tracker.LAST_DEALT.get(side.id);
        return t == null ? -1 : server.method_3780() - t;
    }
    /** Ticks since the brain last saw a threat, -1 = none yet. */
    private static int threatAgo(Side side) {
        // Anything below −9000 is read as the brain's "never" sentinel.
        Brain br = BotManager.brainOf(side.id);
        return br == null || br.lastThreatTick < -9000 ? -1 : br.tickNow() - br.lastThreatTick;
    }

    /** Deaths the opponent did not cause: own damage, falls, the void, suffocation, or unknown. */
    static boolean accident(String cause) {
        // Matches the cause strings cause() produces; "?" counts as an accident too.
        return cause.startsWith("self:") || cause.equals("fall") || cause.equals("outOfWorld") || cause.equals("inWall")
                || cause.equals("flyIntoWall") || cause.equals("?");
    }

    /**
     * Writes a map as a JSON object, with one decimal for damage and plain numbers for counts.
     */
    private static void map(StringBuilder b, String key, Map<String, ? extends Number> data,
                            boolean decimal) {
        b.append(",\"").append(key).append("\":{");
        boolean first = true;
        for (var e : data.entrySet()) {
            if (!first) b.append(',');
            first = false;
            // Double quotes in keys are replaced so the key stays a valid JSON string.
            b.append('"').append(e.getKey().replace("\"", "'")).append("\":")
                    .append(decimal ? String.format(Locale.ROOT, "%.1f", e.getValue().doubleValue())
                            : e.getValue().toString());
        }
        b.append('}');
    }

    /**
     * Opens, appends one line to, and closes the file on each call.
     */
    private static void write(String line) {
        try {
            Path dir = Path.of("tourney");
            Files.createDirectories(dir);
            // one results file per creeper cooldown; no cooldown keeps the plain name
            int cd = Config.creeperHitCooldown;
            // The file is chosen at write time. Example: a cooldown of 10 writes to
            // results_cd10.jsonl.
            String name = cd == 0
                    ? "results.jsonl"
                    : "results_cd" + cd + ".jsonl";
            try (BufferedWriter w = Files.newBufferedWriter(
                    dir.resolve(name),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND)) {
                w.write(line);
                w.write('\n');
            }
        } catch (IOException e) {
            // The line is lost; the failure is only logged.
            Tracker.LOG.warn("[tourney] write failed: {}", e.toString());
        }
    }

    // ---- arena shell -------------------------------------------------------

    /** Builds the barrier wall around an arena, once per arena since load. */
    static void buildWall(class_3218 w, int arena) {
        // add returns false for an arena already recorded.
        if (!BUILT.add(arena)) return; // already built since module load
        int cx = CENTERS[arena][0], cz = CENTERS[arena][1];
        // With HALF 70 the wall stands at ±72, one block beyond the restored ±71 square.
        int a = HALF + 2; // outside of the restored area
        // Loads one block past the wall so every wall column is present.
        Lanes.forceLoad(w, new class_2338(cx, Lanes.FLOOR, cz), a + 1);
        class_2680 barrier = class_2246.field_10499.method_9564();
        class_2338.class_2339 mb = new class_2338.class_2339();
        int flags = 0b10010; // skip neighbour-update chain, send to client
        // Fills all four sides from WALL_BOTTOM to WALL_TOP; corners are set twice.
        for (int y = WALL_BOTTOM; y <= WALL_TOP; y++) {
            for (int i = -a; i <= a; i++) {
                w.method_8652(mb.method_10103(cx + i, y, cz - a), barrier, flags);
                w.method_8652(mb.method_10103(cx + i, y, cz + a), barrier, flags);
                w.method_8652(mb.method_10103(cx - a, y, cz + i), barrier, flags);
                w.method_8652(mb.method_10103(cx + a, y, cz + i), barrier, flags);
            }
        }
        Tracker.LOG.info("[tourney] arena {} wall built at {} {} r {}",
                arena, cx, cz, a);
    }

    /** Clears entities and restores the arena terrain; returns the number of blocks restored. */
    static int resetArena(class_3218 w, int arena) {
        // Clears entities one block wider than the restored square, then restores the ±71 square.
        int cx = CENTERS[arena][0], cz = CENTERS[arena][1];
        int r = HALF + 1;
        // Loads two blocks past the restored square, covering the entity sweep.
        Lanes.forceLoad(w, new class_2338(cx, Lanes.FLOOR, cz), r + 2);
        Lanes.clearEntities(w, cx - r - 1, cz - r - 1, cx + r + 1, cz + r + 1);
        return Lanes.restore(w, Lanes.Env.DESERT, cx - r, cz - r, cx + r, cz + r);
    }
}
