// Stand-in for Minecraft's ProjectileEntity (intermediary class_1676), for this mod's code only.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    class_1297 owner;

    protected class_1676(class_1299<?> type, class_1937 world, String name, float size) {
        super(type, world, name, size, size, 0.13f);
    }

    public class_1297 method_24921() { return owner; } // getOwner
}
