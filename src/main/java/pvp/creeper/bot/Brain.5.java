package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleFunction;
import net.minecraft.class_1684;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Plans the bot's moves as a queue of {@link Step}s and carries them out through {@link Hands}.
 */
final class Brain {

    final Hands hands;
    int level;

    private class_3222 p;
    class_3222 opp;
    private final class_5819 random = class_5819.method_43047();

    private final Deque<Step> plan = new ArrayDeque<>();
    boolean manual;

    private int tick;

    private int pearlCooldown;

    /** an opponent pearl landing within this horizontal distance of us counts as near. */
    static double pearlNearUs = 20.0;

    /** until this tick the bot keeps pressing the opponent after a close pearl to their front or diagonal. */
    private int aggroUntil;

    /** "all" (every technique) or "hit". */
    static String style = "all";
    static boolean pearlOn = true;
    /** distance of the pearl thrown across a hole. */
    static double pearlShort = 7.0;

    private double pitDepth;
    private double pitTop;
    static boolean pitPillar = true;

    // ===== close-range processor =====
    static boolean closeProc = false;
    /** at or under this distance the close strafe applies. */
    static double closeDist = 9.0;
    static boolean closeStrafe = true;
    /** 0..1: odds a pearl launch gets a sideways strafe. */
    static double launchStrafe = 0.0;
    /** which way that strafe goes: left / right / random. */
    static String launchStrafeSide = "random";
    /** longest flight (ticks) a close pearl may take. */
    static int closeMaxFlight = 12;
    /** kite pearls start at a random angle off straight away. */
    static boolean pearlDiagonal = true;
    /** heights matter: only land on our own or the opponent's floor, and hold back across holes. */
    static boolean holeAware = true;
    /** hold back creeper play beyond farCreeperMax. */
    static boolean reachOnly = true;
    static double farCreeperMax = 36.0;
    /** ticks of standoff across a hole before pearling over it. */
    static int holeStandoffTicks = 240;
    private int holeSince = -1;
    private int holeBetweenTick = -99;
    private boolean holeBetweenNow;
    private int creeperGateLog = -99;
    /** rank kite spots by room to run instead of taking the first reachable one. */
    static boolean pearlRoom = false;
    static boolean walkApproach = true;
    private int walkFailTick = -999;

    private interface Step {
        boolean run();
    }

    private record PearlSpot(double score, class_243 land, double turn) {}

    /** sideways or backward strafe for a launch, or "" for none. */
    private String launchStrafeDir(String process) {
        if (launchStrafe > 0.0 && level >= 3 && opp != null && style.equals("all") && !process.equals("bowcreeper")
                && random.method_43058() < launchStrafe) {
            String dir = launchStrafeSide.equals("random") ? random.method_43056() ? "left" : "right" : launchStrafeSide;
            // A strafe side scoring below −0.2 is swapped for the other side. A "backward" strafe
            // matches neither branch and always becomes "left".
            if (sideAware() && sideScore(dir) < -0.2) {
                dir = dir.equals("left") ? "right" : "left";
            }
            return dir;
        }
        if (closeProc && closeStrafe && level >= 3 && opp != null && style.equals("all") && !process.equals("bowcreeper")
                && !(Tracker.horizontal(opp.method_73189().method_1020(p.method_73189())) > closeDist)) {
            String dir = oppSpeed() > 0.08 && random.method_43056() ? "backward" : random.method_43056() ? "left" : "right";
            if (sideAware() && sideScore(dir) < -0.2) {
                dir = dir.equals("left") ? "right" : "left";
            }
            return dir;
        }
        return "";
    }

    private boolean closePearl(class_243 avoid, int followTicks) {
        return closePearlWithin(avoid, followTicks, closeMaxFlight);
    }

    private boolean closePearlWithin(class_243 avoid, int followTicks, int maxFlight) {
        class_3218 world = p.method_51469();
        class_243 us = p.method_73189();
        class_243 them = opp.method_73189();
        class_243 away = flatDir(them, us);
        double yaw = Math.toRadians(opp.method_36454());
        class_243 facing = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
        boolean front = favorFront();
        boolean moving = oppSpeed() > 0.08;
        String[] kinds = {"behind", "side", "diag", "front"};
        // A moving opponent makes a spot behind us twice as likely to come first (0.65 against
        // 0.3). favorFront raises diag from 0.25 to 0.4 and front from 0.1 to 0.25.
        double[] weights = {moving ? 0.65 : 0.3, 0.3, front ? 0.4 : 0.25, front ? 0.25 : 0.1};

        // weighted shuffle of the spot kinds
        List<String> order = new ArrayList<>();
        List<Integer> left = new ArrayList<>(List.of(0, 1, 2, 3));
        while (!left.isEmpty()) {
            double total = 0.0;
            for (Integer k : left) {
                total += weights[k];
            }
            double roll = random.method_43058() * total;
            // If rounding leaves the roll just above zero after the last weight, the last
            // remaining kind is picked, so every pass removes one entry and the loop always ends
            // after four picks.
            int pick = left.get(left.size() - 1);
            for (Integer k : left) {
                roll -= weights[k];
                if (roll <= 0.0) {
                    pick = k;
                    break;
                }
            }
            order.add(kinds[pick]);
            left.remove(Integer.valueOf(pick));
        }

        int tried = 0;
        for (String kind : order) {
            List<class_243> spots = new ArrayList<>();
            double sign = random.method_43056() ? 1.0 : -1.0;
            for (double dist : new double[]{7.0, 9.0, 6.0, 10.0, 5.0}) {
                switch (kind) {
                    case "behind":
                        {
                            double[] angles = {0.0, 20.0 * sign, -20.0 * sign, 40.0 * sign, -40.0 * sign};
                            for (double angle : angles) {
                                spots.add(us.method_1019(rotateYaw(away, (float) Math.toRadians(angle)).method_1021(dist)));
                            }
                            break;
                        }
                    case "side":
                        {
                            double[] angles = {90.0 * sign, 70.0 * sign, 110.0 * sign, -90.0 * sign, -70.0 * sign};
                            for (double angle : angles) {
                                spots.add(us.method_1019(rotateYaw(away, (float) Math.toRadians(angle)).method_1021(dist)));
                            }
                            break;
                        }
                    case "diag":
                        {
                            // Diag spots are measured from the opponent, and the distance is
                            // capped at 8 so the spot stays close to them.
                            double[] angles = {60.0 * sign, 45.0 * sign, -60.0 * sign, -45.0 * sign};
                            for (double angle : angles) {
                                spots.add(them.method_1019(rotateYaw(away, (float) Math.toRadians(angle))
                                        .method_1021(Math.min(dist, 8.0))));
                            }
                            break;
                        }
                    default:
                        {
                            double[] angles = {0.0, 30.0 * sign, -30.0 * sign};
                            for (double angle : angles) {
                                spots.add(them.method_1019(rotateYaw(facing, (float) Math.toRadians(angle)).method_1021(dist)));
                            }
                            break;
                        }
                }
            }
            for (class_243 spot : spots) {
                // At most four landing spots that pass the floor and hole checks get a pearl
                // solution. Rejected spots do not count, but once four solutions have failed,
                // every remaining kind is given up.
                if (tried >= 4) {
                    return false;
                }
                // Spots under 4 blocks from us are skipped, and so are spots within 7 of avoid. A
                // null avoid turns that second check off.
                if (!(Tracker.horizontal(spot.method_1020(us)) < 4.0)
                        && (avoid == null || !(Tracker.horizontal(spot.method_1020(avoid)) < 7.0))) {
                    Integer floor = floorY(world, spot, p.method_23318());
                    // The landing must be within 1.1 blocks of our own height and have under 40%
                    // holes within 4 blocks. Otherwise a close pearl could drop us into a pit.
                    if (floor != null && !(Math.abs(floor - p.method_23318()) > 1.1)
                            && !(holeFraction(world, spot, 4.0, p.method_23318()) >= 0.4)) {
                        class_243 land = new class_243(spot.field_1352, floor, spot.field_1350);
                        tried++;
                        double[] aim = solvePearl(land, 25.0, -30.0);
                        // aim[1] is taken as the miss distance, which must be at most 1.5, and
                        // aim[2] as the flight time in ticks, capped by maxFlight.
                        if (aim[1] <= 1.5 && aim[2] <= maxFlight) {
                            // Front and diag spots lie around the opponent rather than us, so
                            // landing there keeps the push going for 60 ticks through aggroUntil.
                            boolean pressing = kind.equals("front") || kind.equals("diag");
                            throwPearl(land, aim, "close " + kind, () -> {
                                if (pressing) {
                                    aggroUntil = tick + 60;
                                }
                                if (opp != null && Hands.has(p, class_1802.field_8503)) {
                                    queueFollowUp(false, 0, followTicks, "close");
                                }
                            });
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** whether one of the opponent's pearls in flight will come down near us. */
    private boolean oppPearlLandsNear() {
        if (opp == null) {
            return false;
        }
        for (class_1684 pearl : p.method_51469()
                .method_8390(class_1684.class, p.method_5829().method_1014(40.0),
                thrown -> thrown.method_24921() == opp)) {
            class_243 pos = pearl.method_73189();
            class_243 vel = pearl.method_18798();
            for (int i = 0; i < 120; i++) {
                // Steps the pearl forward one tick: gravity 0.03 is applied, then the 0.99 drag,
                // then the move. The walk stops once the pearl is falling and at or under our
                // feet, or after 120 ticks, so a pearl still climbing at that point is judged
                // where it stands.
                vel = vel.method_1031(0.0, -0.03, 0.0).method_1021(0.99);
                pos = pos.method_1019(vel);
                // The check is only made while falling, so a pearl thrown from below us is not cut
                // short on its way up.
                if (vel.field_1351 < 0.0 && pos.field_1351 <= p.method_23318()) {
                    break;
                }
            }
            if (Tracker.horizontal(pos.method_1020(p.method_73189())) < pearlNearUs) {
                return true;
            }
        }
        return false;
    }

    private void queueGuardHold(int ticks) {
        if (!canGuard()) {
            return;
        }
        class_243[] start = {null};
        plan.add(timedStep(() -> {
            if (start[0] == null) {
                start[0] = p.method_73189();
            }
            // knocked away from where the hold began: let go
            if (p.method_73189().method_1022(start[0]) > 2.0) {
                hands.stopAll();
                return true;
            }
            hands.hold(p, class_1802.field_8255);
            if (opp != null) {
                hands.lookAt(opp.method_33571());
            }
            hands.useHold();
            return false;
        }, ticks + 6));
        plan.add(() -> {
            hands.stopAll();
            return true;
        });
    }

    /** random signed angle (degrees) off straight away; wide spreads evenly over 20..95. */
    private double randomPearlAngle(boolean wide) {
        double[] bases = wide ? new double[]{20.0, 35.0, 50.0, 65.0, 80.0} : new double[]{0.0, 15.0, 30.0, 45.0, 60.0};
        double[] weights = wide ? new double[]{0.2, 0.2, 0.2, 0.2, 0.2} : new double[]{0.29, 0.3, 0.2, 0.13, 0.08};
        double roll = random.method_43058();
        int i = 0;
        // The last bucket takes any leftover roll, so weights that do not add up exactly to 1
        // still land on a valid index.
        while (i < weights.length - 1 && roll > weights[i]) {
            roll -= weights[i];
            i++;
        }
        // Each bucket spreads over 15 degrees above its base. Wide mode therefore covers 20..95
        // evenly, and narrow mode 0..75, leaning toward small angles.
        double angle = bases[i] + random.method_43058() * 15.0;
        return random.method_43056() ? angle : -angle;
    }

    /** where a horizontal ray from a point first meets a circle around center, or null if it misses or is under 2 blocks away. */
    private static class_243 rayCircleEntry(class_243 from, class_243 dir, class_243 center, double radius) {
        class_243 flat = new class_243(dir.field_1352, 0.0, dir.field_1350).method_1029();
        double dx = from.field_1352 - center.field_1352;
        double dz = from.field_1350 - center.field_1350;
        double along = dx * flat.field_1352 + dz * flat.field_1350;
        // Ray and circle in the flat plane: t² + 2·along·t + (|d|² − r²) = 0. The entry point is
        // the smaller root. For example, starting 10 blocks out and aiming at the center with r =
        // 4 gives along = −10, disc = 100 − 84 = 16, t = 10 − 4 = 6.
        double disc = along * along - (dx * dx + dz * dz - radius * radius);
        if (disc < 0.0) {
            return null;
        }
        double t = -along - Math.sqrt(disc);
        // A negative t means the circle is behind the ray or we are already inside it. Entries
        // under 2 blocks ahead are also treated as a miss.
        if (t < 2.0) {
            return null;
        }
        return new class_243(from.field_1352 + flat.field_1352 * t, center.field_1351,
                from.field_1350 + flat.field_1350 * t);
    }

    /** whether a landing spot lies on our floor or the opponent's. */
    private boolean onOurFloor(class_243 spot, boolean anyHeight) {
        if (holeAware && !anyHeight) {
            return Math.abs(spot.field_1351 - p.method_23318()) <= 1.5
                    || opp != null && Math.abs(spot.field_1351 - opp.method_23318()) <= 1.5;
        }
        return true;
    }

    /** whether a gap of 3+ missing samples lies on the line to the opponent; cached for 6 ticks. */
    private boolean holeBetween(double dist) {
        if (opp == null) {
            return false;
        }
        // The result is reused for 6 ticks because each fresh check samples floorY every 2 blocks
        // along the line.
        if (tick - holeBetweenTick < 6) {
            return holeBetweenNow;
        }
        holeBetweenTick = tick;
        class_3218 world = p.method_51469();
        class_243 us = p.method_73189();
        class_243 them = opp.method_73189();
        int gap = 0;
        int widest = 0;
        // Sampling starts 3 blocks out and stops 2 short of the opponent, so the floors right
        // under each player are not counted.
        for (double along = 3.0; along < dist - 2.0; along += 2.0) {
            double x = us.field_1352 + (them.field_1352 - us.field_1352) * along / dist;
            double z = us.field_1350 + (them.field_1350 - us.field_1350) * along / dist;
            Integer floor = floorY(world, new class_243(x, p.method_23318(), z), p.method_23318());
            // Any sample with no floor, or a floor more than 2.5 below us, adds to the current
            // gap. A solid sample resets it to 0. Three gap samples in a row span about 6 blocks.
            gap = floor != null && !(floor < p.method_23318() - 2.5) ? 0 : gap + 1;
            widest = Math.max(widest, gap);
        }
        holeBetweenNow = widest >= 3;
        return holeBetweenNow;
    }

    /** whether creeper play is held back right now (too far, in a hole, hole between); pearls across a long hole standoff. */
    private boolean creeperHeldBack(String what, boolean close) {
        if (opp != null && !manual) {
            double horizontal = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
            String reason = null;
            if (reachOnly && !close && farCreeperMax > 0.0 && horizontal > farCreeperMax) {
                reason = "too far";
            } else if (holeAware && pitDepth >= 1.5 && horizontal > 6.0 && p.method_23318() - opp.method_23318() < 1.5
                    && (!(opp.method_23318() <= pitTop - 1.5) || !(horizontal <= 14.0)
                    || pitPillar && Hands.has(p, class_1802.field_20412))) {
                reason = "in a hole";
            } else if (holeAware && !close && horizontal > 9.0 && p.method_23318() - opp.method_23318() < 1.5
                    && holeBetween(horizontal)) {
                reason = "a hole between";
            }
            // The standoff timer runs only while the reason is "a hole between". Any other
            // outcome, including no reason at all, resets it to −1.
            if ("a hole between".equals(reason)) {
                if (holeSince < 0) {
                    holeSince = tick;
                } else if (tick - holeSince > holeStandoffTicks && (!walkApproach || tick - walkFailTick < 240)
                        && pearlOn && pearlCooldown <= 0 && plan.isEmpty() && p.method_24828()
                        && Hands.has(p, class_1802.field_8634) && p.method_6032() >= 8.0F) {
                    holeSince = tick;
                    Tracker.LOG.info("[cbot] {} standoff across a hole for {}+ ticks: pearl across (d {})",
                            new Object[]{hands.name, Integer.valueOf(holeStandoffTicks), Tracker.fmt(horizontal)});
                    pearlForward(pearlShort, "cross");
                }
            } else {
                holeSince = -1;
            }
            // Log lines are rate limited to one per 100 ticks. The -99 start value lets the first
            // one through.
            if (reason != null && tick - creeperGateLog > 100) {
                creeperGateLog = tick;
                Tracker.LOG.info("[cbot] {} {} held back: {} (d {})",
                        new Object[]{hands.name, what, reason, Tracker.fmt(horizontal)});
            }
            return reason != null;
        }
        return false;
    }

    /** how many blocks one can run from a point along a direction; with jumpGaps, gaps up to 4 wide are crossed. */
    private double runLength(class_3218 world, class_243 from, class_243 dir, double max, boolean jumpGaps) {
        double y = from.field_1351;
        for (int i = 1; i <= (int) max; i++) {
            class_243 spot = from.method_1019(dir.method_1021(i));
            Integer floor = floorY(world, spot, y);
            boolean ok = floor != null && Math.abs(floor - y) <= 1.5 && isClear(spot, 1.0);
            // Jumping a gap needs clear headroom and a floor that is missing or more than 1.5
            // below. A gap is crossed only if solid footing within 1.5 of our height turns up 1–4
            // steps further on.
            if (!ok && jumpGaps && isClear(spot, 1.0) && (floor == null || floor < y - 1.5)) {
                for (int ahead = 1; ahead <= 4 && !ok; ahead++) {
                    Integer farFloor = floorY(world, from.method_1019(dir.method_1021(i + ahead)), y);
                    ok = farFloor != null && Math.abs(farFloor - y) <= 1.5;
                }
            }
            if (!ok) {
                return i - 1;
            }
            // Over a jumped gap the height carries on unchanged, so later steps are measured
            // against the last real floor.
            y = floor != null ? floor : y;
        }
        return max;
    }

    /** share of sample points within radius whose floor is missing or over 2 blocks below floorY. */
    private double holeFraction(class_3218 world, class_243 center, double radius, double floorY) {
        int samples = 0;
        int holes = 0;
        for (double dx = -radius; dx <= radius; dx += 2.0) {
            for (double dz = -radius; dz <= radius; dz += 2.0) {
                if (!(dx * dx + dz * dz > radius * radius)) {
                    samples++;
                    Integer floor = floorY(world, center.method_1031(dx, 0.0, dz), floorY);
                    if (floor == null || floor < floorY - 2.0) {
                        holes++;
                    }
                }
            }
        }
        // A radius under 0 leaves no samples, and the result is 0 rather than a division by zero.
        return samples == 0 ? 0.0 : (double) holes / samples;
    }

    /** candidate landing spots around the away direction, best score first. */
    private List<PearlSpot> rankPearlSpots(class_3218 world, class_243 away, double[] angles,
            DoubleFunction<double[]> distancesFor) {
        class_243 us = p.method_73189();
        // The hole penalty is 3.0 per unit of hole fraction when we already stand in terrain with
        // 30%+ holes within 7 blocks, and 0.8 otherwise.
        double holePenalty = holeFraction(world, us, 7.0, p.method_23318()) >= 0.3 ? 3.0 : 0.8;
        List<PearlSpot> spots = new ArrayList<>();
        for (double angle : angles) {
            double rad = Math.toRadians(angle);
            class_243 dir = new class_243(away.field_1352 * Math.cos(rad)
                    - away.field_1350 * Math.sin(rad), 0.0,
                    away.field_1352 * Math.sin(rad) + away.field_1350 * Math.cos(rad));
            double run = runLength(world, us, dir, 30.0, true);
            for (double dist : distancesFor.apply(angle)) {
                class_243 spot = us.method_1019(dir.method_1021(dist));
                Integer floor = floorY(world, spot, p.method_23318());
                if (floor != null && !(Math.abs(floor - p.method_23318()) > 1.1)) {
                    double turn = Math.abs(angle);
                    // The run term is capped at 0.8 once the open run reaches the distance plus 4.
                    // For example, a run of 12 toward a 20-block spot scores 0.8·12/24 = 0.4.
                    // Angles of 55–125° get 0.25 extra, and up to 0.2 of noise breaks ties.
                    double score = 0.8 * Math.min(1.0, run / (dist + 4.0))
                            - holePenalty * holeFraction(world, spot, 5.0, p.method_23318())
                            + (turn >= 55.0 && turn <= 125.0 ? 0.25 : 0.0) + random.method_43058() * 0.2;
                    spots.add(new PearlSpot(score,
                            new class_243(spot.field_1352, floor, spot.field_1350), angle));
                }
            }
        }
        spots.sort((spot, other) -> Double.compare(other.score(), spot.score()));
        return spots;
    }

    /** pearl away from the opponent. */
    private boolean pearlKiteAway() {
        class_3218 world = p.method_51469();
        class_243 away = flatDir(opp.method_73189(), p.method_73189());
        double start = pearlDiagonal ? randomPearlAngle(true) : 0.0;
        if (pearlRoom) {
            int tried = 0;
            for (PearlSpot spot : rankPearlSpots(world, away,
                    new double[]{start, -start, 0.0, 30.0, -30.0, 60.0, -60.0, 90.0, -90.0, 120.0, -120.0, 160.0, -160.0},
                    angle -> Math.abs(angle) > 90.0 ? new double[]{35.0, 30.0, 40.0}
                    : new double[]{20.0, 16.0, 25.0, 12.0})) {
                // Only the five best-ranked spots are solved. After that it falls back to the
                // fixed angle sweep below.
                if (++tried > 5) {
                    break;
                }
                double[] aim = solvePearl(spot.land(), 25.0, -30.0);
                if (aim[1] <= 1.5) {
                    throwPearl(spot.land(), aim, "kite away", null);
                    return true;
                }
            }
        }
        for (double angle : new double[]{start, -start, 0.0, 30.0, -30.0, 60.0, -60.0, 120.0, -120.0, 160.0, -160.0}) {
            double rad = Math.toRadians(angle);
            class_243 dir = new class_243(away.field_1352 * Math.cos(rad)
                    - away.field_1350 * Math.sin(rad), 0.0,
                    away.field_1352 * Math.sin(rad) + away.field_1350 * Math.cos(rad));
            // Spots behind the opponent's side (past 90°) take longer throws of 30–40 so the pearl
            // clears past them.
            for (double dist : Math.abs(angle) > 90.0 ? new double[]{35.0, 30.0, 40.0} : new double[]{20.0, 16.0, 25.0, 12.0}) {
                class_243 spot = p.method_73189().method_1019(dir.method_1021(dist));
                Integer floor = floorY(world, spot, p.method_23318());
                if (floor != null && !(Math.abs(floor - p.method_23318()) > 1.1)) {
                    class_243 land = new class_243(spot.field_1352, floor, spot.field_1350);
                    double[] aim = solvePearl(land, 25.0, -30.0);
                    if (aim[1] <= 1.5) {
                        throwPearl(land, aim, "kite away", null);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** pearl straight onto the opponent, hit on landing, then guard unless only hitting. */
    private boolean pearlIntoPit(class_3218 world) {
        class_243 target = opp.method_73189();
        double[] aim = solvePearlAt(target);
        // Onto-the-opponent throws allow a miss of only up to 1.2, tighter than the 1.5 used for
        // kite spots.
        if (aim[1] > 1.2) {
            return false;
        }
        throwPearl(target, aim, "pit onto them", () -> {
            if (opp != null && opp.method_5805() && p.method_5739(opp) < 4.0) {
                hands.attackDirect(p, opp);
            }
        });
        if (!style.equals("hit") && canGuard()) {
            int[] held = {0};
            plan.add(timedStep(() -> {
                hands.hold(p, class_1802.field_8255);
                if (opp != null) {
                    hands.lookAt(opp.method_33571());
                }
                hands.useHold();
                // The guard is let go after 15 ticks of holding, or when the 20-tick step ends,
                // whichever comes first.
                return ++held[0] >= 15;
            }, 20));
            plan.add(() -> {
                hands.stopAll();
                return true;
            });
        }
        return true;
    }
}
