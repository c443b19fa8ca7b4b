package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

final class Brain {
    final Hands hands;
    int level;
    private class_3222 p;
    class_3222 opp;
    private final class_5819 random = class_5819.method_43047();

    private final Deque<Step> plan = new ArrayDeque<>();
    private String doing = "idle";
    /** Manual control: steering sends no movement of its own. */
    boolean manual;
    /** While set, steering sends no movement inputs. */
    private boolean moveLocked;
    private int tick;
    private int strafeTimer;
    private int strafeDir = 1;
    /** Ticks left during which the bot keeps stepping back. */
    private int retreat;

    static double eatCutDist = 18.0;
    /** Low on health: run away from the opponent. */
    static boolean lowKeep = true;
    static double lowKeepHp = 12.0;

    /** Combat style: "all", "bow" or a "tnt" variant. */
    static String style = "all";

    static boolean edgeAware = false;
    /** Approach rhythm: dash in, back out to rhythmOut, then wait before the next dash. */
    static boolean rhythm = false;
    static double rhythmHold = 13.0;
    static double rhythmIn = 6.0;
    static double rhythmOut = 12.0;
    /** Dash in only while the opponent is open, and back off once things are no longer calm. */
    static boolean rhythmTimed = false;
    /** Whether the rhythm drives movement at all. */
    static boolean rhythmMove = true;
    /** The wait between dashes, randomized each cycle. */
    static int rhythmWaitMin = 20;
    static int rhythmWaitMax = 60;
    private int rhythmPhase;
    private int rhythmUntil;
    static boolean frontLine = true;
    private class_2338 front;
    static boolean craterAware = false;
    class_243 arenaCenter;
    double arenaHalf;

    Situation sit;
    private String epSkill;
    private int epStart;
    private double[] epStartState;
    private Situation epSit;
    private int edgeScanTick = -99;
    private double edgeMin = 99;
    private class_243 openDir;

    private int nextLaunchAt;
    static boolean eatGuard = true;
    static boolean eatWallOn = true;
    static boolean walkApproach = true;
    static double approachMin = 16.0;
    static boolean heightSeek = false;
    static double heightGain = 1.0;

    private void logShadowChoices() {
        double d = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        // Opponent state: S blocking, B using a bow or crossbow, E using another item, - idle.
        char ost = opp.method_6039() ? 'S'
            : opp.method_6115()
            ? !opp.method_6030().method_31574(class_1802.field_8102)
            && !opp.method_6030().method_31574(class_1802.field_8399) ? 'E' : 'B' : '-';
        double[] obs = QNet.obs(d, opp.method_23318() - p.method_23318(),
            p.method_6032() + p.method_6067(),
            opp.method_6032() + opp.method_6067(), ost);
        StringBuilder sb = new StringBuilder();
        String best = "?";
        // Both searches start at -1e9, so the first skill scored always replaces the placeholder.
        double bq = -1e9;
        for (String s : QNet.skills()) {
            double q = QNet.q(obs, s);
            sb.append(' ').append(s).append('=').append(Tracker.fmt(q));
            if (q > bq) {
                bq = q;
                best = s;
            }
        }
        String chosen = kindOf(doing);
        String best2 = "-";
        double b2 = -1e9;
        for (String s : QNet.ALT.names()) {
            double q = QNet.ALT.value(obs, s);
            if (q > b2) {
                b2 = q;
                best2 = s;
            }
        }
        String best3 = QNet.BCQ.best(obs);
        Tracker.LOG.info("[cbot] shadow {} {} chose {} best {} best2 {} best3 {} d {} hp {} {} |{}",
            hands.name, tick, chosen, best, best2, best3, Tracker.fmt(d),
            Tracker.fmt(p.method_6032() + p.method_6067()),
            Tracker.fmt(opp.method_6032() + opp.method_6067()), sb);
    }

    /**
     * Episode ledger. When the doing kind changes, log the finished episode
     * with its starting state and what changed during it, then start a new one.
     */
    private void recordEpisode() {
        String kind = kindOf(doing);
        // An episode of the same kind stays open until it has run 400 ticks, and it is then logged
        // and restarted even if the kind has not changed.
        if (epSkill != null && kind.equals(epSkill) && tick - epStart < 400) {
            return;
        }
        // Short bowcreeper episodes are not closed yet.
        if ("bowcreeper".equals(epSkill) && tick - epStart < 50) {
            return;
        }
        // Wait episodes, and the first call when no start state exists yet, are not logged; a new
        // episode still begins.
        if (epSkill != null && epStartState != null && !epSkill.equals("wait")) {
            double[] d = features();
            Situation s = epSit;
            // The deltas are current features minus the starting snapshot. The start state is read
            // by index: 3 holds distance, 8 and 9 hold the two health values, and 4 to 7 hold the
            // item counts.
            Tracker.LOG.info("[cbot] ep {} skill {} start {} dur {} d {} dy {} hp {} {} oppstate {}{}{}{} thr {} wall {} pit {} eggs {} tnt {} pearls {} gaps {} | dealt {} taken {} self {} dd {} ohp {} mhp {}",
                hands.name, epSkill, epStart, tick - epStart, Tracker.fmt(epStartState[3]),
                Tracker.fmt(s == null ? 0.0 : s.oppPit),
                Tracker.fmt(epStartState[9]), Tracker.fmt(epStartState[8]),
                s != null && s.oppBlocking ? "S" : "-", s != null && s.oppEating ? "E" : "-",
                s != null && s.oppAirborne ? "A" : "-", s != null && s.oppOpen() ? "O" : "-",
                s == null ? 0 : s.threats, s == null ? 99 : (int) s.toWall, s == null ? 0 : Tracker.fmt(s.myPit),
                (int) epStartState[4], (int) epStartState[5], (int) epStartState[6], (int) epStartState[7],
                Tracker.fmt(d[0] - epStartState[0]), Tracker.fmt(d[1] - epStartState[1]),
                Tracker.fmt(d[2] - epStartState[2]), Tracker.fmt(d[3] - epStartState[3]),
                Tracker.fmt(d[8]), Tracker.fmt(d[9]));
        }
        epSkill = kind;
        epStart = tick;
        epStartState = features();
        epSit = sit;
    }

    /** Reports the surroundings and the chosen open direction. */
    String edgeReport() {
        edgeScanTick = -99;
        double mn = scanEdges();
        return String.format("at %.1f %.1f %.1f: least room %.0f, open dir %s, edgeAware %s, nearWall %s",
            p.method_23317(), p.method_23318(), p.method_23321(), mn,
            openDir == null ? "-" : String.format("%.2f,%.2f", openDir.field_1352, openDir.field_1350),
            edgeAware, nearWall());
    }

    private double scanEdges() {
        // The scan runs at most once every 6 ticks; between scans the cached edgeMin and openDir
        // are reused. edgeReport clears edgeScanTick to -99 so that a fresh scan is forced.
        if (tick - edgeScanTick >= 6) {
            edgeScanTick = tick;
            class_3218 s = p.method_51469();
            double[] d = new double[8];
            class_243[] dirs = new class_243[8];
            double mn = 99;
            double rx = 0;
            double rz = 0;
            for (int i = 0; i < 8; i++) {
                // The loop covers eight compass directions spaced 45 degrees apart.
                double a = i * Math.PI / 4;
                dirs[i] = new class_243(Math.cos(a), 0.0, Math.sin(a));
                d[i] = rayClearance(s, p.method_73189(), dirs[i], 10.0, true);
                mn = Math.min(mn, d[i]);
                // Each direction pushes the repulsion vector away from itself by its missing
                // clearance out of 10. A ray that is fully clear adds nothing, and a ray blocked
                // at 2 pushes back by 8.
                rx -= (10 - d[i]) * dirs[i].field_1352;
                rz -= (10 - d[i]) * dirs[i].field_1350;
            }
            double rl = Math.hypot(rx, rz);
            double best = -1e9;
            for (int i = 0; i < 8; i++) {
                // Directions that point along the repulsion vector, away from nearby edges, get up
                // to 1.5 extra blocks of score. With no repulsion at all the bias is 0, and the
                // raw clearance alone picks openDir.
                double bias = rl > 1e-6 ? 1.5 * (dirs[i].field_1352 * rx + dirs[i].field_1350 * rz) / rl : 0;
                if (d[i] + bias > best) {
                    best = d[i] + bias;
                    openDir = dirs[i];
                }
            }
            edgeMin = mn;
        }
        return edgeMin;
    }

    private boolean inArena(class_243 pos, double margin) {
        if (arenaCenter == null) {
            return true;
        }
        // The arena test measures Chebyshev distance, so the arena is a square of half-width
        // arenaHalf. The margin shrinks that square from every side. With no arena center set,
        // every position counts as inside.
        return Math.max(Math.abs(pos.field_1352 - arenaCenter.field_1352),
            Math.abs(pos.field_1350 - arenaCenter.field_1350)) <= arenaHalf - margin;
    }

    private void moveDirection(String d) {
        boolean ok = isWalkable(d);
        // No safe step: send nothing.
        hands.move(ok ? d : "");
        if (ok) {
            jumpIfBlocked(d);
        }
    }

    /** Jumps when the step ahead calls for it, but never onto the front block. */
    private void jumpIfBlocked(String d) {
        // Jumping is decided only while the bot stands on the ground.
        if (!p.method_24828()) {
            return;
        }
        double yr = Math.toRadians(p.method_36454());
        // These give the horizontal look vector for the yaw, with forward at yaw 0 pointing toward
        // +z. Left and right are that vector rotated a quarter turn either way.
        double fx = -Math.sin(yr);
        double fz = Math.cos(yr);
        class_243 off = switch (d) {
            case "forward" -> new class_243(fx, 0.0, fz);
            case "backward" -> new class_243(-fx, 0.0, -fz);
            case "left" -> new class_243(fz, 0.0, -fx);
            default -> new class_243(-fz, 0.0, fx);
        };
        // A wall needs jumping; the front block does not.
        class_2338 ahead = class_2338.method_49638(p.method_73189().method_1019(off.method_1021(0.7)));
        if (front != null && (ahead.equals(front) || ahead.equals(front.method_10074())
            || ahead.method_10084().equals(front))) {
            return;
        }
        // A jump is sent only when the clearance below the probed spot is exactly 1.0.
        if (clearanceBelow(p.method_51469(), p.method_73189().method_1019(off.method_1021(0.7))) == 1.0) {
            hands.jump();
        }
    }

    /** Whether the front block's column lies just ahead in the look direction. */
    private boolean isFrontAhead() {
        if (front == null) {
            return false;
        }
        double yr = Math.toRadians(p.method_36454());
        class_243 fwd = new class_243(-Math.sin(yr), 0.0, Math.cos(yr));
        // This samples 0.6, 1.1 and 1.6 blocks ahead. Only the x and z columns are compared, so
        // any height in the front column counts.
        for (double s = 0.6; s <= 1.6; s += 0.5) {
            class_2338 pos = class_2338.method_49638(p.method_73189().method_1019(fwd.method_1021(s)));
            if (pos.method_10263() == front.method_10263() && pos.method_10260() == front.method_10260()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The path ahead in the move direction must have floor within a one-block
     * drop, and, when crater aware, no blast about to go off beside it.
     */
    private boolean isWalkable(String d) {
        double yr = Math.toRadians(p.method_36454());
        double fx = -Math.sin(yr);
        double fz = Math.cos(yr);
        class_243 dir = switch (d) {
            case "forward" -> new class_243(fx, 0.0, fz);
            case "backward" -> new class_243(-fx, 0.0, -fz);
            case "left" -> new class_243(fz, 0.0, -fx);
            default -> new class_243(-fz, 0.0, fx);
        };
        class_3218 s = p.method_51469();
        // Sprinting stretches the probe from 2.0 to 2.5 blocks ahead, in steps of 0.5. That gives
        // three samples, or four when sprinting.
        double sneakMul = p.method_5624() ? 2.5 : 2.0;
        for (double d2 = 1.0; d2 <= sneakMul + 0.01; d2 += 0.5) {
            Integer g = findLandingY(s, p.method_73189().method_1019(dir.method_1021(d2)), p.method_23318());
            // A spot with no landing found, or with a drop of more than 1.1 below the current
            // feet, makes the whole direction unwalkable.
            if (g == null || p.method_23318() - g > 1.1) {
                return false;
            }
            if (craterAware && isThreatNear(s, p.method_73189().method_1019(dir.method_1021(d2)))) {
                return false;
            }
        }
        return true;
    }

    /** A primed creeper or tnt about to blow close to this spot. */
    private boolean isThreatNear(class_3218 level, class_243 at) {
        class_238 box = new class_238(at, at).method_1014(5.0);
        for (class_1548 c : level.method_8390(class_1548.class, box,
            e -> e.method_5805() && getFuse(e) > 0 && fuseRemaining(e) <= 15)) {
            if (Tracker.horizontal(c.method_73189().method_1020(at)) < 2.5) {
                return true;
            }
        }
        for (class_1541 t : level.method_8390(class_1541.class, box,
            e -> e.method_5805() && e.method_6969() <= 15)) {
            if (Tracker.horizontal(t.method_73189().method_1020(at)) < 3.5) {
                return true;
            }
        }
        return false;
    }

    /** Whether there is ground two blocks further away from the opponent. */
    private boolean hasGroundAhead() {
        if (opp == null) {
            return true;
        }
        class_243 dir = horizontalDirectionTo(opp.method_73189(), p.method_73189());
        Integer ground = findLandingY(p.method_51469(), p.method_73189().method_1019(dir.method_1021(2.0)), p.method_23318());
        // The search looks 2 blocks away from the opponent and accepts at most a 2.1 drop. With no
        // opponent the result is always true.
        return ground != null && p.method_23318() - ground < 2.1;
    }

    private void steer() {
        // Manual control clears the movement inputs every tick unless moveLocked is set, in which
        // case steering leaves the inputs untouched.
        if (manual && !moveLocked) {
            hands.move("");
            hands.sprint(false);
            return;
        }
        if (opp == null || moveLocked) {
            return;
        }
        double d = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        // While eating with a wall between the bot and the opponent, the bot stands still instead
        // of retreating.
        if (doing.equals("eat") && (eatWallOn || eatGuard) && opp != null
            && isWallBetween(p.method_51469(), horizontalDirectionTo(p.method_73189(), opp.method_73189()))) {
            hands.sprint(false);
            hands.move("");
            return;
        }
        // Low on health: turn away from the opponent and run.
        if (lowKeep && style.equals("all") && !doing.equals("eat") && plan.isEmpty()
            && p.method_6032() + p.method_6067() < lowKeepHp && d < eatCutDist + 3
            && !wantsAggro() && Hands.has(p, class_1802.field_8463)) {
            class_243 dir = horizontalDirectionTo(opp.method_73189(), p.method_73189());
            hands.lookAt(p.method_33571().method_1019(dir.method_1021(4.0)));
            hands.sprint(true);
            steerMove("forward");
            return;
        }
        if (doing.equals("eat") || retreat > 0) {
            // retreat also counts down while eating and may go negative; only values above zero
            // keep the bot backing off.
            retreat--;
            hands.sprint(false);
            // Eating close by: circle instead of backing straight off.
            if (doing.equals("eat") && d < 10) {
                if (--strafeTimer <= 0) {
                    // The strafe side flips every 10 to 19 ticks.
                    strafeTimer = 10 + random.method_43048(10);
                    strafeDir = -strafeDir;
                }
                steerMove(strafeDir > 0 ? "left" : "right");
            } else {
                steerMove("backward");
            }
            return;
        }
        // Tnt and bow styles keep their distance.
        double defaultKeep = style.equals("tnt:wc") ? 15 : style.startsWith("tnt") ? 10 : style.equals("bow") ? 8 : 0;
        if (defaultKeep > 0 && d < defaultKeep) {
            hands.sprint(false);
            steerMove("backward");
            return;
        }
        // Above a grounded opponent: hold between five and nine blocks.
        if (style.equals("all") && level >= 3 && p.method_23318() - opp.method_23318() >= 1.5
            && opp.method_24828() && d <= 22) {
            if (d > 9) {
                hands.sprint(d > 13);
                steerMove("forward");
            } else if (d < 5) {
                steerMove("backward");
            } else {
                hands.move("");
            }
            return;
        }
        // Far away and calm: leave movement to the approach checks.
        if (walkApproach && style.equals("all") && level >= 3 && sit != null && sit.calm() && p.method_24828()
            && d > approachMin && p.method_6032() >= 8.0F
            && p.method_23318() - opp.method_23318() < 1.5 && isHoleBetween(d) && isApproachClear(d)) {
            // Returning without input here leaves the last movement in place for the approach
            // logic.
            return;
        }
        // Height kept over the opponent: hold position, strafing now and then.
        if (heightSeek && style.equals("all") && level >= 3 && sit != null && sit.calm() && !wantsAggro()
            && p.method_24828() && p.method_23318() - opp.method_23318() >= heightGain - 0.3
            && d >= 6 && d <= farBand() + 4) {
            hands.sprint(false);
            if (--strafeTimer <= 0) {
                strafeTimer = 25 + random.method_43048(20);
                strafeDir = -strafeDir;
            }
            // Once the side flips, the timer starts at 25 to 44. A strafe step is taken only while
            // the timer is above 18, and even then only one time in three.
            if (strafeTimer > 18 && isWalkable(strafeDir > 0 ? "left" : "right") && random.method_43048(3) == 0) {
                hands.move(strafeDir > 0 ? "left" : "right");
            } else {
                hands.move("");
            }
            if (plan.isEmpty()) {
                hands.hold(p, class_1802.field_8503);
            }
            return;
        }
        // The rhythm: dash in, back out to rhythmOut, wait, and hold rhythmHold in between.
        if (rhythm && rhythmMove && style.equals("all") && level >= 3 && !wantsAggro()) {
            // A dash starts only from the resting phase, once the wait and the launch cooldown
            // have both passed, the situation is calm, the bot has an igniter, and the opponent is
            // within rhythmHold plus 8.
            if (rhythmPhase == 0 && tick >= rhythmUntil && tick >= nextLaunchAt && sit != null && sit.calm()
                && hasIgniter() && d <= rhythmHold + 8 && (!rhythmTimed || sit.oppOpen())) {
                rhythmPhase = 1;
                rhythmUntil = tick + 60;
                Tracker.LOG.info("[cbot] {} rhythm: in from d {}", hands.name, Tracker.fmt(d));
            }
            // A dash ends 80 ticks after it started, when the bot is within 2 blocks inside
            // rhythmIn, or, when timed, as soon as the situation stops being calm.
            if (rhythmPhase == 1 && (tick > rhythmUntil + 20 || d < rhythmIn - 2
                || (rhythmTimed && sit != null && !sit.calm()))) {
                rhythmPhase = 2;
            }
            if (rhythmPhase == 1) {
                hands.sprint(true);
                steerMove("forward");
                return;
            }
            if (rhythmPhase == 2) {
                // Backing out ends at rhythmOut or 120 ticks after the dash began. The next wait
                // is drawn from min to max; the Math.max keeps the random bound at 1 or more when
                // the two are equal.
                if (d >= rhythmOut || tick > rhythmUntil + 60) {
                    rhythmPhase = 0;
                    rhythmUntil = tick + rhythmWaitMin + random.method_43048(Math.max(1, rhythmWaitMax - rhythmWaitMin));
                } else {
                    hands.sprint(true);
                    steerMove("backward");
                    return;
                }
            }
            // Between dashes, a dead band of plus or minus 2 around rhythmHold avoids jitter; with
            // the default of 13 the bot holds 11 to 15.
            if (d > rhythmHold + 2.0) {
                steerMove("forward");
                hands.sprint(d > rhythmHold + 6.0);
                return;
            }
            if (d < rhythmHold - 2.0) {
                hands.sprint(false);
                steerMove("backward");
                return;
            }
            hands.sprint(false);
            if (--strafeTimer <= 0) {
                strafeTimer = 15 + random.method_43048(25);
                strafeDir = -strafeDir;
            }
            steerMove(strafeDir > 0 ? "left" : "right");
            return;
        }
        // The standoff band: stay between the near and far band, strafing inside it.
        if (style.equals("all") && level >= 3 && !wantsAggro()) {
            if (frontLine && d <= farBand() && d >= nearBand() && isFacingFront()) {
                // On the front line: stand, strafe now and then, and keep the item ready.
                hands.sprint(false);
                if (--strafeTimer <= 0) {
                    strafeTimer = 25 + random.method_43048(20);
                    strafeDir = -strafeDir;
                }
                // On the front line a side step is taken only in the first ticks after each flip,
                // while the timer is above 18, and only when that side is walkable.
                if (strafeTimer > 18 && isWalkable(strafeDir > 0 ? "left" : "right")) {
                    hands.move(strafeDir > 0 ? "left" : "right");
                } else {
                    hands.move("");
                }
                if (plan.isEmpty()) {
                    hands.hold(p, class_1802.field_8503);
                }
                return;
            }
            if (d > farBand()) {
                steerMove("forward");
                hands.sprint(d > farBand() + 4);
                return;
            }
            if (d < nearBand()) {
                hands.sprint(false);
                steerMove("backward");
                return;
            }
            hands.sprint(false);
            if (--strafeTimer <= 0) {
                strafeTimer = 15 + random.method_43048(25);
                strafeDir = -strafeDir;
            }
            steerMove(strafeDir > 0 ? "left" : "right");
            return;
        }
        // Otherwise: close in from afar, back off at contact range, and circle in between.
        if (d > Math.max(9.0, defaultKeep + 6)) {
            steerMove("forward");
            hands.sprint(true);
        } else {
            hands.sprint(false);
            if (d < 3.5) {
                steerMove("backward");
                return;
            }
            if (--strafeTimer <= 0) {
                strafeTimer = 15 + random.method_43048(25);
                strafeDir = -strafeDir;
            }
            steerMove(strafeDir > 0 ? "left" : "right");
        }
    }
}
