// Stand-in for Minecraft's Item (intermediary class_1792), for this mod's code only: an item kind and its stack limits.
package net.minecraft;

public class class_1792 {
    public final int maxCount;
    /** 0 when the item does not wear. */
    public final int maxDamage;

    public class_1792(int maxCount, int maxDamage) {
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.method_12832();
    }
}
