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

    /** Blocks a blast does not break. */
    private static final java.util.Set<class_2248> BLAST_PROOF = java.util.Set.of(class_2246.field_9987, class_2246.field_10499, class_2246.field_22108);

    /**
     * explode: every entity within twice the power of the centre is damaged if living, then pushed away from it
     * (addVelocity) unless the blast killed it, both by an amount that falls off with distance; every block within the
     * power of the centre becomes air, except blast-proof ones; then the source is removed. Returns how many entities
     * it hit.
     */
    public int method_61737() {
        // Unlike Minecraft, which scales damage by exposure and breaks blocks along random rays
        // against blast resistance, this uses distance alone and a sphere.
        double radius = field_52625 * 2;
        int hit = 0;
        for (class_1297 e : new java.util.ArrayList<>(field_52622.entities)) {
            double distance = e.pos.method_1022(field_52623);
            if (e == field_52624 || e.removalReason != null || distance > radius) continue;
            double strength = 1 - distance / radius;
            class_243 push = e.pos.method_1020(field_52623).method_1029().method_1021(strength);
            boolean died = false;
            if (e instanceof class_1309 living) {
                class_1297 attacker = field_52624 instanceof class_1541 tnt ? tnt.igniter : field_52624;
                int deaths = living.deaths;
                living.damage(new class_1282("explosion", field_52624, attacker), (float) (strength * 4 * field_52625));
                died = living.deaths > deaths;
            }
            if (!died) e.method_60491(push);
            hit++;
        }
        int broken = 0, reach = (int) Math.ceil(field_52625);
        class_2338 centre = class_2338.method_49638(field_52623);
        for (int x = -reach; x <= reach; x++)
            for (int y = -reach; y <= reach; y++)
                for (int z = -reach; z <= reach; z++) {
                    class_2338 pos = centre.method_10069(x, y, z);
                    class_2680 state = field_52622.method_8320(pos);
                    if (field_52623.method_1028(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= field_52625 * field_52625
                            && !state.method_26215() && !BLAST_PROOF.contains(state.method_26204())) {
                        field_52622.method_8501(pos, class_2246.field_10124.method_9564());
                        broken++;
                    }
                }
        field_52622.server.print(String.format(java.util.Locale.ROOT, "[server] explosion at (%.2f, %.2f, %.2f), power %.1f, hit %d, broke %d blocks",
                field_52623.field_1352, field_52623.field_1351, field_52623.field_1350, field_52625, hit, broken));
        // Minecraft's explosion leaves its source in place; here it removes it.
        if (field_52624 != null) field_52624.method_31472();
        return hit;
    }
}
