// Stand-in for Minecraft's AreaEffectCloudEntity (intermediary class_1295), for this mod's code only.
package net.minecraft;

public class class_1295 extends class_1297 {
    float radius = 3.0f;

    public class_1295(class_1299<? extends class_1295> type, class_1937 world) { super(type, world, "Area Effect Cloud", 6.0f, 0.5f, 0f); }

    public float method_5599() { return radius; } // getRadius
}
