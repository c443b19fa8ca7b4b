// Stand-in for Minecraft's ExplosionImpl (intermediary class_9892), for this mod's code only: one explosion, its world,
// centre, source entity and power. ExplosionTraceMixin targets it.
package net.minecraft;

public class class_9892 {
    /** world */
    public final class_3218 field_52622;
    /** pos */
    public final class_243 field_52623;
    /** entity: the source, or null */
    public final class_1297 field_52624;
    /** power */
    public final float field_52625;

    public class_9892(class_3218 world, class_1297 entity, class_243 pos, float power) {
        this.field_52622 = world;
        this.field_52623 = pos;
        this.field_52624 = entity;
        this.field_52625 = power;
    }

    /**
     * explode: every entity within twice the power of the centre is pushed away from it (addVelocity) and living ones
     * are damaged, both by an amount that falls off with distance; then the source is removed. Returns how many
     * entities it hit.
     */
    public int method_61737() {
        double radius = field_52625 * 2;
        int hit = 0;
        for (class_1297 e : new java.util.ArrayList<>(field_52622.entities)) {
            double distance = e.pos.method_1022(field_52623);
            if (e == field_52624 || e.removalReason != null || distance > radius) continue;
            double strength = 1 - distance / radius;
            if (e instanceof class_1309 living) {
                class_1297 attacker = field_52624 instanceof class_1541 tnt ? tnt.igniter : field_52624;
                living.damage(new class_1282("explosion", field_52624, attacker), (float) (strength * 4 * field_52625));
            }
            e.method_60491(e.pos.method_1020(field_52623).method_1029().method_1021(strength));
            hit++;
        }
        field_52622.server.print(String.format(java.util.Locale.ROOT, "[server] explosion at (%.2f, %.2f, %.2f), power %.1f, hit %d",
                field_52623.field_1352, field_52623.field_1351, field_52623.field_1350, field_52625, hit));
        if (field_52624 != null) field_52624.method_31472();
        return hit;
    }
}
