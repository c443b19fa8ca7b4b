package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/** The bot's decisions: reads the world directly and drives the body through Hands. */
final class Brain {

    final Hands hands;
    private class_3222 p;
    class_3222 opp;
    private final class_5819 random = class_5819.method_43047();

    // ---- cross-tick memory ----
    private final Deque<Step> plan = new ArrayDeque<>();
    private String doing = "idle";     // what the current plan is doing
    private boolean aimLocked, moveLocked;   // a plan step is driving look/move
    private int tick;
    private int wallCooldown, pearlCooldown;
    private boolean recovering;
    private int aggroUntil;
    private int gapsEaten;
    private int kiteLaunches;
    private final double[] distHist = new double[20]; // recent opponent distances (ring buffer)
    private int distSamples;

    static String style = "all";
    static boolean pearlOn = true;
    static double pearlNear = 16.0, pearlFar = 26.0, pearlShort = 7.0;

    // ---- pit escape memory and knobs ----
    private double pitDepth;    // blocks below the surrounding ground (0 = not in a pit)
    private double pitTop;      // height of that surrounding ground
    static boolean shallowEscape = true;   // walk out of a shallow hole instead of pearling
    static boolean pitPillar = true;
    static boolean pitPearlFirst = true;
    static boolean pitLowEat = true;
    static double explore = 0.0;           // chance of a random pit choice (0 = never)
    static double pitLowHp = 2.0;
    static double pitLowFar = 50.0;
    static boolean pitCharge = true;
    static double pitChargeHp = 14.0, pitChargeMax = 40.0;
    static double pitPearlDist = 22.0;
    private double shallowDepth;           // depth of a shallow hole (0.6-1.5), else 0
    private int shallowCooldown;           // ticks before another shallow climb
    private int shallowLog = -99;          // rate-limit the climb log to one per ~100 ticks
    static double pitOutMinUp = 20.0, pitOutMaxUp = 40.0, pitHighMaxUp = 60.0;
    private int climbUntil;                // a climb out is in progress until this tick
    private int pitSearchFailTick = -99;   // tick of the last failed pearl-out search
    private int pitLowEatTick = -999;      // last low-health apple in a pit (300-tick cooldown)
    private class_243 pitSearchFailAt = class_243.field_1353;
    private class_243 terraceDir;          // when set, walkOutOfPit walks toward it
    static boolean decisionLog = System.getenv("CPVP_DECISION_LOG") != null;
    static boolean pearlHpSafe = true;
    private double danger;

    /** A plan entry: runs (returns true) or waits (returns false) against live state once per tick. */
    private interface Step { boolean run(); }

    // --- styles and engage ranges ---

    /** The far engage range for the current style. */
    private double fightRange() {
        switch (style) {
            case "bow":  return 28.0;
            case "all":  return wantsAggro() ? pearlFar : farBand() + 12.0;
            case "hit":  return pearlFar;
            default:     return style.startsWith("tnt") ? 44.0 : pearlFar;
        }
    }

    /** The near engage range for the current style. */
    private double nearRange() {
        if (style.equals("all")) return wantsAggro() ? pearlNear : farBand() + 6.0;
        return style.equals("hit") ? pearlNear : fightRange();
    }

    /** The short range for the current style. */
    private double shortRange() {
        if (style.equals("all")) return wantsAggro() ? pearlShort : nearBand() + 2.0;
        return style.equals("tnt:wc") ? 18.0
                : style.startsWith("tnt") ? 14.0
                : style.equals("bow") ? 12.0 : pearlShort;
    }

    /** True when the opponent is now more than 3 blocks farther than the oldest recorded sample. */
    private boolean opponentRetreating(double d) {
        if (distSamples < distHist.length) return false;
        // distHist is a ring buffer indexed by distSamples modulo 20, so this slot is the oldest
        // of the last 20 samples, about to be overwritten; with fewer than 20 samples there is no
        // full window and the answer is false.
        return d - distHist[distSamples % distHist.length] > 3.0;
    }

    // ========================================================= pit escape ===

    /** Estimates how far below the surrounding ground the bot stands from a ring of landing
     *  probes. Sets pitTop and shallowDepth; returns 0 when not in a pit. */
    private double measurePitDepth() {
        class_3218 world = p.method_51469();
        List<Integer> heights = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(i * 22.5);
            class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
            for (double r : new double[]{6.0, 10.0, 16.0}) {
                Integer h = findLandingY(world, p.method_73189().method_1019(d.method_1021(r)),
                        p.method_23318() + 6.0);
                if (h != null) heights.add(h);
            }
        }
        // Fewer than 12 of the 48 probes found ground, so the reading is treated as unreliable and
        // the bot counts as level with its surroundings.
        if (heights.size() < 12) { pitTop = p.method_23318(); return 0.0; } // too few readings
        Collections.sort(heights);
        // The median of the sorted landing heights is taken as the rim so a few deep or tall
        // probes do not skew it; with 48 probes, index 24 is used.
        double top = heights.get(heights.size() / 2); // median landing height around = the rim
        pitTop = top;
        double depth = top - p.method_23318();
        // Depths from 0.6 up to but not including 1.5 are shallow holes to walk out of; 1.5 and
        // above are pits, so each depth falls into exactly one class.
        shallowDepth = (depth >= 0.6 && depth < 1.5) ? depth : 0.0;
        return depth >= 1.5 ? depth : 0.0;
    }

    /** A shallow hole (0.6-1.5 below the rim) is walked out of. The direction depends on the
     *  fight: toward the opponent when pursuing, the nearest rim in distress, else away. */
    private boolean tryShallowClimb(double dist) {
        if (!shallowEscape || shallowDepth < 0.6 || shallowCooldown > 0
                || !p.method_24828() || !plan.isEmpty() || opp == null) return false;
        class_3218 world = p.method_51469();
        double myHp = p.method_6032() + p.method_6067();
        double oppHp = opp.method_6032() + opp.method_6067();
        boolean distress = myHp <= 7.0 || danger >= 0.8;
        boolean pursue = !distress && myHp >= 8.0 && dist <= 18.0
                && Hands.has(p, class_1802.field_8503) && oppHp <= myHp + 6.0;
        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        class_243 pos = p.method_73189();
        double top = pitTop;
        class_2338 best = null; double bestScore = -1E09;
        String why = pursue ? "toward them" : distress ? "nearest rim" : "toward flat ground";
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(i * 22.5);
            class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
            double baseY = p.method_23318();
            for (int s = 1; s <= 5; s++) {
                class_243 ground = pos.method_1019(d.method_1021(s));
                Integer gy = findLandingY(world, ground, p.method_23318() + 2.0);
                // each step along the line must be within one block of the last
                if (gy == null || gy - baseY > 1.1 || baseY - gy > 1.1) break;
                baseY = gy;
                if (gy < top - 0.6) continue; // still below the rim: keep following the line
                double facing = d.field_1352 * toOpp.field_1352 + d.field_1350 * toOpp.field_1350;
                // Nearer rims score higher, and the facing term tilts the choice: toward the
                // opponent when pursuing, weakly toward them in distress, and away otherwise. For
                // example, a rim two steps out straight at the opponent scores -2 + 2.5 = 0.5 when
                // pursuing.
                double score = -s * 1.0
                        + (pursue ? 2.5 * facing : distress ? 0.5 * facing : -1.5 * facing);
                if (score > bestScore) {
                    bestScore = score;
                    // The landing Y is a whole block top, so subtracting 0.5 puts the block
                    // position inside the standing block; the walk target is the centre of the
                    // block above it.
                    best = class_2338.method_49637(ground.field_1352, gy - 0.5, ground.field_1350);
                }
                break;
            }
        }
        if (best == null) return false;
        // Setting the cooldown before queuing keeps a second climb from starting while this one
        // runs, even if the plan empties early.
        shallowCooldown = 20;
        if (tick - shallowLog > 100) {
            shallowLog = tick;
            Tracker.LOG.info("[cbot] {} shallow hole {}: climbing out {} to {}",
                    hands.name, Tracker.fmt(shallowDepth), why, best.method_23854());
        }
        class_243 landing = class_243.method_24955(best.method_10084());
        doing = "climb";
        moveLocked = true;
        plan.add(waitUntil(() -> {
            hands.lookAt(new class_243(landing.field_1352, p.method_23320(), landing.field_1350));
            hands.sprint(false); hands.move("forward"); jumpIfBlocked("forward");
            // The climb ends when the bot is within 0.9 blocks horizontally of the target and no
            // more than 0.6 below its height; otherwise waitUntil gives up after 24 ticks.
            return Tracker.horizontal(landing.method_1020(p.method_73189())) < 0.9
                    && p.method_23318() >= landing.field_1351 - 0.6;
        }, 24));
        // Always releases movement, so a timed-out climb does not leave moveLocked set.
        plan.add(() -> { hands.move(""); moveLocked = false; return true; });
        return true;
    }

    /** Pit reflexes: jump the last step of a climb, eat at low health, charge out toward the
     *  opponent, walk or tower out, pearl out, or shield as a last resort. */
    private boolean handlePit(double dist) {
        class_3218 world = p.method_51469();
        // When a pit was measured, the floor reference is the higher of the rim and the current
        // height plus the measured depth, so depth stays at least pitDepth even after the bot has
        // climbed a little; with no pit, depth is 0.
        double floorY = pitDepth > 0.0 ? Math.max(pitTop, p.method_23318() + pitDepth) : p.method_23318();
        double depth = floorY - p.method_23318();
        boolean climbing = climbUntil > tick;
        // This is the last step of a climb: the bot is within a block or so of the rim and on the
        // ground, so a forward jump finishes it. Within 2 blocks of the opponent this is skipped
        // so the fight goes on.
        if (climbing && depth > 0.5 && depth <= 1.3 && p.method_24828() && dist >= 2.0) {
            doing = "pit jump";
            hands.move("forward");
            hands.jump();
            return true;
        }
        double hp = p.method_6032() + p.method_6067();
        boolean hasTotem = p.method_6079().method_31574(class_1802.field_8288)
                || Hands.count(p, class_1802.field_8288) > 0;
        boolean pearlReady = pearlOn && pearlCooldown <= 0
                && Hands.has(p, class_1802.field_8634) && p.method_24828() && opp.method_24828();
        // low health in a pit: with a totem and the opponent near, pearl out; otherwise eat first
        boolean forcePearl = false;
        if (pitLowEat && hp <= pitLowHp && depth >= 1.5 && !climbing) {
            // The negated comparison means a totem alone forces a pearl unless the opponent is at
            // least pitLowFar away; far off, eating first is preferred, at most once every 300
            // ticks.
            if (!(dist >= pitLowFar) && hasTotem) {
                forcePearl = true;
            } else if (Hands.has(p, class_1802.field_8463) && p.method_24828() && plan.isEmpty()
                    && tick - pitLowEatTick > 300) {
                pitLowEatTick = tick;
                Tracker.LOG.info("[cbot] {} pit at {} hp, they are {} away{}: one apple, then out",
                        hands.name, Tracker.fmt(hp), Tracker.fmt(dist),
                        hasTotem ? "" : " (no totem)");
                queueEat();
                return true;
            }
        }
        // healthy and within range: pearl out next to the opponent
        if (pitCharge && !forcePearl && hp >= pitChargeHp
                && dist >= 8.0 && dist <= pitChargeMax && depth >= 1.5 && !climbing && pearlReady
                && tryPitCharge(world, floorY)) return true;
        boolean terrace = depth >= 1.5 && findTerrace(world, floorY);
        // random pick between pearling and walking, at the configured rate
        if (explore > 0.0 && !forcePearl && pearlReady && depth >= 1.5 && !climbing
                && (!pearlHpSafe || Danger.pearlHpOk(hp, fallDamageFor(dist)))
                && random.method_43058() < explore) {
            boolean pickPearl = random.method_43056();
            if (decisionLog) {
                Tracker.LOG.info("[cbot] dec {} {} explore pit pick {} below {} d {}",
                        hands.name, tick, pickPearl ? "pearl" : "walk",
                        Tracker.fmt(depth), Tracker.fmt(dist));
            }
            if (!pickPearl && (walkOutOfPit(world, floorY) || tryTowerUp(world, depth))) return true;
            forcePearl = pickPearl;
        }
        // && binds tighter than ||, so a forced pearl only needs a ready pearl and a deep pit,
        // while pitPearlFirst also needs the fall damage check and the opponent near or
        // threatening.
        boolean pearlFirst = forcePearl && pearlReady && depth >= 1.5
                || pitPearlFirst && pearlReady && depth >= 1.5
                && (!pearlHpSafe || Danger.pearlHpOk(p.method_6032() + p.method_6067(), fallDamageFor(dist)))
                && (dist <= pitPearlDist || pearlThreatened() || nearestThreat(12.0) != null);
        if (!pearlFirst && !climbing && depth >= 1.5 && (depth <= 2.2 || terrace)
                && p.method_24828() && Hands.has(p, class_1802.field_20412)
                && walkOutOfPit(world, floorY)) return true;
        if (pearlOn && pearlCooldown <= 0 && Hands.has(p, class_1802.field_8634) && p.method_24828()
                && opp.method_24828() && !(dist < 2.0)
                && !(depth < (climbing ? 0.9 : pearlFirst ? 1.5 : 2.0))) {
            // a search from this spot just failed: don't repeat it
            if (tick - pitSearchFailTick < 20 && p.method_73189().method_1025(pitSearchFailAt) < 1.0)
                return tryTowerUp(world, depth);
            class_243 awayFromOpp = horizontalDirectionTo(opp.method_73189(), p.method_73189());
            class_243 bestStand = null; double bestScore = Double.MAX_VALUE; double[] bestDs = null;
            for (int i = 0; i < 16; i++) {
                double a = Math.toRadians(i * 22.5);
                class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
                for (double r : new double[]{8.0, 12.0, 16.0, 20.0, 25.0, 30.0, 35.0, 40.0, 45.0, 50.0,
                        55.0, 60.0, 65.0, 70.0}) {
                    class_243 base = p.method_73189().method_1019(d.method_1021(r));
                    Integer by = findLandingY(world, base, floorY);
                    if (by == null || by < floorY - 0.5) continue;
                    class_243 stand = new class_243(base.field_1352, by, base.field_1350);
                    // Landings within 12 blocks of the opponent are skipped so the pearl does not
                    // drop the bot next to them.
                    if (Tracker.horizontal(stand.method_1020(opp.method_73189())) < 12.0) continue;
                    double[] ds = searchPearlPitch(stand, pitOutMaxUp, pitOutMinUp);
                    // ds[1] is used as the miss distance of the best throw and ds[2] as its flight
                    // time in ticks; a miss over 1.2 blocks rejects the landing.
                    if (ds[1] > 1.2) continue; // no throw lands there
                    // prefer landings away from the opponent and short flights
                    double sc = -1.0 * (d.field_1352 * awayFromOpp.field_1352
                            + d.field_1350 * awayFromOpp.field_1350) + 0.08 * ds[2];
                    if (sc < bestScore) { bestScore = sc; bestStand = stand; bestDs = ds; }
                }
            }
            if (bestStand == null) {
                // fallback: the first landing found with a higher throw, never back toward the opponent
                for (int i = 0; i < 16 && bestStand == null; i++) {
                    double a = Math.toRadians(i * 22.5);
                    class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
                    // Directions with a dot product below -0.3 point back toward the opponent and
                    // are never taken in the fallback.
                    if (d.field_1352 * awayFromOpp.field_1352 + d.field_1350 * awayFromOpp.field_1350 < -0.3) continue;
                    for (double r : new double[]{10.0, 15.0, 20.0, 25.0, 30.0, 35.0, 40.0, 50.0, 60.0}) {
                        class_243 base = p.method_73189().method_1019(d.method_1021(r));
                        Integer by = findLandingY(world, base, floorY);
                        if (by == null || by < floorY - 0.5) continue;
                        class_243 stand = new class_243(base.field_1352, by, base.field_1350);
                        double[] ds = searchPearlPitch(stand, pitHighMaxUp, pitOutMinUp);
                        if (ds[1] <= 1.2) { bestStand = stand; bestDs = ds; break; }
                    }
                }
            }
            if (bestStand != null) {
                // climbUntil covers the flight plus 60 ticks, so the climb-in-progress rules stay
                // active while the pearl lands and the bot settles.
                climbUntil = tick + (int) bestDs[2] + 60;
                queuePearl(bestStand, bestDs, climbing ? "pit out (from the high side)" : "pit out", null);
                queueHoldPosition((int) bestDs[2]);
                // After a pearl out, the counters for launches and apples start again from zero
                // for the recovery.
                recovering = true; kiteLaunches = gapsEaten = 0;
                return true;
            }
            // no landing outside: look for a ledge in the pit walls, above the bot and below the rim
            class_2338 bestSide = null; double[] bestSideDs = null;
            class_2338 origin = p.method_24515();
            for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++)
                for (int dy = 1; dy <= 6; dy++) {
                    class_2338 block = origin.method_10069(dx, dy - 1, dz);
                    double top = block.method_10264() + 1;
                    // Only ledges at least 0.9 below the rim and 0.9 above the bot count, so the
                    // pearl gains real height without being a full exit.
                    if (top - floorY > -0.9) continue;
                    if (top <= p.method_23318() + 0.9) continue;
                    if (!isSolidTop(world, block) || !hasClearHeight(world, block.method_10084(), 2)) continue;
                    class_243 side = class_243.method_24955(block.method_10084());
                    if (Tracker.horizontal(side.method_1020(p.method_73189())) < 1.5) continue;
                    double[] ds = searchPearlPitch(side, pitHighMaxUp, pitOutMinUp);
                    if (ds[1] > 0.8) continue;
                    // The highest ledge wins; among ledges of equal height, the shorter flight
                    // wins.
                    if (bestSide == null || top > bestSide.method_10264() + 1
                            || top == bestSide.method_10264() + 1 && ds[2] < bestSideDs[2]) {
                        bestSide = block; bestSideDs = ds;
                    }
                }
            // During a climb a ledge is not pearled to, so it falls through to towering.
            if (bestSide != null && !climbing) {
                climbUntil = tick + 100;
                queuePearl(class_243.method_24955(bestSide.method_10084()), bestSideDs, "pit high side", null);
                queueHoldPosition((int) bestSideDs[2]);
                return true;
            }
            if (wallCooldown <= 0) {
                wallCooldown = 20;
                Tracker.LOG.info("[cbot] {} pit: no pearl out ({} below)", hands.name, Tracker.fmt(depth));
            }
            // Recording the failed spot and tick lets the next tick skip this search; see the
            // check above.
            pitSearchFailTick = tick;
            pitSearchFailAt = p.method_73189();
            return tryTowerUp(world, depth);
        }
        if (!climbing && tryTowerUp(world, depth)) return true;
        if (!climbing && depth >= 2.0 && canShield()) { // last resort: block from the pit
            doing = "pit shield";
            hands.hold(p, class_1802.field_8255); hands.lookAt(opp.method_33571()); hands.useHold();
            return true;
        }
        // Within 0.9 of the rim the climb counts as done, so the normal fight logic takes over.
        if (climbing && depth < 0.9) climbUntil = 0; // reached the rim: the climb is over
        return false;
    }

    /** Pearls out of the pit to a spot beside the opponent, then launches at them. */
    private boolean tryPitCharge(class_3218 world, double floorY) {
        class_243 awayFromOpp = horizontalDirectionTo(opp.method_73189(), p.method_73189());
        for (double r : new double[]{8.0, 10.0, 7.0, 12.0}) {
            for (double angle : new double[]{35.0, -35.0, 55.0, -55.0, 0.0}) {
                class_243 spot = opp.method_73189()
                        .method_1019(rotateYaw(awayFromOpp, (float) Math.toRadians(angle)).method_1021(r));
                Integer by = findLandingY(world, spot, floorY);
                if (by == null || by < floorY - 0.5) continue;
                // Only spots within 1.6 blocks of the opponent's height are kept, so the launch
                // after landing starts on their level.
                if (Math.abs(by - opp.method_23318()) > 1.6) continue; // level with the opponent
                if (dropRisk(world, spot, 4.0, by) >= 0.4) continue;
                class_243 stand = new class_243(spot.field_1352, by, spot.field_1350);
                double[] ds = searchPearlPitch(stand, pitOutMaxUp, pitOutMinUp);
                // Flights over 45 ticks are rejected so the opponent has little time to move
                // before the bot lands.
                if (ds[1] > 1.2 || ds[2] > 45.0) continue;
                climbUntil = tick + (int) ds[2] + 60;
                queuePearl(stand, ds, "pit charge", () -> {
                    // After landing, the bot stays aggressive for 100 ticks and queues a launch if
                    // it still has the launch item.
                    aggroUntil = tick + 100;
                    if (opp != null && Hands.has(p, class_1802.field_8503)) {
                        queueLaunch(false, 0, 3, "launch");
                    }
                });
                queueHoldPosition((int) ds[2]);
                recovering = false;
                return true;
            }
        }
        return false;
    }

    /** Pillars up out of a pit when blocks are at hand; holds still while a pillar is under way. */
    private boolean tryTowerUp(class_3218 world, double depth) {
        // Blocking with a shield keeps the bot from placing blocks, so it is stopped before
        // pillaring.
        if (p.method_6039() && pitPillar && depth >= 1.5) {
            hands.stopAll();
        }
        if (pitPillar && depth >= 1.5 && Hands.has(p, class_1802.field_20412)
                && (!p.method_24828() || !plan.isEmpty())) {
            return true;
        }
        if (pitPillar && depth >= 1.5 && p.method_24828() && Hands.has(p, class_1802.field_20412)
                && plan.isEmpty() && hasClearHeight(world, p.method_24515().method_10086(2), 1)) {
            Tracker.LOG.info("[cbot] {} pit: towering up ({} under the rim)", hands.name, Tracker.fmt(depth));
            queuePillar();
            climbUntil = tick + 40;
            return true;
        }
        return false;
    }

    /** Walks toward the nearest rim along an axis (or the terrace direction), placing a block
     *  to step on when a wall two high blocks the way. */
    private boolean walkOutOfPit(class_3218 world, double rimY) {
        if (p.method_6039()) {
            hands.stopAll();
        }
        class_243 bestDir = null;
        double bestDist = 99.0;
        for (int i = 0; i < 4; i++) {
            double a = Math.toRadians(i * 90);
            // Rounding gives exact axis directions, which the wall and block-placing logic below
            // expects.
            class_243 d = new class_243(Math.round(Math.cos(a)), 0.0, Math.round(Math.sin(a)));
            for (double step = 1.0; step <= 12.0; step += 0.5) {
                Integer by = findLandingY(world, p.method_73189().method_1019(d.method_1021(step)), rimY);
                // The negated check also rejects a NaN rim height. The first landing at rim level
                // along each axis counts; the nearest one overall wins.
                if (by == null || !(by >= rimY - 0.5)) continue;
                if (step < bestDist) { bestDist = step; bestDir = d; }
                break;
            }
        }
        // A terrace direction, when set, overrides the nearest rim.
        if (terraceDir != null) bestDir = terraceDir;
        if (bestDir == null) return false;
        class_243 heading = bestDir;
        doing = "walk out";
        aimLocked = true;
        moveLocked = true;
        Tracker.LOG.info("[cbot] {} pit: walking out, rim {} blocks off (depth {}, top {})",
                hands.name, Tracker.fmt(bestDist), Tracker.fmt(pitDepth), Tracker.fmt(rimY));
        // Passed between the plan steps as a one-element array, because a lambda cannot change a
        // local variable.
        boolean[] blocked = {false};
        plan.add(waitUntil(() -> {
            // Within half a block of the rim height the walk is done and the remaining steps fall
            // through.
            if (rimY - p.method_23318() < 0.5) return true;
            hands.lookAt(p.method_33571().method_1019(heading.method_1021(4.0)));
            double wall = wallHeight(world, p.method_73189().method_1019(heading.method_1021(0.6)));
            if (wall >= 2.0) {
                hands.move("");
                blocked[0] = true;
                return true;
            }
            hands.sprint(false);
            hands.move("forward");
            // A one-block wall is jumped; a two-block wall ends this step with blocked set so a
            // block is placed underfoot.
            if (p.method_24828() && wall == 1.0) hands.jump();
            return false;
        }, 100));
        // blocked by a high wall: jump and place a block underfoot
        plan.add(() -> {
            if (blocked[0] && Hands.has(p, class_1802.field_20412)) {
                hands.move("");
                hands.hold(p, class_1802.field_20412);
                // Looking straight down at pitch 90 makes the block go under the bot's feet during
                // the jump.
                hands.cmd("look " + Tracker.fmt(p.method_36454()) + " 90");
                hands.jump();
            }
            return true;
        });
        // Waits until the bot is in the air and near the top of the jump (vertical speed below
        // 0.1) before placing, so the block fits under it; gives up after 12 ticks.
        plan.add(waitUntil(() -> !blocked[0] || !p.method_24828() && p.method_18798().field_1351 < 0.1, 12));
        plan.add(() -> {
            if (blocked[0]) hands.use();
            return true;
        });
        plan.add(waitTicks(3));
        plan.add(waitUntil(() -> {
            if (rimY - p.method_23318() < 0.5) return true;
            hands.lookAt(p.method_33571().method_1019(heading.method_1021(4.0)));
            hands.move("forward");
            if (p.method_24828()) hands.jump();
            return false;
        }, 30));
        // Always releases aim and movement, even when a step timed out.
        plan.add(() -> { hands.move(""); aimLocked = false; moveLocked = false; return true; });
        return true;
    }
}
