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

    /** explode: returns how many entities it hit; the blast itself is added by the server runtime */
    public int method_61737() {
        return 0;
    }
}
