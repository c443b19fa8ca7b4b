package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;
import net.minecraft.class_9334;

import pvp.creeper.config.Config;

/** One decision making procedure for one of our own players. */
final class Brain {

    final UUID id;
    private class_3222 p;
    final Hands hands;
    class_3222 opp;

    private final class_5819 random = class_5819.method_43047();
    private final Deque<Step> plan = new ArrayDeque<>();
    private String doing = "idle";
    private boolean aimLocked;
    private boolean moveLocked;

    private int tick;
    private int cannonCooldown;
    private int pearlCooldown;
    private class_243 pearlFrom;
    private int pearlFlightUntil;
    private int aggroUntil;
    private int bowCooldown;
    private int pokesSinceBow;
    private int bowHitsNow;
    private final class_243[] oppTrail = new class_243[6];

    int upTicks;

    static String style = "all";
    static double pearlMaxUp = 45.0;
    static boolean personaOn = false;
    private final Persona persona = new Persona();
    static boolean pearlDiagonal = true;
    private double diagTurn;
    static boolean holeAware = true;
    static double pressureMargin = 6.0;
    private class_2338 front;

    private final Map<Integer, class_1799> stashed = new HashMap<>();
    static boolean aggroSituational = false;
    static double aggroSlack = 4.0;

    Situation sit;

    static int bowRest = 40;
    static boolean bowFar = false;
    static double bowFarMin = 19.0;
    static boolean bowNoHarm = false;
    private boolean longShot = false;

    static double bowMinD = 19.0;
    static double bowMaxD = 27.0;
    static int bowAfterPokes = 2;
    static double bowChance = 0.35;
    static int pearlEvery = 40;
    static int pearlFlightPad = 20;

    private interface Step { boolean run(); }

    /** Throw an ender pearl at a point beside where the opponent will be. Returns success. */
    private boolean tryPearl(double want, String reason) {
        class_3218 world = p.method_51469();

        // predict the opponent at our flight time and throw at the empty space beside them
        class_243 vel = oppTrail[5] != null ? oppTrail[0].method_1020(oppTrail[5]).method_1021(0.2) : class_243.field_1353;
        class_243 lead = new class_243(vel.field_1352, 0.0, vel.field_1350);
        int flight = 15;
        class_243 aim = null;
        double[] chosen = null;
        // Three passes let the landing point and the flight time settle on each other: each pass
        // predicts the opponent at the last solved flight plus the look delay, then solves again.
        for (int it = 0; it < 3; it++) {
            // The lead is flight plus upTicks plus 2 samples ahead, matching the delay before the
            // throw and the pearl's time in the air.
            class_243 predicted = opp.method_73189().method_1019(lead.method_1021(flight + upTicks + 2));
            class_243 toMe = p.method_73189().method_1020(predicted);
            class_243 flat = new class_243(toMe.field_1352, 0.0, toMe.field_1350);
            // If the opponent is predicted right on top of us there is no direction to step aside
            // in, so no throw is tried.
            if (flat.method_1027() < 0.0001) return false;
            flat = flat.method_1029();

            aim = null;
            // The diagonal offset is drawn only on the first pass and kept in diagTurn, so later
            // passes refine the same side instead of drawing a new random angle.
            double diag = it == 0 ? (pearlDiagonal && !reason.equals("pit") ? randomYawOffset(false) : 0) : diagTurn;
            diagTurn = diag;
            // a fan of yaws around the straight line when pitting or hole aware
            double[] yaws = reason.equals("pit") || holeAware
                ? new double[]{0, 45, -45, 90, -90, 135, -135} : new double[]{0};
            // The first yaw whose throw misses by at most 2.5 is taken at once; otherwise the
            // first yaw that had any landing is kept as a fallback, not the closest miss.
            for (double yaw : yaws) {
                double a = Math.toRadians(yaw);
                // This rotates the flat direction toward us about the vertical axis by the yaw, so
                // yaw 0 puts the spot between the opponent and us at distance want.
                class_243 dir = new class_243(flat.field_1352 * Math.cos(a) - flat.field_1350 * Math.sin(a), 0,
                    flat.field_1352 * Math.sin(a) + flat.field_1350 * Math.cos(a));
                class_243 spot = predicted.method_1019(dir.method_1021(want));
                // A nonzero diagonal replaces the spot with a point at distance want from the
                // predicted opponent, found along a line from us turned diag away from straight; a
                // null result keeps the rotated spot.
                if (diag != 0) {
                    class_243 arc = circleIntersection(p.method_73189(),
                        rotateYaw(flat.method_1021(-1.0), (float) Math.toRadians(diag)), predicted, want);
                    if (arc != null) spot = arc;
                }
                Integer ground = findLandingY(world, spot, predicted.field_1351);
                if (ground == null) continue;
                if (reason.equals("pit") && ground < predicted.field_1351 - 1) {
                    continue; // never pit them by dropping into something deeper
                }
                // The landing must be level with the predicted opponent; the pit flag is passed so
                // that level can be judged differently for pits.
                if (!isSameLevel(new class_243(spot.field_1352, ground, spot.field_1350), reason.equals("pit"))) continue;
                class_243 aimPoint = new class_243(spot.field_1352, ground, spot.field_1350);

                double[] solution = pearlAimAt(aimPoint);
                if (solution[1] <= 2.5) {
                    aim = aimPoint;
                    chosen = solution;
                    break;
                }
                if (aim == null) {
                    aim = aimPoint;
                    chosen = solution;
                }
            }
            if (aim == null) return false;
            // The next pass predicts with the flight time of the throw just chosen, in ticks.
            flight = (int) chosen[2];
        }
        double[] spec = chosen;

        // no pearl that lands close enough, do not waste the throw
        if (spec == null || spec[1] > 2.5) {
            Tracker.LOG.info("[cbot] {} pearl: no throw reaches {} (best off by {})",
                    hands.name, Tracker.fmtVec(aim), spec == null ? "-" : Tracker.fmt(spec[1]));
            // A short backoff so a failed search is not repeated every tick.
            pearlCooldown = 20; // brief backoff
            return false;
        }
        throwPearl(aim, spec, reason, null);
        return true;
    }

    /** Queue the steps that throw a pearl at aim with the solved {pitch, miss, ticks}, then run then. */
    private void throwPearl(class_243 aim, double[] spec, String reason, Runnable then) {
        doing = "pearl";
        aimLocked = true;
        // log the resource state at the decision
        Tracker.LOG.info("[cbot] {} pearl at hp {} abs {} totems {} why {}",
                hands.name, Tracker.fmt(p.method_6032()), Tracker.fmt(p.method_6067()),
                Hands.count(p, class_1802.field_8288)
                + (p.method_6079().method_31574(class_1802.field_8288) ? 1 : 0), reason);
        // budget the cooldown so the next pearl cannot overlap this one's flight
        pearlCooldown = reason.startsWith("pit") ? Math.max(21, (int) spec[2] + 2)
            : Math.max(pearlEvery, (int) spec[2] + pearlFlightPad);
        Tracker.stat(id, "pearl").used++;

        class_243 eye = p.method_33571();
        double yaw = Math.atan2(aim.field_1350 - eye.field_1350, aim.field_1352 - eye.field_1352);
        // Yaw 0 in the look command faces +Z while atan2 here measures from +X, hence the 90
        // degree shift; the pitch is the solved value as is.
        String look = String.format(Locale.ROOT, "look %.2f %.2f",
                Math.toDegrees(yaw) - 90.0, spec[0]);
        double away = opp == null ? -1 : Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        final class_243[] thrownFrom = {null};
        // The steps run in order from the plan queue; movement and sprint stop so our own motion
        // does not change the throw from the one that was solved.
        plan.add(() -> {
            moveLocked = true;
            hands.move("");
            hands.sprint(false);
            hands.hold(p, class_1802.field_8634);
            hands.cmd(look);
            return true;
        });
        // give the look command time to apply before throwing
        plan.add(delayStep(1 + upTicks));
        plan.add(() -> {
            hands.hold(p, class_1802.field_8634);
            hands.use();
            // The throw position is recorded at the moment of use, so the wait below measures the
            // teleport from where the pearl actually left.
            thrownFrom[0] = p.method_73189();
            pearlFrom = p.method_73189();
            // The flight window ends 3 ticks after the predicted landing.
            pearlFlightUntil = tick + (int) spec[2] + 3;
            Tracker.LOG.info("[cbot] {} pearl ({}): opponent {} away, aimed at {} (pitch {}, {} ticks, predicted off {})",
                hands.name, reason, Tracker.fmt(away), Tracker.fmtVec(aim), Tracker.fmt(spec[0]),
                        (int) spec[2], Tracker.fmt(spec[1]));
            return true;
        });
        if (then != null) {
            // wait until we have left the throw spot, i.e. the pearl landed, then act
            plan.add(waitUntil(() -> thrownFrom[0] != null
                    && p.method_73189().method_1022(thrownFrom[0]) > 2.0,
                (int) spec[2] + 8));
            plan.add(() -> { then.run(); return true; });
        } else {
            plan.add(delayStep(2));
        }
        // This last step always releases both locks, whichever branch came before it.
        plan.add(() -> { aimLocked = false; moveLocked = false; return true; });
    }

    private double[] pearlAimAt(class_243 target) {
        // pearlMaxUp caps how far up the search may aim; -30 as minUp means the search goes down
        // to 30 degrees below level.
        return pearlAimWithin(target, pearlMaxUp);
    }

    private double[] pearlAimWithin(class_243 target, double maxUp) {
        return solvePearlPitch(target, maxUp, -30.0);
    }

    /** Simulates pearl throws over the pitch range and returns {pitch, miss distance, flight ticks}
     *  of the best one; a throw that hits a block side counts as a miss of 99. */
    private double[] solvePearlPitch(class_243 target, double maxUp, double minUp) {
        // A miss of 999 is larger than any simulated miss, so callers reject this result by the
        // same 2.5 check.
        if (!canPearlTo(target, 4.0)) {
            return new double[]{0.0, 999.0, 0.0};
        }
        class_243 eye = p.method_33571();
        double yaw = Math.atan2(target.field_1350 - eye.field_1350, target.field_1352 - eye.field_1352);
        double[] best = {0.0, Double.MAX_VALUE, 0.0};
        double bestScore = Double.MAX_VALUE;
        // Negative pitch is upward in the look convention, so the loop runs from aiming up by
        // maxUp to aiming down by -minUp in half-degree steps.
        for (double pitch = -maxUp; pitch <= -minUp; pitch += 0.5) {
            double rad = Math.toRadians(pitch);
            // Throw speed is 1.5 along the look, plus our horizontal motion only, not our vertical
            // motion.
            class_243 vel = new class_243(Math.cos(yaw) * Math.cos(rad), -Math.sin(rad),
                    Math.sin(yaw) * Math.cos(rad)).method_1021(1.5)
                    .method_1031(p.method_18798().field_1352, 0.0, p.method_18798().field_1350);
            class_243 pos = eye.method_1031(0.0, -0.1, 0.0);
            int ticks = 100;
            boolean sideHit = false;
            for (int t = 0; t < 100; t++) {
                // Each tick adds gravity of 0.03 and then applies drag of 0.99 before moving.
                vel = vel.method_1031(0.0, -0.03, 0.0).method_1021(0.99);
                class_243 next = pos.method_1019(vel);
                class_3965 hit = raycastSpread(pos, next);
                if (hit.method_17783() == class_239.class_240.field_1332) {
                    pos = hit.method_17784();
                    ticks = t + 1;
                    // Only a hit on the top face of a block is a landing; hitting any side marks
                    // the throw as a miss.
                    sideHit = hit.method_17780() != class_2350.field_11036;
                    break;
                }
                // passed the target height while falling: cut the step at that height
                if (next.field_1351 <= target.field_1351 && vel.field_1351 < 0.0) {
                    // The step is scaled by the fraction of the drop that lies above the target
                    // height, so pos ends exactly at that height.
                    pos = pos.method_1019(vel.method_1021((pos.field_1351 - target.field_1351)
                            / (pos.field_1351 - next.field_1351)));
                    ticks = t + 1;
                    break;
                }
                pos = next;
            }
            double miss = sideHit ? 99.0
                    : Math.hypot(pos.field_1352 - target.field_1352, pos.field_1350 - target.field_1350)
                    + Math.abs(pos.field_1351 - target.field_1351);
            // Each tick of flight adds 0.05 to the score, so of two throws with near-equal misses
            // the faster one wins; a 20-tick throw costs 1.0 more than a flight of the same miss
            // that lands at once.
            double score = miss + 0.05 * ticks;
            if (score < bestScore) {
                bestScore = score;
                best = new double[]{pitch, miss, ticks};
            }
        }
        return best;
    }

    private class_3965 raycastSpread(class_243 from, class_243 to) {
        class_3965 best = null;
        double bestD = Double.MAX_VALUE;
        // cast the centre ray and four offset rays and keep the nearest block hit,
        // so a corner clip is not missed
        double r = 0.13;
        // The offset of 0.13 puts the extra rays around the centre, two above and two below,
        // spread along x and z.
        for (double[] off : new double[][]{{0, 0, 0}, {r, r, 0}, {-r, r, 0}, {0, -r, r}, {0, -r, -r}}) {
            class_243 o = new class_243(off[0], off[1], off[2]);
            class_3965 hit = p.method_51469().method_17742(new class_3959(from.method_1019(o), to.method_1019(o),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            if (hit.method_17783() == class_239.class_240.field_1332) {
                double d = hit.method_17784().method_1025(from.method_1019(o));
                if (d < bestD) {
                    bestD = d;
                    best = hit;
                }
            }
        }
        // If no ray hits, the centre cast is returned so callers always get a result and can read
        // its miss type.
        return best != null ? best : p.method_51469().method_17742(new class_3959(from, to,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
    }

    private static Integer findLandingY(class_3218 world, class_243 pos, double oppY) {
        class_2338.class_2339 m = new class_2338.class_2339();
        int x = (int) Math.floor(pos.field_1352);
        int z = (int) Math.floor(pos.field_1350);
        // scan down from above the opponent, the top solid block with headroom above
        for (int y = (int) Math.floor(oppY) + 4; y > (int) Math.floor(oppY) - 12; y--) {
            m.method_10103(x, y, z);
            if (isSolidTop(world, m) && hasClearHeight(world, m.method_10084(), 2)) return y + 1;
        }
        return null;
    }

    // the configured style's attack at range
    private void tryStyleAttack(double dist) {
        if (!Hands.has(p, class_1802.field_8503) && !style.startsWith("tnt")) return;
        switch (style) {
            case "hit" -> {
                if (dist <= Launch.maxTravel(false, 3) + 2.5)
                    attemptTechnique(false, 0, 3, "launch");
            }
            case "bow" -> {
                if (dist >= 6 && dist <= 26 && bowCooldown <= 0
                        && Hands.has(p, class_1802.field_20412) && Hands.has(p, class_1802.field_8102)) {
                    attemptTechnique(true, 0, 9, "bowcreeper");
                    // The cooldown is set only if the attempt queued steps, between bowRest and
                    // bowRest plus half of it.
                    if (!plan.isEmpty()) bowCooldown = bowRest + random.method_43048(bowRest / 2 + 1);
                }
            }
            default -> {
                // cannon family: "tnt:<band>" picks one band, else the band follows the distance
                if (cannonCooldown <= 0 && Hands.has(p, class_1802.field_8626) && dist >= 5) {
                    // With no band in the style, distances over 21 use the "wc" band and nearer
                    // ones use any band.
                    String band = !style.contains(":") ? (dist > 21 ? "wc" : "any")
                            : style.substring(style.indexOf(':') + 1);
                    List presets = TrajectoryPreset.findPresets(band);
                    if (presets.isEmpty()) break;
                    // The cooldown is set only once presets exist, so an empty band does not delay
                    // the next try.
                    cannonCooldown = 40;
                    searchFrom(presets, cannonTarget());
                }
            }
        }
    }

    // whether a standing front block is 0.8 to 3.2 blocks away toward the opponent
    private boolean isFacingFront() {
        if (front == null || opp == null) return false;
        class_3218 world = p.method_51469();
        if (world.method_8320(front).method_26215()) return false;
        if (!isSolidTop(world, front.method_10074())) return false;
        class_243 toFront = class_243.method_24955(front).method_1020(p.method_73189());
        double horiz = Math.hypot(toFront.field_1352, toFront.field_1350);
        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        double facing = (toFront.field_1352 * toOpp.field_1352 + toFront.field_1350 * toOpp.field_1350)
                / Math.max(1e-6, horiz);
        // The front block counts only within 55 degrees of the line to the opponent and 0.8 to 3.2
        // blocks away horizontally.
        return horiz >= 0.8 && horiz <= 3.2 && facing > Math.cos(Math.toRadians(55));
    }

    // stack a column of blocks in front of us toward the opponent
    private boolean buildFront(int step) {
        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        class_2338 standSpot = findStandSpot(toOpp, 1.5);
        class_3218 world = p.method_51469();
        // The space above the stand spot must be empty and must not overlap our own box, or
        // placing a block there would fail.
        if (standSpot == null
                || !world.method_8320(standSpot.method_10084()).method_26215()
                || new class_238(standSpot.method_10084()).method_994(p.method_5829())) return false;
        front = standSpot.method_10084();
        doing = "front block";
        aimLocked = true;
        // each new block goes on top of the previous one
        for (int i = 0; i < step; i++) {
            class_2338 place = standSpot.method_10086(i);
            plan.add(() -> {
                hands.hold(p, class_1802.field_20412);
                hands.lookAt(centerOf(place));
                hands.use();
                return true;
            });
            plan.add(delayStep(1));
        }
        // After the loop front points to the cell above the top block placed, not the top block
        // itself.
        class_2338 topmost = standSpot.method_10086(step);
        plan.add(() -> { front = topmost; aimLocked = false; return true; });
        return true;
    }

    // launch toward the opponent off the front block
    private boolean launchFromFront(int delay) {
        class_3218 world = p.method_51469();
        // The front column needs a solid top under it, and that block must not be the one block
        // type excluded here.
        if (!isSolidTop(world, front.method_10074())
                || world.method_8320(front.method_10074()).method_27852(class_2246.field_10445)) return false;
        if (!hasClearHeight(world, front.method_10084(), 3)
                || p.method_33571().method_1022(centerOf(front)) > 4.4) return false;

        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        if (isPathBlocked(front.method_10084(), toOpp)) return false;
        class_243 predicted = predictOpponent(18);
        // The launch distance is measured from the cell above the front to where the opponent is
        // predicted 18 ticks ahead.
        double target = Tracker.horizontal(predicted.method_1020(class_243.method_24955(front.method_10084())));
        Launch.Schedule schedule = Launch.pick(target, true, 0, delay, random, 0.3);
        if (schedule == null) return false;
        startLaunch(schedule, front.method_10074(), "block");
        return !plan.isEmpty();
    }

    private boolean hasIgniter() { return Hands.has(p, class_1802.field_8503); }

    private boolean wantsAggro() {
        if (opp == null) return false;
        // the aggro window is still open
        if (aggroUntil > tick) return true;
        // health plus absorption on both sides
        double ours = p.method_6032() + p.method_6067();
        double theirs = opp.method_6032() + opp.method_6067();
        // a persona supplies the stance
        if (personaOn) {
            switch (persona.stance()) {
                case "rush" -> {
                    // Rush falls through to the checks below when its test fails, while careful
                    // always decides by itself.
                    if (ours >= 8 && ours >= theirs) return true;
                }
                case "careful" -> { return theirs < 7 && ours >= 10; }
                case "squeeze" -> { if (ours >= theirs - 2) return true; }
                default -> { } // other stances: use the checks below
            }
        }
        if (aggroSituational && sit != null) {
            // opponent open, things calm, not too far behind and within reach
            if (sit.oppOpen() && sit.calm() && sit.lead() >= -aggroSlack && sit.dist <= 18) return true;
            // When situational aggro is on, an unsettled situation always vetoes aggro.
            if (!sit.calm()) return false;
        }
        // Aggro means we lead by at least pressureMargin, or they are under 7 and we are at 10 or
        // more.
        return theirs + pressureMargin <= ours || (theirs < 7 && ours >= 10);
    }

    private static boolean hasNamedItemMatching(class_1799 stack, String needle) {
        return stack.method_31574(class_1802.field_8087)
            && String.valueOf((Object) stack.method_58694(class_9334.field_49651)).contains(needle);
    }

    // arm a bow creeper poke at range
    private boolean tryBowCreeper(double dist, boolean launchTaken) {
        boolean far = bowFar && Config.creeperHitCooldown >= 3 && dist >= bowFarMin;
        // When gateIfSkilled applies, its offsets narrow the range; the far variant loses less at
        // the long end.
        if (dist < bowMinD + gateIfSkilled(-5) || dist > bowMaxD + gateIfSkilled(far ? -4 : -6)
                || !launchTaken && pokesSinceBow < bowAfterPokes
                || !launchTaken && random.method_43058() >= bowChance
                || bowCooldown > 0 || !Hands.has(p, class_1802.field_8102) || !hasSwapItem()
                || !Hands.has(p, class_1802.field_20412)) return false;
        // no-harm mode needs plain arrows or slowness ones
        if (bowNoHarm && !Hands.has(p, class_1802.field_8107) && !inventoryHasNamed("slowness")) return false;
        // The cooldown and poke count are reset when the poke is armed, before the steps run.
        bowCooldown = 100;
        pokesSinceBow = 0;
        longShot = far;
        // Far shots or shots at 23 blocks and more use 3 hits, nearer ones 2.
        int hits = far || dist >= 23 ? 3 : 2;
        doing = "bowcreeper";
        // stop first, then fire once standing still on the ground
        plan.add(() -> { moveLocked = true; hands.move(""); hands.sprint(false); return true; });
        plan.add(waitUntil(() -> Tracker.horizontal(p.method_18798()) < 0.03 && p.method_24828(), 10));
        plan.add(() -> {
            moveLocked = false;
            if (opp != null) {
                // bowHitsNow holds the hit count only during this technique call and goes back to
                // 0 right after.
                bowHitsNow = hits;
                attemptTechnique(true, 0, 9, "bowcreeper");
                bowHitsNow = 0;
            }
            return true;
        });
        return true;
    }

    private boolean hasSwapItem() {
        return Hands.has(p, class_1802.field_8107) || Hands.has(p, class_1802.field_8087);
    }

    private boolean inventoryHasNamed(String needle) {
        for (int i = 0; i < 36; i++)
            if (hasNamedItemMatching(p.method_31548().method_5438(i), needle)) return true;
        return false;
    }

    // take arrows, except the ones matching keepNamed, out of the inventory until restored
    private void stashItems(String keepNamed) {
        // Any earlier stash is put back first so the same slots are never stashed twice and lost.
        restoreStash();
        class_1661 inv = p.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            boolean stash = st.method_31574(class_1802.field_8107)
                    || st.method_31574(class_1802.field_8087) && !hasNamedItemMatching(st, keepNamed);
            if (stash) {
                // A copy is kept so the slot can be emptied and the stack put back later.
                stashed.put(i, st.method_7972());
                inv.method_5447(i, class_1799.field_8037);
            }
        }
    }

    private void restoreStash() {
        for (Map.Entry<Integer, class_1799> e : stashed.entrySet()) {
            // If the slot was filled meanwhile, the stack is added anywhere in the inventory
            // instead of overwriting.
            if (p.method_31548().method_5438(e.getKey()).method_7960())
                p.method_31548().method_5447(e.getKey(), e.getValue());
            else
                p.method_31548().method_7394(e.getValue());
        }
        stashed.clear();
    }

    // a pitch whose point mass flight passes the target height at the horizontal range
    private static double bestPitchFor(class_243 eye, class_243 target, double speed) {
        double range = Math.hypot(target.field_1352 - eye.field_1352, target.field_1350 - eye.field_1350);
        double dy = target.field_1351 - eye.field_1351;
        double bestPitch = 0;
        double bestErr = 1e9;
        // The search only takes an error that is at least 0.05 better, so among near-equal pitches
        // the lowest wins; positive pitch is upward here.
        for (double pitch = -30; pitch <= 60.0; pitch += 0.25) {
            double rad = Math.toRadians(pitch);
            double vx = speed * Math.cos(rad);
            double vy = speed * Math.sin(rad);
            double x = 0;
            double y = 0;
            for (int tick = 0; tick < 200; tick++) {
                x += vx;
                y += vy;
                vx *= 0.99;
                vy *= 0.99;
                // The mass model uses drag 0.99 and gravity 0.05 per tick, applied after moving.
                vy -= 0.05;
                if (x >= range) {
                    double err = Math.abs(y - dy);
                    if (err < bestErr - 0.05) {
                        bestErr = err;
                        bestPitch = pitch;
                    }
                    break;
                }
            }
        }
        return bestPitch;
    }

    // a look point toward where the opponent will be when a shot of this speed arrives
    private class_243 lookPointAhead(double speed) {
        class_243 eye = p.method_33571();
        class_243 vel = oppTrail[5] != null ? oppTrail[0].method_1020(oppTrail[5]).method_1021(0.2) : class_243.field_1353;
        class_243 target = opp.method_5829().method_1005();
        // The flight time is the horizontal distance over 90 percent of the speed, to allow for
        // drag.
        double flight = Math.hypot(target.field_1352 - eye.field_1352, target.field_1350 - eye.field_1350) / (speed * 0.9);
        class_243 predicted = target.method_1031(vel.field_1352 * flight, 0, vel.field_1350 * flight);
        double pitch = bestPitchFor(eye, predicted, speed);
        class_243 dir = new class_243(predicted.field_1352 - eye.field_1352, 0,
                predicted.field_1350 - eye.field_1350).method_1029();
        double rad = Math.toRadians(pitch);
        // The look point is 30 blocks out along the solved pitch, so looking at it gives that
        // pitch and yaw.
        return eye.method_1031(dir.field_1352 * Math.cos(rad) * 30.0, Math.sin(rad) * 30.0,
                dir.field_1350 * Math.cos(rad) * 30.0);
    }

}
