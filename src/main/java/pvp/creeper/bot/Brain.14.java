package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

final class Brain {

    final UUID id;
    final Hands hands;
    int level;
    private class_3222 player;
    class_3222 opp;
    private final Deque<Step> plan = new ArrayDeque<>();
    /** What the bot is doing right now. */
    private String doing = "idle";
    /** While set, nothing but the running plan steers the view. */
    private boolean aimLocked;
    boolean manual;
    /** While set, nothing but the running plan moves the body. */
    private boolean moveLocked;
    private int tick;
    private int eatCooldown;
    private int pearlCooldown;
    private boolean recovering;
    /** Closer than this (horizontally) the opponent counts as "close". */
    static double eatCutDist = 18.0;
    private int gapsEaten;
    private int pillars;
    private class_1548 mine;
    /** Recent opponent positions, newest first. */
    private final class_243[] oppTrail = new class_243[6];
    private Iterator<Launch.Schedule> calRuns;
    private class_243 calStart;
    private int calRepeat;
    private Launch.Schedule calCurrent;
    UUID lockedOpp;
    static boolean pearlOn = true;
    private int frontCooldown;
    final Situation.Profile oppProfile = new Situation.Profile();
    static String recipeName = "2c2t";
    static String recipeGuard = "auto";
    String ownRecipe;
    double ownRange;
    static double recipeRange = 0.0;
    static boolean eatCtl = false;
    static boolean eatCtlFull = false;
    private double danger;
    private double recentTaken;
    private int eatCtlLog = -99;
    static boolean eatWallOn = true;
    static boolean walkApproach = true;
    static double approachSafeD = 24.0;
    static int approachReplan = 30;
    private List<int[]> walkPath;
    private int walkAt;
    private int walkPlanTick = -999;
    private int walkFailTick = -999;
    private int walkActiveTick = -999;
    private class_243 walkGoal;
    private class_243 walkOppAt;
    static double cannonLead = 1.0;

    private interface Step {
        boolean run();
    }

    private record Threat(class_1297 e, class_243 at, int ticks, double hurt) {}

    private double assessDanger(double distance) {
        Threat threat = currentThreat();
        // how fast the opponent closed in over the trail, per tick
        double closing = oppTrail[5] == null ? 0.0
                : (Tracker.horizontal(oppTrail[5].method_1020(player.method_73189()))
                - Tracker.horizontal(oppTrail[0].method_1020(player.method_73189()))) / 5.0;
        boolean drawing = opp.method_6115() && (opp.method_6030().method_31574(class_1802.field_8102)
                || opp.method_6030().method_31574(class_1802.field_8399));
        // Health counts absorption for both sides. Recent damage taken is scaled so 12 or more
        // counts as 1.0. A missing threat is passed as -1 ticks and 0 hurt.
        danger = Danger.of(new Danger.In(distance, closing, player.method_6032() + player.method_6067(),
                opp.method_6032() + opp.method_6067(), oppProfile.eggsPerMin(), Math.min(1.0, recentTaken / 12.0),
                threat == null ? -1 : threat.ticks(), threat == null ? 0.0 : threat.hurt(), drawing, oppPressing(),
                pinned(), isBlockedAround(player.method_51469(), flatDir(player.method_73189(), opp.method_73189())),
                shieldReady()));
        return danger;
    }

    private boolean tryEatControl(double distance) {
        if (eatCtl && level >= 2 && opp != null && eatCooldown <= 0 && Hands.has(player, class_1802.field_8463)) {
            double hp = player.method_6032();
            double need = Danger.need(hp, player.method_7344().method_7589());
            // Below a need of 0.25 no danger is assessed and nothing is queued.
            if (need < 0.25) {
                return false;
            }
            double danger = assessDanger(distance);
            double d = hp + player.method_6067();
            double od = opp.method_6032() + opp.method_6067();
            boolean hasGap = Hands.has(player, class_1802.field_20412);
            boolean pearlOk = pearlOn && Danger.pearlHpOk(d, danger);
            Danger.Choice c = Danger.choose(need, danger, pearlOk,
                    pearlCooldown <= 0 && Hands.has(player, class_1802.field_8634),
                    hasGap, od > d + 2.0 || danger >= 0.8,
                    od <= 7.0 && distance <= 14.0 && Hands.has(player, class_1802.field_8503) && d >= 8.0);
            // Logs at most once every 20 ticks.
            if (tick - eatCtlLog >= 20) {
                eatCtlLog = tick;
                Tracker.LOG.info("[cbot] {} eatctl {} need {} danger {} d {} hp {} opp {} pearlOk {}",
                        hands.name, c, Tracker.fmt(need), Tracker.fmt(danger), Tracker.fmt(distance),
                        Tracker.fmt(d), Tracker.fmt(od), pearlOk);
            }
            // Unless eatCtlFull is set, the pearl-escape and blocked-finish choices are left to
            // the other logic. This returns before any step is queued.
            if (!eatCtlFull && (c == Danger.Choice.ESCAPE_PEARL || c == Danger.Choice.FINISH_BLOCKED)) {
                return false;
            }
            switch (c) {
                case EAT_NOW -> queueEat();
                case COVER_EAT -> {
                    queueEatWall(1);
                    queueEat();
                }
                case FINISH_BLOCKED -> {
                    queueEatWall(d >= 9.0 ? 2 : 1);
                    queueEat();
                }
                case ESCAPE_PEARL -> {
                    // When disengaging is possible, eating is deferred in favour of recovery, and
                    // the gap count restarts.
                    if (canDisengage()) {
                        recovering = true;
                        gapsEaten = 0;
                    } else {
                        queueEatWall(1);
                        queueEat();
                    }
                }
                default -> {
                    return false;
                }
            }
            // Eating is gated by the plan itself, so the cooldown is cleared rather than set. The
            // return value is true only if something was actually queued; the eat wall may have
            // queued nothing.
            eatCooldown = 0;
            return !plan.isEmpty();
        }
        return false;
    }

    private String threatReason() {
        if (opp.method_6115() && (opp.method_6030().method_31574(class_1802.field_8102)
                || opp.method_6030().method_31574(class_1802.field_8399))) {
            return "they draw a bow";
        }
        if (Tracker.horizontal(opp.method_73189().method_1020(player.method_73189())) < eatCutDist) {
            return "they are close";
        }
        for (class_1297 e : player.method_51469().method_8333(player, opp.method_5829().method_1014(7.0),
                en -> en instanceof class_1548 || en instanceof class_1541)) {
            Tracker.Tag t = Tracker.tag(e);
            if (t != null && t.owner.equals(id)) {
                continue; // our own bomb
            }
            return "their " + (e instanceof class_1541 ? "TNT" : "creeper") + " beside them (a cannon going up)";
        }
        return null;
    }

    private void eatWallIfEnabled() {
        if (eatWallOn) {
            queueEatWall(1);
        }
    }

    /** Queues blocks placed between us and the opponent before eating;
     *  tier 2 and up adds a second, farther row. */
    private void queueEatWall(int tier) {
        if (opp == null || !Hands.has(player, class_1802.field_20412)) {
            return;
        }
        class_3218 world = player.method_51469();
        class_243 dir = flatDir(player.method_73189(), opp.method_73189());
        // A single-row wall is skipped when cover already stands toward the opponent. Tier 2
        // builds regardless.
        if (isBlockedAround(world, dir) && tier < 2) {
            return;
        }
        // This is the horizontal perpendicular to dir, used to spread blocks left and right of the
        // centre line.
        class_243 side = new class_243(-dir.field_1350, 0.0, dir.field_1352);
        List<class_2338> spots = new ArrayList<>();
        // Rows sit 1.6 blocks ahead, plus 2.6 for tier 2, with each row three blocks wide. That
        // gives at most 3 or 6 spots.
        for (double ahead : tier >= 2 ? new double[]{1.6, 2.6} : new double[]{1.6}) {
            for (double across : new double[]{0.0, 1.0, -1.0}) {
                class_2338 base = wallBase(world,
                        player.method_73189().method_1019(dir.method_1021(ahead)).method_1019(side.method_1021(across)));
                // Each spot must have air above its base, must not overlap our own hitbox, must be
                // within 4.4 of our eyes and must not be a duplicate.
                if (base != null && world.method_8320(base.method_10084()).method_26215()
                        && !new class_238(base.method_10084()).method_994(player.method_5829())
                        && player.method_33571().method_1022(center(base)) <= 4.4 && !spots.contains(base)) {
                    spots.add(base);
                }
            }
        }
        Tracker.LOG.info("[cbot] {} eat wall: {} blocks toward them", hands.name, spots.size());
        for (class_2338 base : spots) {
            plan.add(() -> {
                doing = "eat wall";
                aimLocked = true;
                hands.hold(player, class_1802.field_20412);
                hands.lookAt(center(base));
                return true;
            });
            plan.add(pause(1));
            plan.add(() -> {
                hands.use();
                return true;
            });
        }
        // The aim lock is only released by this final step, so it is queued only when the wall
        // steps above set the lock.
        if (!spots.isEmpty()) {
            plan.add(() -> {
                aimLocked = false;
                return true;
            });
        }
    }

    private boolean tryScatterRecipe() {
        List<Recipe> pool = new ArrayList<>(Recipe.byName("scatter"));
        for (Recipe r : Recipe.byName("any")) {
            if (r.range() <= 9.5 && Arrays.stream(r.parts()).noneMatch(Recipe.Part::isFixed)) {
                pool.add(r);
            }
        }
        // The guard is switched to "shield" only for this one search and is restored right after,
        // because recipeGuard is shared by every bot.
        String saved = recipeGuard;
        recipeGuard = shieldReady() ? "shield" : saved;
        boolean fired = searchFrom(pool, predictedOppPos());
        recipeGuard = saved;
        // If the shield-guarded search found nothing, this retries once under the saved guard.
        if (!fired && shieldReady()) {
            fired = searchFrom(pool, predictedOppPos());
        }
        return fired;
    }

    /** Crafts sandstone in place, four ingredients each, at most 64. */
    private void craftSandstone() {
        class_1661 inv = player.method_31548();
        // Four sand make one sandstone. Crafts are capped at 64, so 10 sand gives 2 crafts, uses 8
        // and leaves 2.
        int crafts = Math.min(Hands.count(player, class_1802.field_8858) / 4, 64);
        int left = crafts * 4;
        for (int s = 0; s < inv.method_5439() && left > 0; s++) {
            class_1799 stack = inv.method_5438(s);
            if (stack.method_31574(class_1802.field_8858)) {
                int used = Math.min(left, stack.method_7947());
                stack.method_7934(used);
                left -= used;
            }
        }
        // The sand is taken out before the sandstone is added, so the total used always equals
        // crafts * 4.
        inv.method_7394(new class_1799(class_1802.field_20384, crafts));
        Tracker.LOG.info("[cbot] {} crafted {} sandstone", hands.name, crafts);
    }

    private boolean shieldReady() {
        if (!Hands.has(player, class_1802.field_8255)) {
            return false;
        }
        // The shield counts as ready only when it is held and not on cooldown.
        return !player.method_7357().method_7904(new class_1799(class_1802.field_8255));
    }

    /** True if a solid block stands at feet level within 3.2 blocks, inside
     *  a 50° cone around the given direction. */
    private boolean isBlockedAround(class_3218 world, class_243 dir) {
        class_2338 feet = player.method_24515();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                double planar = Math.hypot(dx, dz);
                if (planar > 3.2) {
                    continue;
                }
                // Cells are kept when the cosine of their angle to dir is at least cos 50°. This
                // assumes dir is a unit horizontal vector.
                if ((dx * dir.field_1352 + dz * dir.field_1350) / planar < Math.cos(Math.toRadians(50.0))) {
                    continue;
                }
                class_2338 pos = feet.method_10069(dx, 0, dz);
                if (!world.method_8320(pos).method_26220(world, pos).method_1110()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A column is walkable when its floor is within a block of our height
     *  and it lies inside the arena; results are memoized per column. */
    private boolean cellWalkable(class_3218 world, int x, int z, double yHere, Map<Long, Boolean> memo) {
        // x goes in the high 32 bits and z in the low 32, masked so a negative z does not
        // overwrite x.
        long key = (long) x << 32 | z & 0xffffffffL;
        Boolean walkable = memo.get(key);
        if (walkable == null) {
            Integer floor = findLandingY(world, new class_243(x + 0.5, yHere, z + 0.5), yHere);
            // A column counts only if a landing is found within 1.1 blocks of our height and the
            // column lies 2 blocks inside the arena.
            walkable = floor != null && Math.abs(floor - yHere) <= 1.1
                    && inArena(new class_243(x + 0.5, yHere, z + 0.5), 2.0);
            memo.put(key, walkable);
        }
        return walkable;
    }

    /** Picks a walkable goal on a ring round the opponent, on our side first,
     *  and plans a route to it. */
    private boolean planWalkRoute(double d) {
        class_3218 world = player.method_51469();
        double yHere = player.method_23318();
        // One memo is shared by the goal search and the path search, so each column is probed at
        // most once per plan.
        Map<Long, Boolean> memo = new HashMap<>();
        int fromX = (int) Math.floor(player.method_23317());
        int fromZ = (int) Math.floor(player.method_23321());
        class_243 away = flatDir(opp.method_73189(), player.method_73189());
        int goalX = 0;
        int goalZ = 0;
        boolean found = false;
        // The search starts at the approach radius (at least 10) and steps 3 blocks inward down to
        // 4. Angles are tried straight away from the opponent first, then widening to ±120°, so
        // the goal stays on our side when possible.
        for (double radius = Math.max(10.0, approachRadius()); radius >= 4.0 && !found; radius -= 3.0) {
            double[] angles = {0.0, 40.0, -40.0, 80.0, -80.0, 120.0, -120.0};
            for (double angle : angles) {
                double rad = Math.toRadians(angle);
                double dx = away.field_1352 * Math.cos(rad) - away.field_1350 * Math.sin(rad);
                double dz = away.field_1352 * Math.sin(rad) + away.field_1350 * Math.cos(rad);
                int x = (int) Math.floor(opp.method_23317() + dx * radius);
                int z = (int) Math.floor(opp.method_23321() + dz * radius);
                if (cellWalkable(world, x, z, yHere, memo)) {
                    goalX = x;
                    goalZ = z;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return false;
        }
        List<int[]> route = PathPlanner.find(fromX, fromZ, goalX, goalZ, 18,
                (cx, cz) -> cellWalkable(world, cx, cz, yHere, memo));
        walkPlanTick = tick;
        if (route != null && !route.isEmpty()) {
            walkPath = route;
            walkOppAt = opp.method_73189();
            walkAt = 0;
            walkGoal = new class_243(goalX + 0.5, yHere, goalZ + 0.5);
            Tracker.LOG.info("[cbot] {} walk round the hole: {} cells to ({}, {}) at d {}",
                    hands.name, route.size(), goalX, goalZ, Tracker.fmt(d));
            return true;
        }
        return false;
    }

    String walkCheck(int x, int z) {
        class_3218 world = player.method_51469();
        double yHere = player.method_23318();
        Map<Long, Boolean> memo = new HashMap<>();
        List<int[]> path = PathPlanner.find((int) Math.floor(player.method_23317()),
                (int) Math.floor(player.method_23321()), x, z, 18,
                (cx, cz) -> cellWalkable(world, cx, cz, yHere, memo));
        if (path == null) {
            return "no route to " + x + "," + z;
        }
        double len = 0.0;
        double cx0 = player.method_23317();
        double cz0 = player.method_23321();
        for (int[] c : path) {
            len += Math.hypot(c[0] + 0.5 - cx0, c[1] + 0.5 - cz0);
            cx0 = c[0] + 0.5;
            cz0 = c[1] + 0.5;
        }
        return "route " + path.size() + " cells, length " + Tracker.fmt(len) + ", straight "
                + Tracker.fmt(Math.hypot(x + 0.5 - player.method_23317(), z + 0.5 - player.method_23321())) + ", via "
                + path.get(path.size() / 2)[0] + "," + path.get(path.size() / 2)[1];
    }

    private boolean walkRoundHole(double d) {
        // After a failed plan, walking is not retried for 120 ticks.
        if (tick - walkFailTick < 120) {
            return false;
        }
        // the current route holds while it is unfinished, recent, and the
        // opponent hasn't moved far since it was planned
        boolean routeFresh = walkPath != null && walkAt < walkPath.size() && tick - walkPlanTick <= approachReplan * 4
                && (walkOppAt == null || Tracker.horizontal(opp.method_73189().method_1020(walkOppAt)) <= 10.0);
        if (!routeFresh && !planWalkRoute(d)) {
            walkFailTick = tick;
            walkPath = null;
            Tracker.LOG.info("[cbot] {} walk round the hole: no route (d {})", hands.name, Tracker.fmt(d));
            return false;
        }
        class_243 here = player.method_73189();
        // This scans up to 3 cells ahead, farthest first, and jumps past the farthest cell within
        // 1.3 blocks. Skipped or overrun cells do not stall progress.
        for (int k = Math.min(walkPath.size() - 1, walkAt + 3); k >= walkAt; k--) {
            int[] cell = walkPath.get(k);
            if (Tracker.horizontal(new class_243(cell[0] + 0.5, here.field_1351, cell[1] + 0.5).method_1020(here)) < 1.3) {
                walkAt = k + 1;
                break;
            }
        }
        if (walkAt >= walkPath.size()) {
            return false;
        }
        // The bot steers one cell past the current index so it cuts corners. It is clamped to the
        // last cell.
        int[] next = walkPath.get(Math.min(walkPath.size() - 1, walkAt + 1));
        class_243 target = new class_243(next[0] + 0.5, player.method_23320(), next[1] + 0.5);
        hands.lookAt(target);
        hands.sprint(d > approachSafeD);
        walk("forward");
        walkActiveTick = tick;
        return true;
    }

    private boolean coverWhileWalking(double d) {
        // A cover block is placed only while a route was walked in the last 40 ticks, the opponent
        // is within the safe distance and health is at least 14. The 40-tick front cooldown spaces
        // the blocks out.
        if (walkApproach && tick - walkActiveTick <= 40 && d <= approachSafeD && frontCooldown <= 0 && plan.isEmpty()
                && Hands.has(player, class_1802.field_20412) && player.method_6032() >= 14.0F) {
            frontCooldown = 40;
            Tracker.LOG.info("[cbot] {} walk round the hole: cover block at d {}", hands.name, Tracker.fmt(d));
            return buildFront(1);
        }
        return false;
    }

    /** Jumps, looks straight down and places a block under the feet. */
    private void queuePillar() {
        doing = "pillar";
        aimLocked = true;
        pillars++;
        Tracker.stat(id, "pillar").used++;
        plan.add(() -> {
            moveLocked = true;
            hands.move("");
            hands.sprint(false);
            hands.hold(player, class_1802.field_20412);
            hands.cmd("look " + Tracker.fmt(player.method_36454()) + " 90");
            hands.jump();
            return true;
        });
        // The block is placed once the bot is airborne and its rise has slowed below 0.1, or after
        // 12 ticks.
        plan.add(waitUntil(() -> !player.method_24828() && player.method_18798().field_1351 < 0.1, 12));
        plan.add(() -> {
            hands.use();
            return true;
        });
        plan.add(pause(4));
    }

    boolean force(String s) {
        manual = true;
        // A forced action clears any running plan and both locks first, so old steps cannot steer
        // over it.
        plan.clear();
        hands.stopAll();
        aimLocked = false;
        moveLocked = false;
        if (opp == null) {
            opp = findOpponent();
        }
        double d = opp == null ? 6.0 : Tracker.horizontal(opp.method_73189().method_1020(player.method_73189()));
        switch (s) {
            case "launch":
                launch(false, 0, 9, "launch");
                break;
            case "bowcreeper":
                launch(true, 0, 9, "bowcreeper");
                break;
            case "block":
                launch(true, 0, 9, "block");
                break;
            case "backstab":
                launch(false, 14, 9, "backstab");
                break;
            case "cannon":
                return tryCannon(d);
            case "web":
                return tryWeb(d);
            case "recipe": {
                List<Recipe> recipes = Recipe.byName(ownRecipe != null ? ownRecipe : recipeName);
                // The range comes from the bot's own recipe range if set, then the global range,
                // then the average of the recipes' ranges, with 10 as the fallback.
                double range = ownRecipe != null && ownRange > 0.0 ? ownRange
                        : recipeRange > 0.0 ? recipeRange
                        : recipes.isEmpty() ? 10.0 : recipes.stream().mapToDouble(Recipe::range).average().orElse(10.0);
                // without an opponent, aim the recipe straight ahead
                class_243 target = opp != null ? predictedOppPos()
                        : player.method_73189()
                        .method_1019(flatDir(player.method_33571(),
                                player.method_33571().method_1019(player.method_5720()))
                        .method_1021(range));
                return !recipes.isEmpty() && searchFrom(recipes, target);
            }
            case "webflank":
                return opp != null && tryWebFlank();
            case "pillar":
                queuePillar();
                break;
            case "eat":
                eatNow();
                break;
            case "rebound":
                if (nearbyHostile(6.0) instanceof class_1548 creeper) {
                    rebound(creeper);
                    break;
                }
                return false;
            case "wall": {
                class_1297 target = nearbyHostile(6.0);
                return target != null && wallOff(target);
            }
            default:
                return false;
        }
        return true;
    }

    void calibrate() {
        plan.clear();
        hands.stopAll();
        calRuns = Launch.calibrationSet().iterator();
        calStart = player.method_73189();
        calRepeat = 0;
        calCurrent = null;
    }

    boolean calibrating() {
        return calRuns != null;
    }

    /** Runs each calibration schedule twice from a freshly cleared strip. */
    private void nextCalibrationRun() {
        // Each schedule runs twice (calRepeat reaching 2) before the next one is taken. When none
        // are left, calRuns becomes null, which ends calibrating().
        if (calCurrent == null || calRepeat >= 2) {
            if (!calRuns.hasNext()) {
                calRuns = null;
                doing = "idle";
                Tracker.LOG.info("[cbot] calibration done");
                return;
            }
            calCurrent = calRuns.next();
            calRepeat = 0;
        }
        calRepeat++;
        hands.cmd("look -90 0");
        hands.server().method_3734()
                .method_44252(hands.server().method_3739().method_9217(),
                        String.format(Locale.ROOT, "tp %s %.2f %.2f %.2f -90 0", hands.name,
                                calStart.field_1352, calStart.field_1351, calStart.field_1350));
        // The cleared strip runs from 2 blocks behind the start to 40 ahead, ±4 wide and 4 high,
        // over a smooth-stone floor, so each run starts on identical ground.
        int x = class_3532.method_15357(calStart.field_1352) - 2;
        int z = class_3532.method_15357(calStart.field_1350);
        int y = class_3532.method_15357(calStart.field_1351);
        hands.raw(String.format(Locale.ROOT, "fill %d %d %d %d %d %d air replace",
                x, y, z - 4, x + 40, y + 4, z + 4));
        hands.raw(String.format(Locale.ROOT, "fill %d %d %d %d %d %d smooth_stone replace",
                x, y - 1, z - 4, x + 40, y - 1, z + 4));
        class_2338 pad = class_2338.method_49638(calStart.method_1031(1.2, -0.5, 0.0));
        plan.add(pause(2));
        runSchedule(calCurrent, pad, "cal:" + calCurrent.id());
        // The bot waits for its creeper to be gone (up to 60 ticks), then settles for 15 ticks
        // before the next run.
        plan.add(waitUntil(() -> mine == null || !mine.method_5805(), 60));
        plan.add(pause(15));
    }

    /** The locked opponent if present, else the nearest living non-spectator
     *  within 160 blocks. */
    private class_3222 findOpponent() {
        // A set lock never falls back to the nearest player. If the locked player is absent, dead,
        // spectating or in another world, the result is null.
        if (lockedOpp != null) {
            class_3222 locked = player.method_51469().method_8503().method_3760().method_14602(lockedOpp);
            return locked != null && !locked.method_7325() && locked.method_5805()
                    && locked.method_51469() == player.method_51469() ? locked : null;
        }
        class_3222 nearest = null;
        // 25600 is 160 squared, compared against squared distance. Players at or beyond 160 blocks
        // are never picked.
        double best = 25600.0;
        for (class_3222 other : player.method_51469().method_18456()) {
            if (other != player && !other.method_7325() && other.method_5805() && !other.method_68878()) {
                double sq = other.method_5858(player);
                if (sq < best) {
                    best = sq;
                    nearest = other;
                }
            }
        }
        return nearest;
    }

    /** The opponent's position led by its horizontal trail velocity,
     *  capped at 14 blocks of lead. */
    private class_243 predictedOppPos() {
        class_243 now = opp.method_73189();
        // Until the oldest slot is filled there is no velocity to lead by, so the current position
        // is returned.
        if (oppTrail[oppTrail.length - 1] == null) {
            return now;
        }
        // Velocity is the change from the oldest trail slot to now divided by the 5 gaps between
        // the 6 slots. A 5-block move over the trail gives 1 block per tick.
        class_243 velocity = now.method_1020(oppTrail[oppTrail.length - 1]).method_1021(1.0 / (oppTrail.length - 1));
        // The lead drops the vertical part and scales velocity by 42 * cannonLead * 0.25. With
        // cannonLead 1.0 that is 10.5 times the per-tick velocity, so 1 block per tick leads by
        // 10.5 blocks.
        class_243 lead = new class_243(velocity.field_1352, 0.0, velocity.field_1350)
                .method_1021(42.0 * cannonLead * 0.25);
        // The lead is cut back to 14 blocks along its own direction. A 2-block-per-tick sprint (21
        // blocks of lead) becomes 14.
        if (lead.method_1033() > 14.0) {
            lead = lead.method_1029().method_1021(14.0);
        }
        return now.method_1019(lead);
    }
}
