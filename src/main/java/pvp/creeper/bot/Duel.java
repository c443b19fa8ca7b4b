package pvp.creeper.bot;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Duels: two players (bots or humans) fight rounds on a lane, first to ft round wins. A lethal hit
 * on a duellist ends the round instead of killing; /hub ends the caller's duel. Command (under
 * "duel"):
 *   duel <a> <b> <ft>    lane centred where the command runs, in that world
 */
public final class Duel {
    private Duel() {}

    /** Half-width of the lane the bots keep to, and the start distance between the two. */
    static int HALF = 20;
    static int GAP = 16;

    /**
     * One duel. The same instance is stored under both ids, so a change made through either id is
     * seen by both.
     */
    static final class Match {
        final UUID a, b;
        final String nameA, nameB;
        final int ft;
        final class_3218 world;
        final int x, z;
        /**
         * missing counts consecutive ticks on which a side was offline; tick() resets it to 0.
         */
        int scoreA, scoreB, round, missing;
        boolean fighting;

        Match(UUID a, String nameA, UUID b, String nameB, int ft, class_3218 world, int x, int z) {
            this.a = a; this.nameA = nameA; this.b = b; this.nameB = nameB;
            this.ft = ft; this.world = world; this.x = x; this.z = z;
        }

        /** The loser's side lost the round: the other side scores. True when that wins the duel. */
        boolean lost(UUID loser) {
            // Any id other than a counts as b losing, so an unknown id scores for a.
            if (loser.equals(a)) scoreB++; else scoreA++;
            fighting = false;
            return Math.max(scoreA, scoreB) >= ft;
        }

        String score() {
            return nameA + " " + scoreA + " - " + scoreB + " " + nameB;
        }
    }

    /** Running duels, under both sides' ids. */
    private static final Map<UUID, Match> DUELS = new LinkedHashMap<>();

    // ---- commands ----------------------------------------------------------
    static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("duel")
                .then(class_2170.method_9244("a", StringArgumentType.word())
                .then(class_2170.method_9244("b", StringArgumentType.word())
                .then(class_2170.method_9244("ft", IntegerArgumentType.integer(1, 50))
                .executes(c -> {
                    class_2168 src = c.getSource();
                    MinecraftServer s = src.method_9211();
                    class_3222 pa = s.method_3760().method_14566(StringArgumentType.getString(c, "a"));
                    class_3222 pb = s.method_3760().method_14566(StringArgumentType.getString(c, "b"));
                    // Checks run in order: a missing a is named before a missing b, then same
                    // player, then either side already in a duel.
                    String err = pa == null || pb == null ? "no player named "
                            + StringArgumentType.getString(c, pa == null ? "a" : "b")
                            : pa == pb ? "a duel needs two players"
                            : DUELS.containsKey(pa.method_5667()) || DUELS.containsKey(pb.method_5667())
                            ? "already in a duel" : null;
                    if (err != null) {
                        reply(src, "Duel not started: " + err);
                        return 0;
                    }
                    // The command position is floored, so x 10.7 gives lane x 10 and a block
                    // centre of 10.5.
                    class_243 at = src.method_9222();
                    Match m = new Match(pa.method_5667(), pa.method_5477().getString(),
                            pb.method_5667(), pb.method_5477().getString(),
                            IntegerArgumentType.getInteger(c, "ft"), src.method_9225(),
                            (int) Math.floor(at.field_1352), (int) Math.floor(at.field_1350));
                    // The first round starts on the next tick both are alive.
                    DUELS.put(m.a, m);
                    DUELS.put(m.b, m);
                    reply(src, "Duel " + m.nameA + " vs " + m.nameB + ", first to " + m.ft
                            + ", lane at " + m.x + " " + m.z);
                    // Brigadier takes 1 as success; the error path returns 0.
                    return 1;
                })))));
    }

    private static void reply(class_2168 src, String msg) {
        src.method_9226(() -> class_2561.method_43470("[CreeperPvP] " + msg), false);
    }

    /** Tells both duellists (bots get nothing), the log and the fight log. */
    private static void say(MinecraftServer s, Match m, String msg) {
        // Offline sides and bots are skipped; the log and fight log always get the line.
        for (UUID id : new UUID[] {m.a, m.b}) {
            class_3222 p = s.method_3760().method_14602(id);
            if (p != null && !BotManager.isBot(id))
                p.method_7353(class_2561.method_43470("[CreeperPvP] " + msg), false);
        }
        Tracker.LOG.info("[duel] {}", msg);
        FightLog.mark("duel " + msg);
    }

    private static void cmd(MinecraftServer s, class_3218 world, String line) {
        s.method_3734().method_44252(s.method_3739().method_9227(world).method_9217(), line);
    }

    // ---- entry points ------------------------------------------------------
    /** /hub: ends the caller's duel, then sends them to the hub (the server's spawn). */
    public static int hub(class_3222 player) {
        MinecraftServer s = player.method_51469().method_8503();
        Match m = DUELS.get(player.method_5667());
        // The duel is finished before the teleport. A caller not in a duel is only teleported.
        if (m != null) finish(s, m, player.method_5477().getString() + " left");
        // The server's own command source stands at the spawn, so ~ ~ ~ is the spawn point.
        s.method_3734().method_44252(s.method_3739().method_9217(),
                "tp " + player.method_5477().getString() + " ~ ~ ~");
        return 1;
    }

    /** Each server tick, after deaths are read: starts the next round once both are alive. */
    static void tick(MinecraftServer server) {
        // The set is a copy because finish() removes entries during the loop, and it also holds
        // each duel once despite the double keys.
        for (Match m : new LinkedHashSet<>(DUELS.values())) {
            class_3222 pa = server.method_3760().method_14602(m.a);
            class_3222 pb = server.method_3760().method_14602(m.b);
            // A side offline for more than 600 ticks in a row ends the duel.
            if (pa == null || pb == null) {
                if (++m.missing > 600) finish(server, m, "a side went missing");
                continue;
            }
            m.missing = 0;
            // fighting is false between rounds, so a round starts only after the loss and once
            // both are alive again.
            if (!m.fighting && pa.method_5805() && pb.method_5805())
                startRound(server, m, pa, pb);
        }
    }

    /**
     * Whether a death goes ahead. A duellist's lethal hit in a running round ends the round
     * instead, unless a totem is held in either hand, which then pops as usual.
     */
    static boolean allowDeath(class_1309 entity) {
        // Non-players and players outside a running round die as normal.
        if (!(entity instanceof class_3222 p)) return true;
        Match m = DUELS.get(p.method_5667());
        if (m == null || !m.fighting) return true;
        if (p.method_6079().method_31574(class_1802.field_8288)
                || p.method_6047().method_31574(class_1802.field_8288)) return true;
        // Health is restored at once, or the cancelled death would still follow.
        p.method_6033(p.method_6063());
        MinecraftServer s = p.method_51469().method_8503();
        String loser = p.method_5477().getString();
        // The next round starts on the next tick.
        if (m.lost(p.method_5667())) finish(s, m, loser + " lost round " + m.round);
        else say(s, m, loser + " lost round " + m.round + ": " + m.score());
        // Returning false cancels the death.
        return false;
    }

    // ---- rounds ------------------------------------------------------------
    /** Puts both at the lane's ends with the kit; sides swap every round. */
    private static void startRound(MinecraftServer s, Match m, class_3222 pa, class_3222 pb) {
        m.round++;
        // Example: lane x 10 with GAP 16 gives ends at 2.5 and 18.5, 16 apart.
        double west = m.x + 0.5 - GAP / 2.0, east = m.x + 0.5 + GAP / 2.0;
        // In odd rounds a starts west facing yaw -90 (+x) toward b; in even rounds the sides swap.
        boolean swap = m.round % 2 == 0;
        place(s, m, pa, m.b, swap ? east : west, swap ? 90.0F : -90.0F);
        place(s, m, pb, m.a, swap ? west : east, swap ? -90.0F : 90.0F);
        m.fighting = true;
        say(s, m, "round " + m.round + ": " + m.score());
    }

    private static void place(MinecraftServer s, Match m, class_3222 p, UUID opp, double x, float yaw) {
        String name = p.method_5477().getString();
        cmd(s, m.world, "gamemode survival " + name);
        // Locale.ROOT keeps a dot as the decimal mark in the command text.
        cmd(s, m.world, String.format(Locale.ROOT, "tp %s %.1f %d %.1f %.0f 0",
                name, x, Lanes.FLOOR, m.z + 0.5, yaw));
        // The kit `kit apply` gives: the saved kit, else the test-fight kit.
        boolean loaded = false;
        try { loaded = Kits.load(p); }
        catch (IOException e) { Tracker.LOG.warn("[duel] kit load failed for {}: {}", name, e.toString()); }
        if (!loaded) {
            // The inventory is cleared first so the fallback kit does not add to what is already
            // held.
            cmd(s, m.world, "clear " + name);
            cmd(s, m.world, "execute as " + name + " run function cpvp:dev/fight_kit");
        }
        p.method_6012();
        p.method_5646();
        p.method_6033(p.method_6063());
        p.method_6073(0.0F);
        p.method_7344().method_7580(20);
        p.method_7344().method_7581(5.0F);
        p.method_18799(class_243.field_1353);
        p.field_6017 = 0.0;
        Brain br = BotManager.brainOf(p.method_5667());
        // Human duellists have no brain, so only bots get the lane and the locked opponent.
        if (br != null) {
            br.resetForRound();
            br.lockedOpp = opp;
            br.arenaCenter = new class_243(m.x + 0.5, Lanes.FLOOR, m.z + 0.5);
            br.arenaHalf = HALF;
        }
    }

    private static void finish(MinecraftServer s, Match m, String why) {
        // Both ids are removed; this runs from /hub, tick() and a won round.
        DUELS.remove(m.a);
        DUELS.remove(m.b);
        m.fighting = false;
        // Equal scores, such as leaving at 1 - 1, report no winner.
        String win = m.scoreA == m.scoreB ? "no winner" : (m.scoreA > m.scoreB ? m.nameA : m.nameB) + " wins";
        say(s, m, "duel over (" + why + "), " + win + ": " + m.score());
        for (UUID id : new UUID[] {m.a, m.b}) {
            Brain br = BotManager.brainOf(id);
            if (br != null) { br.resetForRound(); br.lockedOpp = null; br.arenaCenter = null; }
        }
    }
}
