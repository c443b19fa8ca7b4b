// Stand-in for Minecraft's CreeperEntity (intermediary class_1548), for this mod's code only.
package net.minecraft;

public class class_1548 extends class_1309 {
    int field_7227; // currentFuseTime
    int field_7228 = 30; // fuseTime
    int fuseSpeed = -1; // +1 while the fuse burns, -1 while it goes back
    boolean ignited, aiDisabled;
    final class_1389 igniteGoal = new class_1389(this);

    public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
        super(type, world, "Creeper", 0.6f, 1.7f, 1.445f, 20f);
    }

    // tick: while the ignite goal runs the creeper does not walk, otherwise it walks toward the nearest player.
    // An ignited or started creeper's fuse counts up; at the fuse time it explodes.
    @Override
    public void method_5773() {
        if (method_5805() && !aiDisabled) {
            boolean started = igniteGoal.method_6264();
            class_1657 target = nearestPlayer();
            if (!started && target != null) {
                class_243 to = target.pos.method_1020(pos);
                class_243 step = new class_243(to.field_1352, 0, to.field_1350).method_1029().method_1021(0.1);
                velocity = new class_243(step.field_1352, velocity.field_1351, step.field_1350);
                yaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
            }
            fuseSpeed = ignited || started ? 1 : -1;
            field_7227 = Math.max(0, field_7227 + fuseSpeed);
            if (field_7227 >= field_7228) {
                field_7227 = field_7228;
                method_7006();
                return;
            }
        }
        super.method_5773();
    }

    // The nearest living, non-spectator player in this world, or null.
    class_1657 nearestPlayer() {
        class_1657 best = null;
        for (class_1297 e : world.entities)
            if (e instanceof class_1657 p && p.method_5805() && !p.method_7325() && (best == null || method_5858(p) < method_5858(best)))
                best = p;
        return best;
    }

    // The fuse as "burnt/fuse time" (stand-in's own, for the console).
    public String fuseText() { return field_7227 + "/" + field_7228; }

    /**
     * Does nothing here; Minecraft marks the mob so it never despawns.
     */
    public void method_5971() { } // setPersistent

    public boolean method_5987() { return aiDisabled; } // isAiDisabled

    public boolean method_7000() { return ignited; } // isIgnited

    public void method_7004() { ignited = true; } // ignite

    // explode: a blast of power 3 at the creeper, which removes it.
    private void method_7006() {
        // Power is always 3; Minecraft doubles it for a charged creeper.
        if (world instanceof class_3218 server) new class_9892(server, this, pos, 3.0f).method_61737();
        else method_31472();
    }
}
