// Stand-in for Minecraft's PersistentProjectileEntity (arrow base, intermediary class_1665), for this mod's code only.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    protected class_1665(class_1299<?> type, class_1937 world, String name) { super(type, world, name, 0.5f); }
}
