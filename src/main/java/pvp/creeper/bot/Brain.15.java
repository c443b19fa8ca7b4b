package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

import pvp.creeper.config.Config;
import pvp.creeper.mixin.CreeperFuseAccessor;
import pvp.creeper.mixin.EntityRegenAccessor;
import pvp.creeper.mixin.LivingDamageAccessor;

final class Brain {

    final UUID id;
    final Hands hands;
    int level;

    private class_3222 p;
    class_3222 opp;
    private final Deque<Step> plan = new ArrayDeque<>();
    private class_243 launchDir;
    private boolean moveLocked;
    private int tick;
    private int hitCooldownUntil;
    private final class_243[] oppTrail = new class_243[6]; // opponent position samples for prediction
    static String predictMode = "linear"; // linear | model
    private final OppModel oppModel = new OppModel();
    /** Reach used while a plan runs in non-direct attack mode. */
    static double launchReach = 2.9;
    static String attackMode = "direct"; // "direct" hits the creeper directly, otherwise a normal attack

    /** Where the opponent will be in {@code ticks} — from level 3 with a full trail, else the
     *  current position. */
    private class_243 predictOpponent(int ticks) {
        class_243 cur = opp.method_73189();
        // Below level 3, or until the oldest trail slot is filled, the current position is
        // returned unchanged.
        if (level < 3 || oppTrail[oppTrail.length - 1] == null) return cur;
        if (predictMode.equals("model")) {
            double[] pv = oppModel.predict(ticks);
            // model predicts horizontal only — y stays current
            return new class_243(pv[0], cur.field_1351, pv[1]);
        }
        // Average per-tick displacement across the trail: current position minus the oldest
        // sample, divided by the number of intervals (length minus one).
        class_243 v = cur.method_1020(oppTrail[oppTrail.length - 1])
                .method_1021(1.0 / (oppTrail.length - 1));
        // Only horizontal motion is projected. At 0.6 per tick, a 0.2 block/tick walk over 10
        // ticks shifts the prediction 1.2 blocks.
        class_243 adj = new class_243(v.field_1352, 0.0, v.field_1350).method_1021(ticks * 0.6); // scaled-down velocity
        // Keeps long look-ahead or fast movement from throwing the prediction more than 4 blocks
        // off.
        if (adj.method_1033() > 4.0) adj = adj.method_1029().method_1021(4.0); // capped at 4 blocks
        return cur.method_1019(adj);
    }

    private class_1297 nearestThreat(double range) {
        class_238 box = p.method_5829().method_1014(range);
        class_1297 best = null;
        // Only entities closer than range are kept, so the result is null when nothing is inside
        // the range even if the box holds an entity.
        double bestD = range * range;
        for (class_1297 e : p.method_51469()
                .method_8333(p, box, e -> e instanceof class_1548 || e instanceof class_1541)) {
            Tracker.Tag tag = Tracker.tag(e);
            // Charges with no tag still count as threats; only tags owned by this bot are skipped.
            if (tag != null && tag.owner.equals(id)) continue; // skip own charges
            double d = e.method_5858(p);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    private boolean canStrike(class_1548 creeper) {
        if (tick < hitCooldownUntil) return false; // still on hit cooldown
        if (!isInReach(creeper)) return false;
        // roughly toward the opponent
        class_243 to = horizontalDirectionTo(p.method_73189(), creeper.method_73189());
        class_243 dir = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        // The dot product of two unit horizontal vectors is the cosine of the angle between them,
        // so more than 0.6 means within about 53 degrees of the opponent's direction.
        return to.method_1026(dir) > 0.6;
    }

    /** My own unhit creeper of the given technique near the spot. */
    private class_1548 findFreshCreeper(class_2338 at, String technique) {
        List<class_1548> fresh = p.method_51469().method_8390(
                class_1548.class, new class_238(at).method_1014(1.5),
                c -> { Tracker.Tag tag = Tracker.tag(c);
                       return tag != null && tag.owner.equals(id) && tag.technique.equals(technique) && tag.hits == 0; });
        // With several matches, the first one the world query returns is used.
        return fresh.isEmpty() ? null : fresh.get(0);
    }

    /** Reach used while a plan runs. */
    private double attackReach() {
        return attackMode.equals("direct") ? 6.3 : launchReach;
    }

    private boolean isInReach(class_1297 entity) {
        return isWithinReachFrom(entity, class_243.field_1353);
    }

    /** In reach of the entity's box shifted by dx. */
    private boolean isWithinReachFrom(class_1297 entity, class_243 dx) {
        class_243 eye = p.method_33571();
        // nearest-point reach, like vanilla raycast hits
        class_238 b = entity.method_5829().method_997(dx);
        double nx = class_3532.method_15350(eye.field_1352, b.field_1323, b.field_1320);
        double ny = class_3532.method_15350(eye.field_1351, b.field_1322, b.field_1325);
        double nz = class_3532.method_15350(eye.field_1350, b.field_1321, b.field_1324);
        // The 2.9 reach applies when no plan is running; a running plan uses attackReach instead.
        double reach = plan.isEmpty() ? 2.9 : attackReach();
        return eye.method_1028(nx, ny, nz) < reach * reach;
    }

    private static boolean isHittable(class_1548 creeper) {
        if (Config.creeperHitCooldown <= 0) return true; // no hit cooldown configured
        // The creeper counts as hittable once its remaining regen time is 11 or less.
        return ((EntityRegenAccessor) (Object) creeper).creeperpvp$getTimeUntilRegen() <= 11;
    }

    /** Estimated damage of a strike at the current attack cooldown. */
    private double attackDamageEstimate() {
        float cd = p.method_7261(0.5f);
        // The base attack attribute is scaled by 0.2 + 0.8·cd², plus 3·cd. At full charge (cd = 1)
        // that is the full attribute plus 3; at half charge, 0.4 of the attribute plus 1.5.
        return p.method_45325(class_5134.field_23721) * (0.2 + cd * cd * 0.8) + 3.0 * cd;
    }

    /** A strike during invulnerability still counts if it exceeds the last damage taken. */
    private boolean isHitWorthwhile(class_1548 creeper) {
        if (isHittable(creeper)) return true;
        float rem = ((LivingDamageAccessor) (Object) creeper).creeperpvp$getLastDamageTaken();
        // The 0.15 margin stops a strike whose estimate only just beats the last damage taken,
        // since it would likely do nothing.
        return attackDamageEstimate() > rem + 0.15;
    }

    /** Aim at the creeper's face and swing. */
    private void strikeCreeper(class_1548 creeper) {
        Tracker.swings(p.method_5667())[0]++;
        class_243 eye = p.method_33571();
        class_243 dir = launchDir != null ? launchDir
                : horizontalDirectionTo(eye, opp != null ? predictOpponent(10) : eye.method_1019(forwardDirection()));
        // Aim at the creeper's face: push the ray target past the body and let the box intercept.
        class_238 box = creeper.method_5829().method_1011(0.04);
        class_243 mid = box.method_1005();
        double toCreeper = Tracker.horizontal(mid.method_1020(eye));
        // The ray runs one block past the creeper's center so its forward part still crosses the
        // box when the aim direction is off-center.
        double reach = toCreeper + 1.0;
        // Vertical slope of the ray, taken over the horizontal distance to the center and floored
        // at 0.5 so a creeper almost straight below or above doesn't give a near-infinite slope.
        double dy = (mid.field_1351 - eye.field_1351) / Math.max(0.5, reach - 1.0);
        class_243 ray = eye.method_1031(dir.field_1352 * reach, dy * reach, dir.field_1350 * reach);
        class_243 target = box.method_992(eye, ray) // lands the look at the nearest face, not the center
                .orElse(eye.method_1031(dir.field_1352 * (reach - 1.0), mid.field_1351 - eye.field_1351,
                        dir.field_1350 * (reach - 1.0)));
        hands.lookAt(target);
        if (!(attackMode.equals("direct") && hands.attackDirect(p, creeper)))
            hands.attack();
        // The extra tick keeps the next swing from landing on the exact tick the configured
        // cooldown ends; canStrike blocks swings until then.
        hitCooldownUntil = tick + Config.creeperHitCooldown + 1;
    }

    private class_243 forwardDirection() {
        return new class_243(1.0, 0.0, 0.0);
    }

    private static class_243 horizontalDirectionTo(class_243 from, class_243 to) {
        class_243 d = new class_243(to.field_1352 - from.field_1352, 0.0, to.field_1350 - from.field_1350);
        // A near-zero horizontal offset (squared length under 1e-6) can't be normalized, so the +X
        // direction is returned instead.
        if (d.method_1027() < 1e-6) return new class_243(1.0, 0.0, 0.0);
        return d.method_1029();
    }

    /** Rotates v about the vertical axis by yawRad. */
    private static class_243 rotateYaw(class_243 v, float yawRad) {
        double c = Math.cos(yawRad), s = Math.sin(yawRad);
        // Standard 2D rotation in the x/z plane; y is set to zero.
        return new class_243(v.field_1352 * c - v.field_1350 * s, 0.0, v.field_1352 * s + v.field_1350 * c);
    }

    private class_2338 findStandSpot(class_243 dir, double distance) {
        class_3218 world = p.method_51469();
        // Try the exact distance, then half a block farther, a little nearer, and one block farther.
        for (double extra : new double[]{0.0, 0.5, -0.4, 1.0}) {
            class_243 desired = p.method_73189().method_1019(dir.method_1021(distance + extra));
            class_2338 ground = findGroundNear(world, desired);
            // Skipped when the block above the ground overlaps the bot's own box, meaning the bot
            // would be standing in the spot.
            if (ground == null || new class_238(ground.method_10084()).method_994(p.method_5829())) continue;
            // the spot must stay within 4.4 of the eyes
            if (p.method_33571().method_1022(centerOf(ground)) >= 4.4) continue;
            return ground;
        }
        return null;
    }

    private class_2338 findGroundNear(class_3218 world, class_243 point) {
        // Scanning starts one block above the bot's feet and goes down at most four blocks from
        // there.
        class_2338 base = class_2338.method_49637(point.field_1352, p.method_23318() + 1.0, point.field_1350);
        for (int dy = 0; dy < 5; dy++) {
            class_2338 candidate = base.method_10087(dy);
            // The block must have a solid top face and two air-clear blocks above it for a
            // standing body.
            if (isSolidTop(world, candidate) && hasClearHeight(world, candidate.method_10084(), 2)) return candidate;
        }
        return null;
    }

    private static boolean isSolidTop(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26206(world, pos, class_2350.field_11036);
    }

    private static boolean hasClearHeight(class_3218 world, class_2338 feet, int height) {
        for (int dy = 0; dy < height; dy++) {
            class_2338 pos = feet.method_10086(dy);
            if (!world.method_8320(pos).method_26220(world, pos).method_1110()) return false;
        }
        return true;
    }

    private static class_243 centerOf(class_2338 pos) {
        // 0.98 puts the point just under the top of the block rather than at its center.
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.98, pos.method_10260() + 0.5);
    }

    // Fuse state read through the mixin accessor.
    private static int getFuse(class_1548 c) {
        return ((CreeperFuseAccessor) (Object) c).creeperpvp$getFuse();
    }

    private static int getFuseTime(class_1548 c) {
        return ((CreeperFuseAccessor) (Object) c).creeperpvp$getFuseTime();
    }

    private static int fuseRemaining(class_1548 c) {
        return getFuseTime(c) - getFuse(c);
    }

    /** Step that finishes after the given number of ticks. */
    private Step delayStep(int ticks) {
        int[] t = {ticks};
        // Pre-decrement: delayStep(n) returns false n times and finishes on the (n+1)-th run;
        // delayStep(0) finishes on the first run.
        return () -> --t[0] < 0;
    }

    private interface Step {
        boolean run();
    }

    /** Place only once the look has settled on the target block; after 6 ticks place anyway. */
    private Step placeWhenAimed(class_2338 spot, class_243 look, String technique, Runnable place) {
        int[] waited = {0};
        return () -> {
            hands.lookAt(look);
            // The raycast reaches 4.5 blocks; settled means it hits exactly the target block.
            boolean settled = p.method_5745(4.5, 1.0f, false) instanceof class_3965 bhr
                    && bhr.method_17777().equals(spot);
            // Each unsettled tick uses one of the 6 waits; on the 7th unsettled tick the block is
            // placed anyway.
            if (!settled && ++waited[0] <= 6) return false;
            if (!settled) Tracker.LOG.info("[cbot] {} {} placed without a settled aim", hands.name, technique);
            place.run();
            return true;
        };
    }

    private Step waitUntil(BooleanSupplier cond, int maxTicks) {
        int[] t = {maxTicks};
        return () -> {
            if (cond.getAsBoolean()) return true;
            // On timeout the whole plan is dropped and replaced by one step that finishes at once,
            // and movement is unlocked, so the plan ends cleanly instead of stalling.
            if (--t[0] <= 0) { plan.clear(); plan.add(() -> true); moveLocked = false; return true; }
            return false;
        };
    }

    private record Threat(class_1297 e, class_243 at, int ticks, double hurt) {}

    private record TntSpot(class_2338 g, double score) {}

    private record PearlSpot(double score, class_243 land, double turn) {}

    private record Plan(class_2338 creeper, class_2338 tnt, Cannon.Shot shot, double error) {}

    private record Guard(class_2338 wallGround, boolean shieldA, boolean shieldB, boolean step, boolean shieldTnt,
            double hurt) {
        String describe() {
            List<String> list = new ArrayList<>();
            if (wallGround != null) {
                list.add("wall");
            }
            if (shieldA || shieldB || shieldTnt) {
                list.add("shield" + (shieldA ? " A" : "") + (shieldB ? " B" : "") + (shieldTnt ? " TNT" : ""));
            }
            if (step) {
                list.add("step");
            }
            return list.isEmpty() ? "none" : String.join("+", list);
        }
    }

    private record Placement(Recipe.Part part, class_2338 ground) {
        class_2338 on() {
            // Raised parts sit one block above the ground position.
            return part.raised() ? ground.method_10084() : ground;
        }
    }

    private record RecipePlan(Recipe r, class_2338 a, List<Placement> parts, double dir, double miss, double hurt,
            Guard guard, double turn, int rot, boolean mirror, double cost) {}

    record CoachStep(Recipe.Kind kind, class_2338 on, class_2338 ground, boolean raised, int due) {}

    record CoachPlan(String name, class_2338 a, List<CoachStep> steps, class_243 land, double miss, int wc,
            String guard, double hurt, int tier) {}

}
