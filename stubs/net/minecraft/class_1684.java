// Stand-in for Minecraft's EnderPearlEntity (intermediary class_1684), for this mod's code only.
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684(class_1299<? extends class_1684> type, class_1937 world) { super(type, world, "Thrown Ender Pearl", 0.25f); }
}
