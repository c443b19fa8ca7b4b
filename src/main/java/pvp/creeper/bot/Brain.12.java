package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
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
import net.minecraft.class_3965;

import pvp.creeper.bot.Recipe.Part;
import pvp.creeper.bot.Recipe.PartKind;
import pvp.creeper.config.Config;

final class Brain {
    final UUID id;
    final Hands hands;
    private class_3222 p;
    class_3222 opp;
    private final Deque<Step> plan = new ArrayDeque<>();
    private String doing = "idle";
    private boolean aimLocked;
    private boolean moveLocked;
    private int tick;
    static boolean teleportAbort = false;
    private class_1548 mine;
    private final class_243[] oppTrail = new class_243[6];
    int upTicks;
    static double recipeMaxMiss = 2.0;
    private final Map<String, Integer> rejects = new TreeMap<>();
    private String recipeFailKey = "";
    private int recipeFailTick = -99;
    private class_243 recipeFailAt = class_243.field_1353;
    private class_243 recipeFailTarget = class_243.field_1353;
    private class_243 fanAt;
    private boolean noCreeperBuild;
    private int guardStage;
    private double[] cannonAimStart;

    /** One queued action; returns true once it is done. */
    private interface Step {
        boolean run();
    }

    /** A chosen recipe with its anchor, parts, predicted landing and cost. */
    private record RecipePlan(Recipe recipe, class_2338 anchor, List<Placement> parts,
            double dir, double miss, double hurt, Guard guard, double turn, int rot,
            boolean mirror, double cost) { }

    /** One part of a recipe and the ground block it stands on. */
    private record Placement(Part part, class_2338 ground) {
        /** The cell where this part is set down: one above the ground for raised parts. */
        class_2338 on() {
            return part.raised() ? ground.method_10084() : ground;
        }
    }

    /** What the bot places to protect itself during the build. */
    private record Guard(class_2338 wallGround, boolean shieldA, boolean shieldB, boolean step,
                         boolean shieldTnt, double hurt) {
        String describe() {
            List<String> s = new ArrayList<>();
            if (wallGround != null) s.add("wall");
            if (shieldA || shieldB || shieldTnt) s.add("shield" + (shieldA ? " A" : "") + (shieldB ? " B" : "") + (shieldTnt ? " TNT" : ""));
            if (step) s.add("step");
            return s.isEmpty() ? "none" : String.join("+", s);
        }
    }

    /** Picks the best recipe spot and queues the whole build and the shot's result log. */
    private boolean tryRecipe(List<Recipe> recipes, class_243 target, boolean allowMove) {
        if (shouldHoldBack("recipe", true)) return false;
        if (teleportAbort && isNearPearlFrom()) return false;
        // Skip a recipe that just failed from nearly the same spot for nearly the same target.
        String tk = recipes.isEmpty() ? "" : recipes.get(0).name() + recipes.size();
        // The failure memo lasts 20 ticks and matches only within 1 block of the bot and 2 blocks
        // of the target (squared distances 1 and 4).
        if (tk.equals(recipeFailKey) && tick - recipeFailTick < 20
                && p.method_73189().method_1025(recipeFailAt) < 1.0
                && target.method_1025(recipeFailTarget) < 4.0) return false;
        class_3218 level = p.method_51469();
        double allow = recipeMaxMiss;
        // Scatter recipes are allowed a miss of at least 3.5.
        if (!recipes.isEmpty() && recipes.get(0).name().startsWith("scatter")) allow = Math.max(allow, 3.5);
        class_243 here = p.method_73189();
        rejects.clear();
        RecipePlan plan = bestRecipe(recipes, target, here);
        // A plan over the miss limit does not set the bar for step spots; any within-limit spot
        // can win. A limit of zero or NaN disables the check.
        double bestCost = plan != null && (!(allow > 0) || !(plan.miss() > allow))
                ? plan.cost() : Double.MAX_VALUE;
        // Nearby standing spots are tried too; walking there costs 0.4 per block.
        class_243 stepTo = null;
        if (allowMove) {
            class_2338 feet = p.method_24515();
            for (int sx = -2; sx <= 2; sx++) for (int sz = -2; sz <= 2; sz++) {
                // Only the 20 cells within distance √5 are tried, which leaves out the corners of
                // the 5x5 square.
                if ((sx == 0 && sz == 0) || sx * sx + sz * sz > 5) continue;
                class_2338 floor = feet.method_10069(sx, -1, sz);
                if (!isSolidTop(level, floor) || !hasClearHeight(level, floor.method_10084(), 2)) continue;
                class_243 spot = class_243.method_24955(floor.method_10084());
                double walk = Tracker.horizontal(spot.method_1020(here));
                // The walk alone already costs more than the best plan.
                if (0.4 * walk >= bestCost) continue;
                RecipePlan alt = bestRecipe(recipes, target, spot);
                if (alt == null || (allow > 0 && alt.miss() > allow)) continue;
                if (alt.cost() + 0.4 * walk < bestCost) { bestCost = alt.cost() + 0.4 * walk; stepTo = spot; }
            }
        }
        if (stepTo != null) {
            class_243 approach = stepTo;
            doing = "recipe step";
            aimLocked = true;
            moveLocked = true;
            Tracker.LOG.info("[cbot] {} recipe {}: stepping {} to {} for a better shot",
                    hands.name, recipes.get(0).name(),
                    Tracker.fmt(Tracker.horizontal(approach.method_1020(here))),
                    class_2338.method_49638(approach).method_23854());
            this.plan.add(waitUntil(() -> {
                class_243 gap = approach.method_1020(p.method_73189());
                // Within 0.2 blocks counts as arrived. The 30-tick limit ends the walk anyway if
                // it never gets there.
                if (Math.hypot(gap.field_1352, gap.field_1350) < 0.2) { hands.move(""); return true; }
                hands.lookAt(approach.method_1031(0, p.method_5751(), 0));
                hands.sprint(false);
                moveDirection("forward");
                return false;
            }, 30));
            // Waits up to 6 ticks for the bot to stop drifting before planning again, so the new
            // position is stable.
            this.plan.add(waitUntil(() -> Tracker.horizontal(p.method_18798()) < 0.02, 6));
            this.plan.add(() -> {
                // Plan again from the new spot, without another step.
                if (!tryRecipe(recipes, target, false)) moveLocked = false;
                return true;
            });
            return true;
        }
        if (plan == null) {
            Tracker.LOG.info("[cbot] {} recipe {}: no spot where every part is reachable; thrown out {}",
                    hands.name, recipes.isEmpty() ? "?" : recipes.get(0).name(), rejects);
            recipeFailKey = tk;
            recipeFailTick = tick;
            recipeFailAt = p.method_73189();
            recipeFailTarget = target;
            return false;
        }
        if (allow > 0 && plan.miss() > allow) {
            Tracker.LOG.info("[cbot] {} recipe {}: best landing is {} from the target, over {}; not building", hands.name, recipes.get(0).name(), Tracker.fmt(plan.miss()), Tracker.fmt(allow));
            return false;
        }
        Recipe recipe = plan.recipe();
        class_2338 anchor = plan.anchor();
        double dir = plan.dir();
        int rot = plan.rot();
        boolean mirror = plan.mirror();
        double turn = plan.turn();
        List<Placement> parts = plan.parts();
        Guard guard = mixGuard(plan);
        double miss = plan.miss();
        double hurt = plan.hurt();
        doing = "recipe " + recipe.name();
        guardStage = 0;
        double[] fl = recipe.fanOffset(rot, mirror);
        fanAt = class_243.method_24955(anchor.method_10084())
                .method_1031(fl[0], 0.5, fl[1]);
        aimLocked = true;
        moveLocked = true;
        hands.move("");
        hands.sprint(false);
        Tracker.stat(id, "recipe " + recipe.name()).used++;
        StringBuilder partLog = new StringBuilder();
        for (Placement pl : parts)
            partLog.append(' ').append(pl.part().kind() == PartKind.CREEPER_B ? "B" : "T")
                    .append(pl.part().raised() ? "^" : "")
                    .append(pl.on().method_10084().method_23854().replace(" ", ""));
        if (opp != null) {
            // Average velocity over the trail: the newest-minus-oldest gap divided by 5 intervals.
            // It is zero until the trail has filled.
            class_243 pv = oppTrail[oppTrail.length - 1] == null ? class_243.field_1353
                    : opp.method_73189().method_1020(oppTrail[oppTrail.length - 1])
                            .method_1021(1.0 / (oppTrail.length - 1));
            cannonAimStart = new double[]{tick, opp.method_23317(),
                    opp.method_23321(), pv.field_1352, pv.field_1350};
        }
        Tracker.LOG.info("[cbot] {} recipe {}: creeper A at {}, predicted to land {} off, expects {} hp of its own blasts behind guard {}, {} blocks; parts{}; bot at {}",
                hands.name, recipe.name(), anchor.method_10084().method_23854(), Tracker.fmt(miss),
                Tracker.fmt(hurt), guard.describe(), Tracker.fmt(recipe.distance()), partLog,
                p.method_24515().method_23854());
        // Raised parts need a block under them first.
        for (Placement pl : parts) {
            if (!pl.part().raised()) continue;
            this.plan.add(() -> {
                hands.hold(p, class_1802.field_20412);
                return true;
            });
            this.plan.add(placeWhenAimed(pl.ground(), centerOf(pl.ground()), "recipe block",
                    hands::use));
            // Up to 4 ticks are given for the block to appear before moving on, whether or not it
            // did.
            this.plan.add(waitUntil(() -> !level.method_8320(pl.ground().method_10084()).method_26215(), 4));
        }
        // Recipes named "tnt-" place no creeper A; they time the build from a fixed 20-tick fuse
        // instead.
        boolean noCreeper = recipe.name().startsWith("tnt-");
        noCreeperBuild = noCreeper;
        // A creeper B with a negative lead goes down before creeper A.
        Placement tamer = null;
        // If several creeper B parts qualify, the last one in the list is used.
        for (Placement pl : parts) if (pl.part().kind() == PartKind.CREEPER_B && pl.part().lead() <= -1) tamer = pl;
        this.plan.add(() -> {
            hands.hold(p, class_1802.field_8503);
            return true;
        });
        if (noCreeper) {
            mine = null;
        } else if (tamer != null) {
            Placement bp = tamer;
            int[] placedAt = {-1};
            this.plan.add(placeWhenAimed(bp.on(), centerOf(bp.on()), "recipe creeper B first", () -> {
                Tracker.expect(id, class_1548.class, "recipe", recipe.name(),
                        class_243.method_24955(bp.on().method_10084()));
                hands.use();
                placedAt[0] = tick;
                Tracker.LOG.info("[cbot] recipe {} placed creeper B first at {}", recipe.name(), bp.on().method_10084().method_23854());
            }));
            this.plan.add(delayStep(1));
            // Creeper A follows once B's lead has passed, aimed or at most two ticks later.
            this.plan.add(waitUntil(() -> {
                hands.lookAt(centerOf(anchor));
                // The lead is negative here, so -lead is the tick delay after B. Until it passes,
                // the bot only aims.
                if (tick - placedAt[0] < -bp.part().lead()) return false;
                if (p.method_5745(4.5, 1.0f, false) instanceof class_3965 hit
                        && hit.method_17777().equals(anchor)) {
                    // Aimed at the anchor: place now.
                } else if (tick - placedAt[0] < -bp.part().lead() + 2) { return false; }
                Tracker.expect(id, class_1548.class, "recipe", recipe.name(),
                        class_243.method_24955(anchor.method_10084()));
                hands.use();
                mine = null;
                return true;
            }, 30));
        } else {
            this.plan.add(placeWhenAimed(anchor, centerOf(anchor), "recipe creeper A", () -> {
                Tracker.expect(id, class_1548.class, "recipe", recipe.name(),
                        class_243.method_24955(anchor.method_10084()));
                hands.use();
                mine = null;
            }));
        }
        if (!noCreeper) {
            if (tamer != null) {
                // Pick up creeper A: an own or untagged creeper standing on the anchor cell.
                class_243 blockPoint = class_243.method_24955(anchor.method_10084());
                this.plan.add(waitUntil(() -> {
                    for (class_1548 c : p.method_51469().method_8390(class_1548.class,
                            new class_238(anchor.method_10084()).method_1014(1.0), e -> true)) {
                        Tracker.Tag tag = Tracker.tag(c);
                        // Creepers tagged to another player are skipped, so that B or a foreign
                        // creeper is not taken for A.
                        if (tag != null && !tag.owner.equals(id)) continue;
                        if (Tracker.horizontal(c.method_73189().method_1020(blockPoint)) < 0.9) {
                            mine = c;
                            return true;
                        }
                    }
                    return false;
                }, 6));
            } else {
                this.plan.add(waitUntil(() -> (mine = findFreshCreeper(anchor.method_10084(), "recipe")) != null, 6));
            }
        }
        List<Placement> ordered = new ArrayList<>(parts);
        if (tamer != null) ordered.remove(tamer);
        // Recipes with a potion mode get a splash throw as an extra part.
        if (recipe.potionMode() != 0) {
            int potionFuse = 1;
            for (Placement pl : parts)
                if (pl.part().kind() == PartKind.CREEPER_B && recipe.potionMode() == 3)
                    potionFuse = Math.max(1, pl.part().lead() + 1);
            ordered.add(new Placement(new Part(PartKind.POTION, 0, 0, false, potionFuse), anchor));
        }
        ordered.sort(Comparator.comparingInt(this::placementOrder));
        int[] index = {0};
        boolean[] chargeChecked = {false};
        int[] pauseUntil = {0};
        List<class_243> tntSpots = new ArrayList<>();
        // Health lost during the shot; a totem pop counts the whole health before it.
        int stock = totemPops();
        // The slots are: last seen health plus absorption, health lost so far, and the totem pop
        // count last seen. They are kept in one array so the lambdas can update them.
        float[] hpTrack = {p.method_6032() + p.method_6067(), 0.0F, stock};
        Runnable trackHp = () -> {
            float hp = p.method_6032() + p.method_6067();
            int pops = totemPops();
            // A pop restores health, so a plain drop in health would miss the damage. The whole
            // health before the pop is counted as lost instead.
            if (pops > hpTrack[2]) {
                hpTrack[1] += hpTrack[0];
                hpTrack[2] = pops;
            } else {
                hpTrack[1] += Math.max(0.0F, hpTrack[0] - hp);
            }
            hpTrack[0] = hp;
        };
        int maxLead = 0;
        for (Placement pl : parts)
            if (pl.part().kind() == PartKind.TNT) maxLead = Math.max(maxLead, pl.part().lead());
        // Without a creeper the fuse is counted from a start set by the longest TNT lead.
        int timerBase = 20 - maxLead - 1;
        int[] timerStart = {-1};
        this.plan.add(waitUntil(() -> {
            trackHp.run();
            // If creeper A was never found, nothing is placed and the step ends at once.
            if (mine == null && !noCreeper) return true;
            if (noCreeper && timerStart[0] < 0) timerStart[0] = tick;
            // The no-creeper fuse counts up from timerBase while the plan runs; placements stop
            // being gated once it reaches 20.
            int fuse = noCreeper ? timerBase + (tick - timerStart[0]) : seenFuse(mine);
            boolean lit = noCreeper ? fuse < 20 : mine.method_5805();
            int total = noCreeper ? 20 : getFuseTime(mine);
            class_243 impact = class_243.method_24955(anchor.method_10084());
            // Once creeper A is knocked off its cell, stop placing.
            if (!noCreeper && mine.method_5805()
                    && Tracker.horizontal(mine.method_73189().method_1020(impact)) > 1.0
                    && index[0] < ordered.size()) {
                Tracker.LOG.info("[cbot] {} recipe {}: creeper A knocked {} off its cell, stopping the build",
                        hands.name, recipe.name(), Tracker.fmt(Tracker.horizontal(mine.method_73189().method_1020(impact))));
                // Jumping the index to the end skips every remaining part but still lets the guard
                // run.
                index[0] = ordered.size();
            }
            if (!noCreeper && recipe.potionMode() != 0 && !chargeChecked[0] && mine.method_5805()
                    && fuse >= getFuseTime(mine) - 1) {
                chargeChecked[0] = true;
                Tracker.LOG.info("[cbot] {} recipe {} charge check: A {} B {}", hands.name, recipe.name(),
                        mine.method_6059(class_1294.field_50118),
                        nearbyCreeperEffect(parts, mine));
            }
            if (index[0] < ordered.size()) {
                Placement pl = ordered.get(index[0]);
                if (pl.part().kind() == PartKind.POTION) {
                    int fuseAt = pl.part().lead() - 1;
                    class_243 impactPos = recipe.potionMode() == 1 ? creeperLeadPoint(parts, mine)
                            : creeperAimPoint(parts, mine);
                    hands.hold(p, class_1802.field_8436);
                    class_243 point = arcAimTarget(impactPos);
                    hands.lookAt(point);
                    // If creeper A is gone, the splash is thrown right away rather than waiting on
                    // a fuse that will not advance.
                    if (fuse < fuseAt && mine.method_5805()) return false;
                    // The first due tick only aims; the throw happens on the next tick, once the
                    // look has taken effect.
                    if (pauseUntil[0]++ < 1) return false; // look settle (1 tick)
                    pauseUntil[0] = 0;
                    hands.use();
                    Tracker.LOG.info("[cbot] recipe {} threw the splash at {} on fuse {}", recipe.name(), Tracker.fmtVec(impactPos), fuse);
                    index[0]++;
                    return false;
                }
                class_243 c = centerOf(pl.on());
                // Creeper B is placed when the fuse reaches its lead. TNT is placed lead ticks
                // before the fuse ends, one tick early so it lands in time. For example, with
                // total 30 and lead 5, TNT goes down at fuse 24.
                int fuseAt = pl.part().kind() == PartKind.CREEPER_B ? pl.part().lead() - 1
                        : total - pl.part().lead() - 1;
                hands.hold(p, pl.part().kind() == PartKind.CREEPER_B ? class_1802.field_8503 : class_1802.field_8626);
                hands.lookAt(c);
                // Once unlit (creeper A dead, or the timer past 20), the remaining parts are
                // placed at once instead of waiting for their fuse tick.
                if (fuse < fuseAt && lit) return false;
                boolean aimed = p.method_5745(4.5, 1.0f, false) instanceof class_3965 hit
                        && hit.method_17777().equals(pl.on());
                // Without a confirmed aim the place is retried for 2 + upTicks ticks, and then it
                // is used anyway.
                if (!aimed && pauseUntil[0]++ < 2 + upTicks) return false;
                pauseUntil[0] = 0;
                Tracker.expect(id, pl.part().kind() == PartKind.CREEPER_B ? class_1548.class : class_1541.class,
                        "recipe", recipe.name(), class_243.method_24955(pl.on().method_10084()));
                hands.use();
                Tracker.LOG.info("[cbot] recipe {} placed {} at {} on fuse {}", recipe.name(),
                        pl.part().kind() == PartKind.CREEPER_B ? "creeper B" : ("TNT lead " + pl.part().lead()),
                        pl.on().method_10084().method_23854(), fuse);
                if (pl.part().kind() == PartKind.TNT)
                    tntSpots.add(class_243.method_24955(pl.on().method_10084()));
                index[0]++;
                return false;
            }
            return runGuard(guard, anchor, parts, pauseUntil, true);
        }, 40));
        // Follow the shot's TNT from where it was placed; log the landing once all of it is gone.
        Map<class_1541, class_243[]> shots = new HashMap<>();
        this.plan.add(waitUntil(() -> {
            trackHp.run();
            runGuard(guard, anchor, parts, pauseUntil, false);
            for (class_1541 t : p.method_51469().method_8390(class_1541.class,
                    new class_238(anchor).method_1014(60), e -> true)) {
                Tracker.Tag tag = Tracker.tag(t);
                // TNT already being followed is kept even if its tag changes; new TNT is skipped
                // when it is another player's.
                if (!shots.containsKey(t) && tag != null && !tag.owner.equals(id)) continue;
                if (!shots.containsKey(t)) {
                    // Start from the placed column nearest to the TNT.
                    class_243 pos = null;
                    for (class_243 bp : tntSpots)
                        if (bp.method_1025(t.method_73189()) < 2.5) { pos = bp.method_1031(0, Config.tntRise, 0); break; }
                    // As a fallback, TNT within 12 blocks of creeper A (144 squared) is tied to
                    // the nearest placed column.
                    if (pos == null && !tntSpots.isEmpty()
                            && t.method_73189().method_1025(class_243.method_24955(anchor.method_10084())) < 144) {
                        class_243 bp = tntSpots.get(0);
                        for (class_243 full : tntSpots)
                            if (full.method_1025(t.method_73189())
                                    < bp.method_1025(t.method_73189())) bp = full;
                        pos = bp.method_1031(0, Config.tntRise, 0);
                    }
                    if (pos == null) continue;
                    shots.put(t, new class_243[]{pos, pos});
                }
                // The predicted next position is used, one tick of horizontal velocity ahead, so
                // the last recorded point is roughly where the TNT burst.
                shots.get(t)[1] = t.method_73189().method_1031(
                        t.method_18798().field_1352, 0, t.method_18798().field_1350);
            }
            // The result is logged only after every followed TNT is gone. The farthest horizontal
            // travel counts as the landing.
            if ((shots.keySet().stream().noneMatch(class_1297::method_5805)) && !shots.isEmpty()) {
                class_243[] far = null;
                double bd = -1;
                for (class_243[] sp : shots.values()) {
                    double h = Tracker.horizontal(sp[1].method_1020(sp[0]));
                    if (h > bd) { bd = h; far = sp; }
                }
                class_243 off = far[1].method_1020(far[0]);
                // Landing offset from creeper A, turned back into the recipe's own frame.
                class_243 center = class_243.method_24955(anchor.method_10084());
                double lx = far[1].field_1352 - center.field_1352;
                double lz = far[1].field_1350 - center.field_1350;
                for (int r = 0; r < rot; r++) {
                    // One quarter-turn per step: with rot 1, (2, 5) becomes (5, -2).
                    double tmp = lx;
                    lx = lz;
                    lz = -tmp;
                }
                // The mirror is undone after the turns, so it flips the recipe-frame z rather than
                // the world z.
                if (mirror) lz = -lz;
                Tracker.LOG.info("[cbot] recipe {} calib: landed {} {} from A in its frame, sim {} {}, gap {}, bot lost {} hp, burst {} above A",
                        recipe.name(), Tracker.fmt(lx), Tracker.fmt(lz),
                        Tracker.fmt(recipe.simX()), Tracker.fmt(recipe.simZ()),
                        Tracker.fmt(Math.hypot(lx - recipe.simX(), lz - recipe.simZ())),
                        Tracker.fmt(hpTrack[1]), Tracker.fmt(far[1].field_1351 - center.field_1351));
                Tracker.LOG.info("[cbot] {} shot {}: missed the target by {}, lost {} hp, popped {} totems, guard {}, turn {}, opponent {} from the landing, burst {} above their feet",
                        hands.name, recipe.name(),
                        Tracker.fmt(Tracker.horizontal(far[1].method_1020(target))), Tracker.fmt(hpTrack[1]),
                        (int) hpTrack[2] - stock, guard.describe().replace(" ", ""),
                        Tracker.fmt(turn),
                        opp == null ? "-" : Tracker.fmt(Tracker.horizontal(far[1].method_1020(opp.method_73189()))),
                        opp == null ? "-" : Tracker.fmt(far[1].field_1351 - opp.method_23318()));
                if (opp != null && cannonAimStart != null)
                    Tracker.LOG.info("[cbot] {} cannonaim {}: ticks {} aim {},{} oppstart {},{} oppvel {},{} oppend {},{} land {},{}",
                            hands.name, recipe.name(), tick - (int) cannonAimStart[0],
                            Tracker.fmt(target.field_1352), Tracker.fmt(target.field_1350),
                            Tracker.fmt(cannonAimStart[1]), Tracker.fmt(cannonAimStart[2]),
                            String.format(Locale.ROOT, "%.3f", cannonAimStart[3]),
                            String.format(Locale.ROOT, "%.3f", cannonAimStart[4]),
                            Tracker.fmt(opp.method_23317()), Tracker.fmt(opp.method_23321()),
                            Tracker.fmt(far[1].field_1352), Tracker.fmt(far[1].field_1350));
                Tracker.LOG.info("[cbot] recipe {} result: farthest TNT went {} at {} deg (expected {} at {} deg), missed the target by {}",
                        recipe.name(), Tracker.fmt(bd), Tracker.fmt(Math.toDegrees(Math.atan2(off.field_1350, off.field_1352))),
                        Tracker.fmt(recipe.distance()),
                        Tracker.fmt((dir % 360 + 540) % 360 - 180),
                        Tracker.fmt(Tracker.horizontal(far[1].method_1020(target))));
                return true;
            }
            return false;
        }, 80));
        this.plan.add(() -> {
            // Below guard stage 2 a guard may still be holding input, so all input is released
            // before the plan ends.
            if (guardStage < 2 && (guard.shieldA() || guard.shieldB() || guard.shieldTnt() || guard.step()))
                hands.stopAll();
            moveLocked = false;
            return true;
        });
        return true;
    }
}
