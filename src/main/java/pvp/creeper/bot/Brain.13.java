package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_5819;

final class Brain {

    private interface Step { boolean run(); }

    final UUID id;
    final Hands hands;
    private class_3222 p;
    class_3222 opp;
    private final class_5819 random = class_5819.method_43047();
    /**
     * Queued actions, run one after another.
     */
    private final Deque<Step> plan = new ArrayDeque<>();
    /**
     * Short label of the current action, used in logs.
     */
    private String doing = "idle";

    private boolean aimLocked;
    boolean manual;

    private class_1541 web;

    private boolean moveLocked;
    private int retreat;
    private int wallCooldown;
    private int webCooldown;

    static double lowRetreatHp = 4.0;

    static double eatCutDist = 18.0;

    private class_1548 mine;

    private double pitDepth;

    int upTicks;

    private class_243 fanAt;

    private boolean noCreeperBuild;

    private int guardStage;
    static BlastTable.HitZone cannonShape = BlastTable.HitZone.BODY;

    static int cannonDelay;

    static double webGuardHp = 12.0;

    static String style = "all";

    static String eatMove = "";

    static boolean pearlHpSafe = true;

    static boolean pitPillar = true;

    static boolean eatStartGate = true;

    private double recentTaken;
    private double lastTakenSum;

    private record Guard(class_2338 wallGround, boolean shieldA, boolean shieldB,
                         boolean step, boolean shieldTnt, double hurt) {
        String describe() {
            List<String> hp = new ArrayList<>();
            if (wallGround != null) hp.add("wall");
            if (shieldA || shieldB || shieldTnt) hp.add("shield" + (shieldA ? " A" : "") + (shieldB ? " B" : "") + (shieldTnt ? " TNT" : ""));
            if (step) hp.add("step");
            return hp.isEmpty() ? "none" : String.join("+", hp);
        }
    }

    private record Placement(Recipe.Part part, class_2338 ground) {
        class_2338 on() { return part.raised() ? ground.method_10084() : ground; }
    }

    /**
     * Walks the placements in build order and reports whether a line from the eye to
     * the next spot would pass through something already placed.
     */
    private boolean hasClearPlacement(class_243 eye, class_2338 creeperGround,
                                      List<Placement> tnt) {
        List<class_238> occupied = new ArrayList<>();
        // Raised parts are checked first: each is aimed at its ground block, and its upper block
        // then blocks later lines.
        for (Placement placement : tnt.stream().filter(t -> t.part().raised()).toList()) {
            if (segmentHitsBoxes(occupied, eye, centerOf(placement.ground()))) return true;
            occupied.add(new class_238(placement.ground().method_10084()));
        }
        List<Placement> tail = new ArrayList<>(tnt);
        for (Placement placement : tnt) {
            // Blue creeper parts with offset -1 or less are placed before the main creeper and are
            // dropped from the tail so they are not checked twice.
            if (placement.part().kind() == Recipe.PartKind.CREEPER_B && placement.part().offset() <= -1) {
                if (segmentHitsBoxes(occupied, eye, centerOf(placement.on()))) return true;
                // The occupied box is shrunk 0.2 on each side and raised 0.7 to match a creeper's
                // narrower, taller body.
                occupied.add(new class_238(placement.on().method_10084()).method_35580(0.2, 0.0, 0.2)
                        .method_1012(0.0, 0.7, 0.0));
                tail.remove(placement);
            }
        }
        if (segmentHitsBoxes(occupied, eye, centerOf(creeperGround))) return true;
        occupied.add(new class_238(creeperGround.method_10084()).method_35580(0.2, 0.0, 0.2)
                .method_1012(0.0, 0.7, 0.0));
        // Tail parts run in placementOrder: TNT with a larger offset comes earlier, non-TNT parts
        // by ascending offset.
        tail.sort((l,r)->Integer.compare(placementOrder(l),placementOrder(r)));
        for (Placement placement : tail) {
            if (segmentHitsBoxes(occupied, eye, centerOf(placement.on()))) return true;
            if (placement.part().kind() == Recipe.PartKind.CREEPER_B) {
                occupied.add(new class_238(placement.on().method_10084()).method_35580(0.2, 0.0, 0.2)
                        .method_1012(0.0, 0.7, 0.0));
            } else {
                // Non-creeper parts grow the block box upward by only 0.5.
                occupied.add(new class_238(placement.on().method_10084()).method_1012(0.0, 0.5, 0.0));
            }
        }
        return false;
    }

    private static boolean segmentHitsBoxes(List<class_238> boxes, class_243 start,
                                            class_243 end) {
        // The segment is shortened to 97% of its length so a box that merely touches the target
        // point does not count as blocking it.
        class_243 clear = start.method_1019(end.method_1020(start).method_1021(0.97));
        for (class_238 box : boxes) {
            // A box that already contains the end point is the target itself, not an obstacle, so
            // it is skipped.
            if (box.method_1006(end)) continue;
            if (box.method_992(start, clear).isPresent()) return true;
        }
        return false;
    }

    /**
     * Guard sequence while a fuse is live: wall block first, then shield, then step back.
     */
    private boolean runGuard(Guard guard, class_2338 standGround, List<Placement> placements,
                             int[] lockedSlot, boolean danger) {
        class_243 center = class_243.method_24955(standGround.method_10084()).method_1031(0.0, 0.6, 0.0);
        Placement blue = null;
        for (Placement placement : placements)
            if (placement.part().kind() == Recipe.PartKind.CREEPER_B) blue = placement;
        // The fuse counts as live while our creeper is alive, or, when building without a creeper,
        // whenever danger is reported.
        boolean fuseLive = mine != null && mine.method_5805() || noCreeperBuild && danger;
        class_1548 incoming = null;
        if (blue != null) {
            class_243 seat = class_243.method_24955(blue.on().method_10084());
            // The creeper closest to the blue seat within 4 blocks, other than our own, is taken
            // as the incoming threat.
            for (class_1548 c : p.method_51469().method_8390(class_1548.class,
                    new class_238(blue.on().method_10084()).method_1014(4.0), e->e != mine))
                if (incoming == null || c.method_5707(seat) < incoming.method_5707(seat))
                    incoming = c;
        }
        boolean creeperLive = incoming != null && incoming.method_5805();

        if (guardStage == 0 && guard.wallGround() != null && fuseLive) {
            hands.hold(p, class_1802.field_20412);
            hands.lookAt(centerOf(guard.wallGround()));
            boolean aimed = p.method_5745(4.5, 1f, false) instanceof class_3965 bh
                    && bh.method_17777().equals(guard.wallGround());
            // Without a confirmed aim at the wall block, use waits up to 2 + upTicks calls;
            // lockedSlot[0] carries the count between calls and is reset once the block is placed.
            if (!aimed && lockedSlot[0]++ < 1 + upTicks) return false;
            lockedSlot[0] = 0;
            hands.use();
            Tracker.LOG.info("[cbot] {} guard: wall at {} on fuse {}", hands.name,
                    guard.wallGround().method_10084().method_23854(), mine == null ? -1 : getFuse(mine));
            guardStage = 1;
            return false;
        }
        // Once past the wall step the stage never drops back to 0, so the wall is placed at most
        // once per guard.
        guardStage = Math.max(guardStage, 1);
        // Under danger the guard ends right after the wall step, before shield or step back.
        if (danger) return true;
        boolean ourTntAround = guard.shieldTnt() && !p.method_51469()
                .method_8390(class_1541.class, new class_238(standGround).method_1014(12.0), e->true).isEmpty();
        boolean shieldUp = (guard.shieldA() && fuseLive)
                || (guard.shieldB() && (fuseLive || creeperLive))
                || ourTntAround;
        if (guardStage == 1 && shieldUp) {
            hands.hold(p, class_1802.field_8255);
            class_243 aim = guard.shieldTnt() && fanAt != null ? fanAt : center;
            // The shield faces whichever threat has less fuse left; when our fuse is not live, the
            // incoming creeper is always the worse one.
            boolean worstIsCreeper = creeperLive && (!fuseLive || fuseRemaining(incoming) < fuseRemaining(mine));
            hands.lookAt(worstIsCreeper ? incoming.method_73189().method_1031(0, 0.6, 0)
                    : fuseLive ? center : aim);
            hands.useHold();
            return false;
        }
        if (guardStage == 1 && guard.step() && fuseLive) {
            hands.lookAt(center);
            moveDirection("backward");
            return false;
        }
        // The guard finishes only when no fuse, no incoming creeper and no nearby TNT remain; held
        // actions are released only once, on the first pass into stage 2.
        if (!fuseLive && !creeperLive && !ourTntAround) {
            if (guardStage < 2 && (guard.shieldA() || guard.shieldB() || guard.shieldTnt() || guard.step()))
                hands.stopAll();
            guardStage = 2;
            return true;
        }
        // While something is still live, a guard with a step stops moving each tick.
        if (guard.step()) hands.move("");
        return false;
    }

    /**
     * Point halfway between the creeper and the blue creeper's seat; the creeper itself without one.
     */
    private class_243 blueMidpoint(List<Placement> placements, class_1548 creeper) {
        class_243 pos = creeper.method_73189();
        for (Placement placement : placements) {
            if (placement.part().kind() == Recipe.PartKind.CREEPER_B) {
                return pos.method_1019(class_243.method_24955(placement.on().method_10084())).method_1021(0.5);
            }
        }
        return pos;
    }

    /**
     * Point 2.5 blocks past the creeper, on the side away from the blue creeper's seat.
     */
    private class_243 pastBlue(List<Placement> placements, class_1548 creeper) {
        class_243 pos = creeper.method_73189();
        for (Placement placement : placements) {
            if (placement.part().kind() == Recipe.PartKind.CREEPER_B) {
                class_243 seat = class_243.method_24955(placement.on().method_10084());
                class_243 away = new class_243(pos.field_1352 - seat.field_1352, 0.0,
                        pos.field_1350 - seat.field_1350);
                // A creeper standing almost on the seat gives no usable direction, so that seat is
                // skipped and the creeper's own position can be returned.
                if (away.method_1027() > 1e-06) {
                    return pos.method_1019(away.method_1029().method_1021(2.5));
                }
            }
        }
        return pos;
    }

    /**
     * Effect state of the creeper at the blue seat, for logs: "gone" when none is there, "-" without a seat.
     */
    private String blueEffectStatus(List<Placement> placements, class_1548 creeper) {
        for (Placement placement : placements) {
            if (placement.part().kind() == Recipe.PartKind.CREEPER_B) {
                Iterator<class_1548> near = p.method_51469()
                        .method_8390(class_1548.class, new class_238(placement.on().method_10084()).method_1014(1.5),
                                other -> other != creeper).iterator();
                if (near.hasNext()) {
                    return String.valueOf(near.next().method_6059(class_1294.field_50118));
                }
                return "gone";
            }
        }
        return "-";
    }

    /**
     * Simulates throws at every pitch and returns a look point along the one landing closest to the target.
     */
    private class_243 arcAimTarget(class_243 to) {
        class_243 eye = p.method_33571();
        double yaw = Math.atan2(to.field_1350 - eye.field_1350, to.field_1352 - eye.field_1352);
        double bestError = Double.MAX_VALUE;
        double bestPitch = 0;
        // Pitches run in one-degree steps from -89 to 60; the launch vertical uses pitch minus 20
        // degrees, so the flight path leaves the eye above the look line.
        for (int pitchDeg = -89; pitchDeg <= 60; pitchDeg++) {
            double pitch = Math.toRadians(pitchDeg);
            class_243 velocity = new class_243(Math.cos(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(pitchDeg - 20)),
                            Math.sin(yaw) * Math.cos(pitch))
                    .method_1029().method_1021(0.5)
                    .method_1031(p.method_18798().field_1352, 0, p.method_18798().field_1350);
            class_243 position = eye.method_1031(0, -0.1, 0);
            int ticks = 60;
            for (int t = 0; t < 60; t++) {
                class_243 v2 = velocity.method_1031(0, -0.05, 0);
                class_243 p2 = position.method_1019(v2);
                // The throw lands when it is falling and within 0.3 above the target height; 60
                // ticks is the cap when it never comes down that far.
                if (p2.field_1351 <= to.field_1351 + 0.3 && v2.field_1351 < 0) { position = p2; ticks = t + 1; break; }
                position = p2; velocity = v2.method_1021(0.99);
            }
            // Each flight tick adds 0.1 to the error, so of two throws with similar misses the
            // faster one wins; a 20-tick flight adds 2.0.
            double error = Math.hypot(position.field_1352 - to.field_1352, position.field_1350 - to.field_1350) + 0.1 * ticks;
            if (error < bestError) { bestError = error; bestPitch = pitchDeg; }
        }
        // The look point is 4 blocks out from the eye along the yaw at the chosen pitch, with the
        // sign flipped for the vertical.
        double pitch = Math.toRadians(-bestPitch);
        return eye.method_1031(Math.cos(yaw) * Math.cos(pitch) * 4.0, Math.sin(pitch) * 4.0,
                Math.sin(yaw) * Math.cos(pitch) * 4.0);
    }

    /**
     * How often the player has used this item, read from its stats.
     */
    private int countStock() {
        return p.method_14248().method_15024(class_3468.field_15372, class_1802.field_8288);
    }

    private static int placementOrder(Placement placement) {
        // TNT maps to 20 minus offset so it sorts in reverse offset order; for example, offset 2
        // gives 18 and offset 5 gives 15.
        return placement.part().kind() == Recipe.PartKind.TNT
                ? 20 - placement.part().offset()
                : placement.part().offset();
    }

    private record Plan(class_2338 creeper, class_2338 tnt, BlastTable.Sample shot,
                        double error) {}

    /**
     * Tries creeper and TNT spots around the player and keeps the shot landing closest to the target.
     */
    private Plan findCannonPlan(class_3218 world, class_243 toward) {
        class_243 eye = p.method_33571();
        class_238 body = p.method_5829();
        class_2338 feet = p.method_24515();
        Plan best = null;
        double bestRisk = Double.MAX_VALUE;
        // Creeper spots are searched in a 7 by 7 square centered on the player's feet.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            class_2338 creeper = findGroundNear(world, class_243.method_24955(feet.method_10069(dx, 0, dz)));
            if (creeper == null || !hasClearHeight(world, creeper.method_10084(), 2)) continue;
            if (new class_238(creeper.method_10084()).method_994(body)) continue;
            // Both the creeper spot and the TNT spot must be within 4.4 of the eye.
            if (eye.method_1022(centerOf(creeper)) > 4.4) continue;
            // Spots closer than 1.2 horizontally to the player are skipped.
            if (Tracker.horizontal(class_243.method_24955(creeper.method_10084()).method_1020(p.method_73189())) < 1.2)
                continue;
            // the creeper's box; the TNT spot must be reachable past it
            class_238 creeperBox = new class_238(creeper.method_10084()).method_35580(0.2, 0, 0.2).method_1012(0, 0.7, 0);
            for (int[] dir : BlastTable.NEIGHBOURS) {
                class_2338 tnt = creeper.method_10069(dir[0], 0, dir[1]);
                if (!isSolidTop(world, tnt) || !hasClearHeight(world, tnt.method_10084(), 2)) continue;
                if (new class_238(tnt.method_10084()).method_994(body)) continue;
                class_243 slot = centerOf(tnt);
                if (eye.method_1022(slot) > 4.4) continue;
                // A TNT spot whose line from the eye passes through the creeper's box is skipped.
                if (creeperBox.method_992(eye, slot).isPresent()) continue;
                double mag = Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1]);
                class_243 face = new class_243(dir[0] / mag, 0, dir[1] / mag);
                class_243 origin = class_243.method_24955(tnt.method_10084());
                for (BlastTable.Sample s : BlastTable.ringSamples(dir[0], dir[1])) {
                    // A nonzero cannonDelay keeps only samples at exactly that level.
                    if (cannonDelay > 0 && s.level() != cannonDelay) continue;
                    class_243 dep = origin.method_1019(face.method_1021(s.power()));
                    double error = Tracker.horizontal(dep.method_1020(toward));
                    // miss distance plus a penalty for the hit zone
                    double cost = error + 2.0 * BlastTable.zonePenalty(s, cannonShape);
                    // The plan keeps the raw miss distance, while the lowest cost decides which
                    // plan is chosen.
                    if (cost < bestRisk) { bestRisk = cost; best = new Plan(creeper, tnt, s, error); }
                }
            }
        }
        return best;
    }

    private boolean tryWebFlank() {
        class_3218 world = p.method_51469();
        class_243 to = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        class_243 side = new class_243(-to.field_1350, 0, to.field_1352);
        List<class_2338> spots = new ArrayList<class_2338>();
        for (int s : new int[]{1, -1}) {
            // Flank spots sit 1.3 blocks to each side of the opponent, perpendicular to the line
            // between the two players.
            class_2338 g = findGroundNear(world, opp.method_73189().method_1019(side.method_1021(1.3 * s)));
            if (g == null || !hasClearHeight(world, g.method_10084(), 2)) continue;
            if (p.method_33571().method_1022(centerOf(g)) > 4.4) continue;
            spots.add(g);
        }
        if (spots.isEmpty()) return false;
        doing = "webflank x" + spots.size();
        aimLocked = true;
        webCooldown = 60;
        Tracker.stat(id, "webflank").used++;
        for (class_2338 g : spots) {
            plan.add(() -> {
                hands.hold(p, class_1802.field_8626);
                hands.lookAt(centerOf(g));
                Tracker.expect(id, class_1541.class, "webflank", class_243.method_24955(g.method_10084()));
                hands.use();
                return true;
            });
            // Each spot waits up to 6 calls for the placed entity to appear within 1.5 before the
            // next item is used.
            plan.add(waitUntil(() -> findNearestCrystal(class_243.method_24955(g.method_10084()), 1.5) != null, 6));
            plan.add(() -> {
                hands.hold(p, class_1802.field_8786);
                hands.lookAt(centerOf(g));
                hands.use();
                return true;
            });
        }
        plan.add(() -> { retreat = 20; return true; });
        return true;
    }

    private boolean tryWeb(double planHy) {
        class_2338 ground = findStandSpot(opp != null
                ? horizontalDirectionTo(p.method_73189(), opp.method_73189())
                : horizontalDirectionTo(p.method_33571(),
                p.method_33571().method_1019(p.method_5720())),
                class_3532.method_15350(planHy - 1.0, 1.2, 2.5));
        if (ground == null) return false;
        doing = "web";
        aimLocked = true;
        webCooldown = 40;
        Tracker.stat(id, "web").used++;
        plan.add(() -> {
            hands.hold(p, class_1802.field_8626);
            hands.lookAt(centerOf(ground));
            Tracker.expect(id, class_1541.class, "web", class_243.method_24955(ground.method_10084()));
            hands.use();
            return true;
        });
        // The found entity is stored in web and used by the guard step that follows.
        plan.add(waitUntil(() -> (web = findNearestCrystal(class_243.method_24955(ground.method_10084()), 2.0)) != null, 6));
        plan.add(() -> {
            hands.hold(p, class_1802.field_8786);
            hands.lookAt(centerOf(ground));
            hands.use();
            retreat = 20;
            return true;
        });
        boolean[] shieldUsed = {false};
        plan.add(waitUntil(() -> {
            if (web == null || !web.method_5805()) {
                if (doing.equals("web guard")) hands.stopAll();
                return true;
            }
            // low on health: shield against our own TNT, or put one block in its way
            if (p.method_6032() + p.method_6067() < webGuardHp && !style.equals("hit")) {
                if (canShield()) {
                    if (!doing.equals("web guard"))
                        Tracker.LOG.info("[cbot] {} web guard: {} hp, shield up at our TNT (fuse {})",
                                hands.name, Tracker.fmt(p.method_6032()), web.method_6969());
                    doing = "web guard";
                    hands.hold(p, class_1802.field_8255);
                    hands.lookAt(web.method_73189());
                    hands.useHold();
                } else if (!shieldUsed[0] && Hands.has(p, class_1802.field_20412)) {
                    // The block fallback is tried only once per web, even when no spot is found.
                    shieldUsed[0] = true;
                    class_2338 bg = findStandSpot(horizontalDirectionTo(
                            p.method_73189(), web.method_73189()), 1.2);
                    if (bg != null && p.method_51469().method_8320(bg.method_10084()).method_26215()
                            && !new class_238(bg.method_10084()).method_994(p.method_5829())
                            && !new class_238(bg.method_10084()).method_994(web.method_5829())) {
                        hands.hold(p, class_1802.field_20412);
                        hands.lookAt(centerOf(bg));
                        hands.use();
                        Tracker.LOG.info("[cbot] {} web guard: {} hp, block at {}",
                                hands.name, Tracker.fmt(p.method_6032()), bg.method_10084());
                    }
                }
            }
            class_2338 wb = class_2338.method_49638(web.method_73189());
            Tracker.LOG.info("[cbot] web trace fuse {} vel {} at {} block {} below {}",
                    web.method_6969(), Tracker.fmtVec(web.method_18798()), Tracker.fmt(web.method_23318()),
                    p.method_51469().method_8320(wb).method_26204().method_9518().getString(),
                    p.method_51469().method_8320(wb.method_10074()).method_26204().method_9518().getString());
            return false;
        }, 95));
        return true;
    }

    private boolean tryWall(class_1297 target) {
        class_2338 ground = findStandSpot(
                horizontalDirectionTo(p.method_73189(), target.method_73189()), 1.2);
        // The wall goes on the block above the stand spot; it must be air and must not overlap the
        // player or the target.
        if (ground == null || !p.method_51469().method_8320(ground.method_10084()).method_26215()) return false;
        if (new class_238(ground.method_10084()).method_994(p.method_5829())) return false;
        if (new class_238(ground.method_10084()).method_994(target.method_5829())) return false;
        doing = "wall";
        aimLocked = true;
        wallCooldown = 25;
        Tracker.stat(id, "wall").used++;
        plan.add(() -> {
            hands.hold(p, class_1802.field_20412);
            hands.lookAt(centerOf(ground));
            hands.use();
            retreat = 8;
            return true;
        });
        plan.add(delayStep(1));
        return true;
    }

    private void considerEating() {
        // Eating is held off while standing in a pit at least 1.5 deep, with blocks on hand and
        // health above the retreat level.
        if (eatStartGate && pitPillar && pitDepth >= 1.5 && Hands.has(p, class_1802.field_20412)
                && p.method_6032() + p.method_6067() > lowRetreatHp) return;
        if (opp != null && !manual) {
            double hy = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
            boolean pearlHpBlocked = pearlHpSafe
                    && !Danger.pearlHpOk(p.method_6032() + p.method_6067(),
                        expectedDamageAt(hy));
            // Near the opponent, or under pearl threat, the player retreats at least 20 ticks
            // instead of eating, unless the pearl HP check blocks it.
            if (eatStartGate && !pearlHpBlocked && (hy < eatCutDist || pearlThreatened())) {
                retreat = Math.max(retreat, 20);
                return;
            }
        }
        prepareToEat();
        queueEat();
    }

    private void queueEat() {
        doing = "eat";
        Tracker.stat(id, "heal").used++;
        plan.add(() -> {
            doing = "eat";
            hands.hold(p, class_1802.field_8463);
            hands.cmd("use continuous");
            return true;
        });
        if (eatMove.isEmpty() || opp == null || manual) {
            plan.add(delayStep(33));
        } else {
            String sign = eatMove.equals("mix") ? new String[]{"backward", "left", "right"}
                    [random.method_43048(3)] : eatMove;
            // The counter bounds strafing to 33 calls, inside the 40-call limit of the wait.
            int[] manual = {0};
            plan.add(waitUntil(() -> {
                moveLocked = true;
                if (opp != null) hands.lookAt(opp.method_33571());
                moveDirection(sign);
                return ++manual[0] >= 33;
            }, 40));
        }
        plan.add(() -> { hands.stopAll(); return true; });
    }

    /**
     * Decaying sum of the damage taken from others.
     */
    private void updateTakenRate() {
        double[] taken = Tracker.taken(id);
        double[] safe = Tracker.selfTaken(id);
        double real = taken[0] - safe[0];
        // The decay factor 0.9992 per update halves the sum after about 866 updates, and only
        // increases in damage are added.
        recentTaken = recentTaken * 0.9992 + Math.max(0, real - lastTakenSum);
        lastTakenSum = real;
    }

    /**
     * True if a creeper or TNT near the opponent is not one of ours.
     */
    private boolean hasForeignTrap() {
        for (class_1297 e : p.method_51469().method_8333(p,
                opp.method_5829().method_1014(7.0),
                e->e instanceof class_1548 || e instanceof class_1541)) {
            Tracker.Tag tag = Tracker.tag(e);
            // An untagged entity counts as foreign, the same as one owned by someone else.
            if (tag == null || !tag.owner.equals(id)) return true;
        }
        return false;
    }

}
