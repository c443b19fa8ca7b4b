package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.class_1548;
import net.minecraft.class_1665;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

import pvp.creeper.config.Config;

final class Brain {
    final Hands hands;
    int level;
    private class_3222 p;
    class_3222 opp;
    private final class_5819 random = class_5819.method_43047();
    private final Deque<Step> plan = new ArrayDeque<>();
    private class_243 launchDir;
    private boolean moveLocked;
    private int tick;
    private int cannonCooldown;
    private int pearlCooldown;
    private boolean recovering;
    private int bowCooldown;
    private class_1548 mine;
    static boolean perfect = false;
    static boolean rhythm = false;
    static double rhythmMax = 13.0;
    static double rhythmBackSpeed = 0.05;
    Situation sit;
    static boolean decisionLog = System.getenv("CPVP_DECISION_LOG") != null;
    static int launchRest = 0;
    static int launchRestJitter = 0;
    static double delayHitChance = 0.0;
    static int delayHitMin = 6;
    static int delayHitMax = 12;
    static double raisedChance = 0.0;
    private int nextLaunchAt;
    private int blockedLogAt;
    private int bowTraceUntil;
    static boolean longAim = false;
    static boolean longDrillTiming = false;
    static double bowDhScale = 1.0;
    private double aimPitch = Double.NaN;
    private int aimDraw;
    private class_243 aimDir;
    private static final double[] LS_ALONG = {0, 0, 0, 0, 1.2, 1.84, 2.42, 2.97,
            3.45, 3.9, 5.2, 6.4, 7.46, 8.44, 9.33, 10.14, 10.87, 11.52, 11.88, 12.09, 12.2};
    private static final double[] LS_UP = {0, 0, 0, 0, 0.4, 0.7, 0.9, 1.1,
            1.2, 1.1, 1.0, 0.9, 0.6, 0.3, -0.1, -0.5, -1.0, -1.0, -1.0, -1.0, -1.0};
    static boolean bowFree = false;
    static double bowSteerMax = 40.0;
    private class_243 steerBase;
    private boolean steerLogged;
    static double bowPitch = -20.0;
    static int bowDraw = 8;
    static int bowJumpWait = 0;
    static int bowGap = 1;
    static String bowStepMove = "none";
    static boolean bowStepJump = true;
    static boolean bowHuman = false;
    static boolean bowLong = false;
    static double longPitch = 0.0;
    private boolean longShot = false;
    static double bowLift = 0.5;
    static int bowHits = 0;
    static double bowMeet = 5.0;
    private int pokesSinceBow;
    private int bowHitsNow;

    private interface Step {
        boolean run();
    }

    private void tryLaunch(boolean raised, int firstHit, int hits, String technique) {
        if (isTechniqueBlocked(technique, false)) {
            return;
        }
        // pokes that open an exchange are paced by launchRest
        boolean paced = technique.equals("launch") || technique.equals("close") || technique.equals("block");
        // When launchRest is 0 or the bot is perfect, pacing is off. Otherwise nextLaunchAt, set
        // after each paced launch, blocks new pokes until it has passed.
        if (paced && !perfect && launchRest > 0 && tick < nextLaunchAt) {
            return;
        }
        if (rhythm && paced && opp != null) {
            class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
            // In rhythm mode, no paced poke is made past rhythmMax blocks, or while the bot is
            // moving away from the opponent faster than rhythmBackSpeed along the line.
            if (Tracker.horizontal(opp.method_73189().method_1020(p.method_73189())) > rhythmMax
                    || p.method_18798().field_1352 * toOpp.field_1352 + p.method_18798().field_1350 * toOpp.field_1350
                    < -rhythmBackSpeed) {
                return;
            }
        }
        if (technique.equals("launch") && !raised && raisedChance > 0.0 && Hands.has(p, class_1802.field_20412)
                && random.method_43058() < raisedChance) {
            raised = true;
        }
        String hitDelay = "normal";
        if (paced && !perfect && firstHit == 0 && delayHitChance > 0.0 && random.method_43058() < delayHitChance) {
            // The delayed first hit is uniform in [delayHitMin, delayHitMax]. Math.max keeps the
            // bound at least 1 when max is below min. With 6 and 12, values 6 to 9 log as "short"
            // and 10 to 12 as "long".
            firstHit = delayHitMin + random.method_43048(Math.max(1, delayHitMax - delayHitMin + 1));
            hitDelay = firstHit <= (delayHitMin + delayHitMax) / 2 ? "short" : "long";
        }
        if (decisionLog && paced) {
            Tracker.LOG.info("[cbot] dec {} {} hitdelay {} first {} technique {}",
                    hands.name, tick, hitDelay, firstHit, technique);
        }
        // Aims at where the opponent is predicted to be 18 ticks ahead, not at where they stand
        // now.
        class_243 target = predictOppPos(18);
        class_243 dir = horizontalDirectionTo(p.method_73189(), target);
        if (level == 1) {
            // Level 1 turns the line by up to ±0.175, in whatever unit turnDirection uses.
            dir = turnDirection(dir, (random.method_43057() - 0.5F) * 0.35F);
        }
        class_2338 spot = launchSpot(dir, 1.2);
        if (spot == null) {
            return;
        }
        // A raised launch sets the creeper two blocks above the spot, so the path check starts
        // there instead of one block up.
        class_2338 checkFrom = raised ? spot.method_10086(2) : spot.method_10084();
        if (pathBlocked(checkFrom, dir)) {
            // Throttles the blocked-path log to one line per 40 ticks.
            if (blockedLogAt < tick) {
                blockedLogAt = tick + 40;
                Tracker.LOG.info("[cbot] {} {}: block in the creeper's path from {}, not launching",
                        hands.name, technique, Tracker.fmtVec(class_243.method_24955(checkFrom)));
            }
            return;
        }
        double horizontal = Tracker.horizontal(target.method_1020(class_243.method_24955(spot.method_10084())));
        // lower levels misjudge the distance
        double noise;
        switch (level) {
            case 1:
                noise = (random.method_43058() - 0.5) * 3.0;
                break;
            case 2:
                noise = (random.method_43058() - 0.5) * 1.4;
                break;
            default:
                noise = 0.0;
                break;
        }
        double distance = horizontal + noise;
        double margin;
        switch (level) {
            case 1:
                margin = 0.0;
                break;
            case 2:
                margin = 0.15;
                break;
            default:
                margin = 0.3;
                break;
        }
        Launch.Schedule schedule = Launch.pick(distance, raised, firstHit, hits, random, margin);
        // A bowcreeper launch overrides the schedule's hit count with bowHitsNow, or falls back to
        // bowHits. Other techniques keep the count the schedule picked.
        int bowHitCount = technique.equals("bowcreeper") ? bowHitsNow > 0 ? bowHitsNow : bowHits : 0;
        if (technique.equals("launch") || technique.equals("block")) {
            pokesSinceBow++;
        }
        if (bowHitCount > 0 && schedule != null) {
            schedule = new Launch.Schedule(schedule.firstHit(), bowHitCount, schedule.sprint(), schedule.raised(),
                    schedule.travel());
        }
        if (schedule == null) {
            return;
        }
        scheduleLaunch(schedule, spot, technique);
        // The rest timer only advances when a launch was actually scheduled. Early returns above
        // leave it untouched.
        if (paced) {
            nextLaunchAt = tick + launchRest + random.method_43048(launchRestJitter + 1);
        }
    }

    // probes the creeper's flight line for solid blocks
    private boolean pathBlocked(class_2338 from, class_243 dir) {
        class_3218 world = p.method_51469();
        class_243 start = class_243.method_24955(from);
        // Samples from 0.8 to 3.0 blocks out in 0.4 steps, so 0.8, 1.2, ... 2.8. Any solid
        // collision shape on the way cancels the launch.
        for (double along = 0.8; along <= 3.0; along += 0.4) {
            for (double height : new double[]{0.2, 1.0, 1.6, 2.4}) {
                // The 2.4 height is only checked from 1.6 blocks out, since the creeper is still
                // low at the start of its arc and only later rises into that band.
                if (!(height > 1.7 && along < 1.6)) {
                    class_2338 cell = class_2338.method_49638(start.method_1019(dir.method_1021(along))
                            .method_1031(0.0, height, 0.0));
                    if (!world.method_8320(cell).method_26220(world, cell).method_1110()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the tick count only when the creeper hit cooldown is 3 or more, otherwise 0.
     */
    private static int gateIfSkilled(int ticks) {
        return Config.creeperHitCooldown >= 3 ? ticks : 0;
    }

    private double currentBowPitch() {
        if (bowLong) return bowPitch;
        // A long shot uses the solved pitch if there is one, then longPitch, then -30 degrees.
        if (longShot) return !Double.isNaN(aimPitch) ? aimPitch : (longPitch != 0.0 ? longPitch : -30.0);
        if (bowFree) return bowPitch;
        if (Config.creeperHitCooldown >= 3 && bowHuman) return -12.0;
        if (Config.creeperHitCooldown >= 3) return Math.max(bowPitch, -18.0);           // short draw flies flat
        return bowPitch;
    }

    private int currentBowDraw() {
        if (bowLong) return bowDraw;
        if (longShot) return aimDraw > 0 ? aimDraw : 9;            // long shot: its own solved tempo
        if (bowFree) return bowDraw;
        if (Config.creeperHitCooldown >= 3 && bowHuman) return 3;
        if (Config.creeperHitCooldown >= 3) return Math.min(bowDraw, 6);
        return bowDraw;
    }

    /**
     * Timed mode, with skilled cooldown and no free, human, or long override, drops the gap and
     * forces a jump wait of at least one tick.
     */
    private boolean isBowTimed() {
        return Config.creeperHitCooldown >= 3 && !bowFree && !bowHuman && !bowLong
                && !(longDrillTiming && longShot);
    }

    private int bowGapTicks() {
        if (isBowTimed()) return 0;
        if (Config.creeperHitCooldown >= 3 && bowHuman) return 2;
        return bowGap;
    }

    private int bowJumpTicks() {
        if (isBowTimed()) return Math.max(1, bowJumpWait);
        if (Config.creeperHitCooldown >= 3 && bowHuman) return 2;
        return bowJumpWait;
    }

    private void planBowCreeper() {
        final int[] time = {0};
        plan.add(() -> { hands.hold(p, class_1802.field_8102); return true; });
        plan.add(waitUntil(() -> {
            // If the creeper is gone, the draw ends at once and the arrow is loosed early.
            if (mine == null || !mine.method_5805()) return true;
            class_243 aimPos = mine.method_5829().method_1005()
                    .method_1019(mine.method_18798().method_1021(bowMeet)).method_1031(0, bowLift, 0);
            hands.lookAt(aimPos);
            hands.useHold();
            // This variant counts only bowDraw ticks and ignores the timed/human draw rules used
            // by planBowShot.
            return ++time[0] >= bowDraw;
        }, 40));
        plan.add(() -> { bowTraceUntil = tick + 30; hands.stopAll(); Tracker.LOG.info("[cbot] {} bowcreeper: arrow loosed at pitch {} after {} ticks of draw, creeper fuse {}", hands.name, bowLift, bowDraw, mine == null ? -1 : getFuse(mine)); return true; });
    }

    private void planBowShot(class_2338 spot) {
        double startY = p.method_23318();
        // long shot: solve this spot's line, or no line = default shot
        aimPitch = Double.NaN; aimDraw = 0; aimDir = null;
        if (longAim && useLongBow() && spot != null && !bowLong) {
            computeLongAim(spot, launchDir != null ? launchDir : forwardDirection());
        }
        final int[] time = {0};
        plan.add(() -> { moveLocked = true; hands.move(""); hands.sprint(false); hands.hold(p, class_1802.field_8102); return true; });
        if (bowStepMove.equals("none")) {
            // When no step is taken, waits up to 8 ticks until the bot is nearly still and on the
            // ground before jumping.
            plan.add(waitUntil(() -> Tracker.horizontal(p.method_18798()) < 0.03
                    && p.method_24828(), 8));
        } else {
            // poke step: walk out along the line, optionally step back again
            final class_243 dir = launchDir != null ? launchDir : forwardDirection();
            plan.add(() -> {
                hands.lookAt(p.method_33571().method_1019(dir.method_1021(4)));
                hands.sprint(bowStepMove.equals("sprint"));
                hands.move("forward");
                return true;
            });
            plan.add(delayStep(3));
            if (bowStepMove.equals("fwdback")) {
                plan.add(() -> { hands.sprint(false); hands.move("backward"); return true; });
                plan.add(delayStep(2));
                plan.add(() -> { hands.move(""); return true; });
            }
        }
        if (bowStepJump) plan.add(() -> { hands.jump(); return true; });
        plan.add(waitUntil(() -> {
            double pitch = currentBowPitch();
            class_243 dir;
            if (aimDir != null) {
                dir = aimDir;
            } else if (spot != null) {
                class_243 face = launchDir != null ? launchDir : forwardDirection();
                class_243 meet = class_243.method_24955(spot).method_1019(face.method_1021(bowMeet));
                dir = horizontalDirectionTo(p.method_73189(), meet);
                // Aiming at a spot below the bot tilts the pitch by the drop angle over bowMeet +
                // 1.2 blocks, scaled by bowDhScale.
                double drop = startY - spot.method_10264();
                pitch += bowDhScale * Math.toDegrees(Math.atan2(drop, bowMeet + 1.2));
            } else {
                dir = launchDir != null ? launchDir : forwardDirection();
            }
            double pr = Math.toRadians(pitch);
            hands.lookAt(p.method_33571()
                    .method_1031(dir.field_1352 * Math.cos(pr) * 4, -Math.sin(pr) * 4,
                            dir.field_1350 * Math.cos(pr) * 4));
            // Keeps looking during the jump wait and only starts drawing after it. The shot is
            // released once wait plus draw ticks have passed.
            if (time[0]++ < bowJumpTicks()) return false;
            hands.useHold();
            return time[0] >= bowJumpTicks() + currentBowDraw();
        }, 40));
        plan.add(() -> { bowTraceUntil = tick + 30; hands.stopAll(); Tracker.LOG.info("[cbot] {} bowcreeper: arrow loosed at pitch {} after {} ticks of draw, creeper fuse {} long {}", hands.name, currentBowPitch(), currentBowDraw(), mine == null ? -1 : getFuse(mine), useLongBow()); if (spot != null) { class_243 dir = launchDir != null ? launchDir : forwardDirection(); class_243 base = class_243.method_24955(spot.method_10084()); String st = "clear"; for (double dd = 0.5; dd <= 8; dd += 0.5) { class_243 probe = base.method_1019(dir.method_1021(dd)); for (double h : new double[]{0.2, 1.0, 1.6}) { class_2338 c = class_2338.method_49638(probe.method_1031(0, h, 0)); if (!p.method_51469().method_8320(c).method_26220(p.method_51469(), c).method_1110()) { st = "blocked " + dd + " h " + h + " " + p.method_51469().method_8320(c).method_26204().method_63499(); break; } } if (!st.equals("clear")) break; } Tracker.LOG.info("[cbot] {} bowpath {} line {} opp {}", hands.name, st, Tracker.fmtVec(dir), opp == null ? "-" : Tracker.fmt(Tracker.horizontal(opp.method_73189().method_1020(base)))); return true; } return true; });
    }

    private String describeState(double deficit) {
        // Space-separated snapshot for the decision log. The field order is fixed, so consumers
        // parsing it depend on it. The wall distance is capped at 99.
        return String.join(" ",
                Tracker.fmt(deficit),
                Tracker.fmt(opp.method_23318() - p.method_23318()),
                Tracker.fmt(p.method_6032() + p.method_6067()),
                Tracker.fmt(opp.method_6032() + opp.method_6067()),
                sit.oppEating ? "1" : "0", sit.oppBlocking ? "1" : "0",
                sit.oppAirborne ? "1" : "0", sit.oppOpen() ? "1" : "0",
                String.valueOf(sit.threats),
                Tracker.fmt(sit.myPit), Tracker.fmt(sit.oppPit), Tracker.fmt(Math.min(sit.toWall, 99.0)),
                String.valueOf(Hands.count(p, class_1802.field_8503)),
                String.valueOf(Hands.count(p, class_1802.field_8626)),
                String.valueOf(Hands.count(p, class_1802.field_8634)),
                String.valueOf(Hands.count(p, class_1802.field_8463)),
                Tracker.fmt(oppApproach()),
                String.valueOf(pearlCooldown), String.valueOf(cannonCooldown), String.valueOf(bowCooldown),
                p.method_24828() ? "1" : "0", recovering ? "1" : "0");
    }

    // vanilla draw: power = min(1, (t^2 + 2t) / 3), arrow speed = 3 * power
    static double bowSpeed(int draw) {
        // Draw ticks become a fraction of a full 20-tick pull. For example, 10 ticks gives d = 0.5
        // and power (0.25 + 1) / 3 ≈ 0.417, so the speed is about 1.25. Twenty ticks or more gives
        // the full speed of 3.0.
        double d = Math.min(1.0, draw / 20.0);
        return 3.0 * Math.min(1.0, (d * d + 2.0 * d) / 3.0);
    }

    // replay the arrow physics; a creeper column catches it when the arrow is there
    static int arrowContact(class_243 pos, class_243 vel, class_243[] cols) {
        // Walks the arrow one tick at a time; cols[t] is the creeper's position on tick t, so the
        // first tick where the arrow sits inside that column is returned. Ticks 0 and 1 have no
        // column and are skipped. Returns -1 when the arrow never meets the creeper within the
        // table.
        for (int t = 1; t < cols.length; t++) {
            class_243 col = cols[t];
            // A column within 1.5 blocks of the tick-2 start is skipped, so an arrow passing
            // through the creeper before it has flown clear does not count as a hit.
            if (col != null && Tracker.horizontal(col.method_1020(cols[2])) >= 1.5) {
                for (int s = 1; s <= 4; s++) {       // check points within the tick
                    class_243 q = pos.method_1019(vel.method_1021(s / 4.0));
                    // The box is 0.9 wide and runs from 0.15 below the column's feet to 1.85 above
                    // them, roughly a creeper's body with some slack.
                    if (Math.abs(q.field_1352 - col.field_1352) <= 0.45
                            && Math.abs(q.field_1350 - col.field_1350) <= 0.45
                            && q.field_1351 >= col.field_1351 - 0.15
                            && q.field_1351 <= col.field_1351 + 1.85) return t;
                }
            }
            pos = pos.method_1019(vel);             // position first, then motion
            // Drag of 0.99 and gravity of 0.05 per tick, applied after the move, matching the
            // order of the step above.
            vel = new class_243(vel.field_1352 * 0.99,
                    vel.field_1351 * 0.99 - 0.05, vel.field_1350 * 0.99);
        }
        return -1;
    }

    // searches draw and pitch for an arrow that meets the creeper's flight near tick 11
    private void computeLongAim(class_2338 spot, class_243 line) {
        // The creeper's flight is rebuilt from the LS_ALONG/LS_UP tables along the poke line.
        // Entries 0 and 1 stay null, and arrowContact skips them.
        class_243 start = class_243.method_24955(spot.method_10084());
        class_243[] cols = new class_243[LS_ALONG.length];
        // Filled from t = 2, leaving cols[0] and cols[1] null.
        for (int t = 2; t < cols.length; t++) {
            cols[t] = start.method_1019(line.method_1021(LS_ALONG[t])).method_1031(0.0, LS_UP[t], 0.0);
        }
        class_243 meet = cols[11];
        int jumpTicks = bowJumpTicks();
        double best = Double.MAX_VALUE;
        // Tries each draw from 6 to 16 ticks. The player's jump height at release is simulated
        // over the wait and draw ticks, with jump speed 0.42, gravity 0.08 and drag 0.98, clamped
        // at the ground.
        for (int draw = 6; draw <= 16; draw++) {
            int airTicks = jumpTicks + draw;
            double rise = 0.0;
            double vy = bowStepJump ? 0.42 : 0.0;
            for (int k = 0; k < airTicks; k++) {
                rise += vy;
                vy = (vy - 0.08) * 0.98;
                if (rise <= 0.0) {
                    rise = 0.0;
                    vy = 0.0;
                }
            }
            // Eye height is 1.62 minus 0.1, which is taken as the arrow's spawn height below the
            // eye.
            class_243 eye = p.method_73189().method_1031(0.0, rise + 1.62 - 0.1, 0.0);
            class_243 dir = horizontalDirectionTo(eye, meet);
            // Uses draw - 1, treating the release tick as not adding power.
            double speed = bowSpeed(draw - 1);
            // Pitch runs downward from -2 to -70 degrees in 0.5 steps. Negative pitch looks up
            // here.
            for (double pitch = -2.0; pitch >= -70.0; pitch -= 0.5) {
                double pr = Math.toRadians(pitch);
                int contact = arrowContact(eye,
                        new class_243(dir.field_1352 * Math.cos(pr) * speed,
                                -Math.sin(pr) * speed, dir.field_1350 * Math.cos(pr) * speed), cols);
                if (contact >= 10 && contact <= 12) {
                    // Only hits on ticks 10 to 12 are accepted. Each tick away from 11 costs 10,
                    // and a faster arrow wins a tie. If nothing qualifies, aimPitch stays NaN and
                    // the default shot is used.
                    double score = Math.abs(contact - 11) * 10 - speed;
                    if (score < best) {
                        best = score;
                        aimPitch = pitch;
                        aimDraw = draw;
                        aimDir = dir;
                    }
                }
            }
        }
        Tracker.LOG.info("[cbot] {} longaim: {} | me {} egg {} c0 {} meet11 {} line {}",
                hands.name,
                Double.isNaN(aimPitch) ? "no late-hit solution, default shot" : "pitch " + aimPitch + " draw " + aimDraw,
                Tracker.fmtVec(p.method_73189()), spot.method_23854(), Tracker.fmtVec(start),
                Tracker.fmtVec(cols[11]), Tracker.fmtVec(line));
    }

    private boolean hasIncomingArrow() {
        Iterator<class_1665> arrows = p.method_51469().method_8390(
                class_1665.class, p.method_5829().method_1014(30.0),
                arrow -> arrow.method_24921() == p && arrow.field_6012 <= 40
                        && arrow.method_18798().method_1027() > 0.0025).iterator();
        if (arrows.hasNext()) {
            arrows.next();
            return true;
        }
        return false;
    }

    private void steerToArrow(class_1548 creeper) {
        if (creeper == null || launchDir == null) return;
        class_1665 arrow = null;
        for (class_1665 candidate : (List<class_1665>) p.method_51469().method_8390(
                class_1665.class, p.method_5829().method_1014(30.0),
                shot -> shot.method_24921() == p && shot.field_6012 <= 40 && shot.method_18798().method_1027() > 0.01)) {
            // Follows the youngest qualifying arrow, which is the most recent shot.
            if (arrow == null || candidate.field_6012 < arrow.field_6012) arrow = candidate;
        }
        if (arrow == null) return;
        class_243 pos = arrow.method_73189();
        class_243 vel = arrow.method_18798();
        class_243 cpos = creeper.method_73189();
        double creeperY = creeper.method_23318();
        class_243 landing = null;
        for (int k = 0; k < 40; k++) {
            pos = pos.method_1019(vel);
            vel = vel.method_1021(0.99).method_1031(0, -0.05, 0);
            // Replays the arrow's flight for up to 40 ticks. Falling more than a block below the
            // creeper's feet counts as a miss.
            if (pos.field_1351 < creeperY - 1.0) break;          // past it without landing = miss
            // A landing point must be at least 0.8 blocks off the creeper horizontally, so an
            // arrow still passing through its own body is ignored.
            if (pos.field_1351 >= creeperY - 0.2 && pos.field_1351 <= creeperY + 2.0
                    && Tracker.horizontal(pos.method_1020(cpos)) >= 0.8) { landing = pos; break; }
        }
        if (landing == null) return;                     // missing shot: leave the line alone
        // steerBase holds the first poke line, so repeated steering can never drift past
        // bowSteerMax from it in total.
        if (steerBase == null) steerBase = launchDir;
        class_243 want = horizontalDirectionTo(cpos, landing);
        // Rejects a turn wider than bowSteerMax degrees from the base line, comparing the cosine
        // of the angle.
        if (want.field_1352 * steerBase.field_1352 + want.field_1350 * steerBase.field_1350
                < Math.cos(Math.toRadians(bowSteerMax))) return;
        if (!steerLogged) {
            steerLogged = true;
            Tracker.LOG.info("[cbot] {} bowsteer: poke line turned {} deg toward the arrow at {} ({} out)",
                    hands.name, Tracker.fmt(Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0,
                            want.field_1352 * launchDir.field_1352 + want.field_1350 * launchDir.field_1350))))),
                    Tracker.fmtVec(landing), Tracker.fmt(Tracker.horizontal(landing.method_1020(cpos))));
        }
        launchDir = want;
    }
}
