// Stand-in for Minecraft's TntEntity (primed TNT, intermediary class_1541), for this mod's code only.
package net.minecraft;

public class class_1541 extends class_1297 {
    int fuse = 80;
    class_1309 igniter;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world, "Primed TNT", 0.98f, 0.98f, 0.15f);
    }

    public class_1541(class_1937 world, double x, double y, double z, class_1309 igniter) {
        this(class_1299.field_6063, world);
        method_5814(x, y, z);
        this.igniter = igniter;
    }

    public void method_6967(int fuse) { this.fuse = fuse; } // setFuse

    public int method_6969() { return fuse; } // getFuse

    // explode: the server runtime adds the blast.
    private void method_6971() {
    }
}
