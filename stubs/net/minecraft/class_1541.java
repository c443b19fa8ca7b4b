// Stand-in for Minecraft's TntEntity (primed TNT, intermediary class_1541), for this mod's code only.
package net.minecraft;

public class class_1541 extends class_1297 {
    int fuse = 80;
    class_1309 igniter;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world, "Primed TNT", 0.98f, 0.98f, 0.15f);
        gravity = 0.04;
    }

    // tick: the TNT moves, its fuse counts down, and at 0 it explodes.
    @Override
    public void method_5773() {
        super.method_5773();
        if (--fuse <= 0) method_6971();
    }

    public class_1541(class_1937 world, double x, double y, double z, class_1309 igniter) {
        this(class_1299.field_6063, world);
        // Starts still; Minecraft gives primed TNT a small random hop.
        method_5814(x, y, z);
        this.igniter = igniter;
    }

    public void method_6967(int fuse) { this.fuse = fuse; } // setFuse

    public int method_6969() { return fuse; } // getFuse

    // explode: a blast of power 4 at the TNT, which removes it.
    private void method_6971() {
        if (world instanceof class_3218 server) new class_9892(server, this, pos, 4.0f).method_61737();
        else method_31472();
    }
}
