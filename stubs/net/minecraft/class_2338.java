// Stand-in for Minecraft's BlockPos (intermediary class_2338), for this mod's code only.
package net.minecraft;

/**
 * Integer block coordinates with just the offsets, flooring and mutable setter the mod's code
 * calls.
 */
public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0); // ORIGIN

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); } // add

    public class_2338 method_10074() { return method_10087(1); } // down

    public class_2338 method_10084() { return method_10086(1); } // up

    public class_2338 method_10086(int n) { return new class_2338(x, y + n, z); } // up(n)

    public class_2338 method_10087(int n) { return new class_2338(x, y - n, z); } // down(n)

    // ofFloored
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    public static class_2338 method_49638(class_2374 p) { return method_49637(p.method_10216(), p.method_10214(), p.method_10215()); }

    // BlockPos.Mutable
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        public class_2339 method_10103(int x, int y, int z) { // set
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
