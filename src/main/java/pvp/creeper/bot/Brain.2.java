package pvp.creeper.bot;

import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;

final class Brain {

    final Hands hands;
    int level;

    private class_3222 p;
    private final java.util.Deque<Step> plan = new java.util.ArrayDeque<>();
    private String doing = "idle";
    private boolean aimLocked;
    private int totemAgain;
    private boolean moveLocked;
    private int tick;

    private class_243 defendAt;

    private class_1297 defendEntity;

    private int defendUntil;
    private String defendHow = "";

    private net.minecraft.class_2338 defendWall;
    private boolean defendPlaced;
    private int defendStart;

    static int pingTicks = 2;
    static int pingMs = 0;
    int upTicks;
    int downTicks;

    private class_2338 waveCell;
    private int waveUseAt;

    static boolean perfect = false;

    private int stepTurn;

    // Reacts to an incoming blast: wave TNT first, then shield, a blocking wall or stepping away.
    private void tickDefend() {
        if (tick < defendStart) return;
        if (defendHow.equals("wave")) {
            hands.move("");
            hands.hold(p, class_1802.field_8626);
            hands.lookAt(centerOf(waveCell));
            if (!defendPlaced && tick >= waveUseAt) {
                hands.use();
                defendPlaced = true;
                Tracker.LOG.info("[cbot] {} defend: wave bounce TNT at {}", hands.name, waveCell.method_10084().method_23854());
            }
            if (defendPlaced) {
                // Ticks left before the blast decide the follow-up; rt is the round trip in ticks,
                // from measured up/down ticks when a ping in ms is set, else the fixed pingTicks.
                int left = defendUntil - tick;
                int rt = pingMs > 0 ? upTicks + downTicks : pingTicks;
                net.minecraft.class_2338 wall = null;
                if (defendEntity != null) {
                    class_243 d = defendEntity.method_73189().method_1020(p.method_73189());
                    double flat = Math.max(1e-6, Math.hypot(d.field_1352, d.field_1350));
                    // An axis counts only when it carries over 0.38 of the flat distance, so a
                    // mostly diagonal threat gives a diagonal wall cell and a near-straight one
                    // gives a single axis.
                    int wx = Math.abs(d.field_1352) / flat > 0.38 ? (int) Math.signum(d.field_1352) : 0;
                    int wz = Math.abs(d.field_1350) / flat > 0.38 ? (int) Math.signum(d.field_1350) : 0;
                    net.minecraft.class_2338 spot = findGroundNear(p.method_51469(), class_243.method_24955(p.method_24515().method_10069(wx, 0, wz)));
                    // The wall block goes above the ground spot, so that cell must be empty,
                    // overlap neither this player nor the threat, and must not be the wave TNT
                    // cell.
                    if ((wx != 0 || wz != 0) && spot != null && p.method_51469().method_8320(spot.method_10084()).method_26215()
                            && !new class_238(spot.method_10084()).method_994(p.method_5829())
                            && !new class_238(spot.method_10084()).method_994(defendEntity.method_5829())
                            && !spot.equals(waveCell)) wall = spot;
                }
                // Shield needs the most lead (6 ticks plus round trip), a wall 2 plus round trip;
                // with less time, or no wall spot or item, only stepping away remains.
                if (left >= 6 + rt && shieldReady()) {
                    defendHow = "shield";
                } else if (left >= 2 + rt && wall != null && Hands.has(p, class_1802.field_20412)) {
                    defendHow = "wall";
                    defendWall = wall;
                    // Reset so the wall branch places its own block instead of inheriting the TNT
                    // placement.
                    defendPlaced = false;
                } else {
                    defendHow = "step";
                }
            }
            return;
        }
        switch (defendHow) {
            case "shield" -> {
                if (!shieldReady()) {
                    hands.stopAll();
                    defendHow = "step";
                    Tracker.LOG.info("[cbot] {} defend: shield down/broken, stepping out", hands.name);
                    return;
                }
                hands.move("");
                hands.hold(p, class_1802.field_8255);
                class_243 at = defendEntity != null && defendEntity.method_5805()
                        ? defendEntity.method_73189().method_1031(0, 0.5, 0) : defendAt.method_1031(0, 0.5, 0);
                hands.lookAt(at);
                hands.useHold();
            }
            case "wall" -> {
                hands.move("");
                if (!defendPlaced) {
                    hands.hold(p, class_1802.field_20412);
                    hands.lookAt(centerOf(defendWall));
                    // Use fires only when the crosshair ray within 4.5 blocks really lands on the
                    // chosen block, so a turning view never places elsewhere.
                    if (p.method_5745(4.5, 1.0F, false) instanceof net.minecraft.class_3965 hit
                            && hit.method_17777().equals(defendWall)) {
                        hands.use();
                        defendPlaced = true;
                    }
                }
            }
            default -> {
                class_243 d = p.method_73189().method_1020(defendAt);
                class_243 run = new class_243(d.field_1352, 0, d.field_1350);
                // Standing exactly on the blast point gives no direction; fall back to +X rather
                // than normalising a zero vector.
                if (run.method_1027() < 1e-6) run = new class_243(1, 0, 0);
                else run = run.method_1029();
                // An optional yaw offset sends the escape sideways instead of straight away from
                // the blast.
                if (stepTurn != 0) run = rotateYaw(run, (float) Math.toRadians(stepTurn));
                hands.lookAt(p.method_33571().method_1019(run.method_1021(4)));
                hands.sprint(true);
                moveDirection("forward");
            }
        }
    }

    void regear() {
        Tracker.LOG.info("[cbot] {} regears", hands.name);
        hands.raw("execute as " + hands.name + " run function cpvp:kits/new");
    }

    /**
     * Returns null when no crystal is inside the cube of half-size range; nearest by squared
     * distance.
     */
    private class_1541 findNearestCrystal(class_243 from, double range) {
        java.util.List<class_1541> found = p.method_51469().method_8390(
                class_1541.class,
                new class_238(from.method_1031(-range, -range, -range),
                        from.method_1031(range, range, range)),
                e -> true);
        class_1541 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1541 c : found) {
            double d = c.method_73189().method_1025(from);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private void equipTotem() {
        // Never swaps while a plan runs, and waits 10 ticks after a swap so the hand change can
        // settle before retrying.
        if (!plan.isEmpty() || tick < totemAgain) return;
        if (p.method_6079().method_31574(class_1802.field_8288)) return;
        if (Hands.has(p, class_1802.field_8288)) {
            if (hands.hold(p, class_1802.field_8288)) {
                // move the held totem into the offhand
                hands.swapHands();
                totemAgain = tick + 10;
            }
        }
    }

    private void runPlan() {
        // Steps run in order; a step returning false stays queued and is retried next call.
        while (!plan.isEmpty()) {
            if (!plan.peek().run()) return;
            plan.poll();
        }
        doing = "idle";
        aimLocked = false;
        moveLocked = false;
    }

    private void cancelPlan() {
        plan.clear();
        // Dropping a plan mid-way puts stashed items back so a half-done step leaves no gear out
        // of place.
        restoreStash();
        aimLocked = false;
        moveLocked = false;
        doing = "idle";
    }

    /**
     * Ticks between actions: perfect mode 1, level 2 gives 7, level 1 gives 14, any other level 3.
     */
    private int actionDelay() {
        if (perfect) return 1;
        return switch (level) {
            case 2 -> 7;
            case 1 -> 14;
            default -> 3;
        };
    }
}
