// Stand-in for Minecraft's Vec3i (intermediary class_2382), for this mod's code only.
package net.minecraft;

public class class_2382 {
    int x, y, z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; } // getX

    public int method_10264() { return y; } // getY

    public int method_10260() { return z; } // getZ

    // getSquaredDistance
    public double method_10262(class_2382 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // toShortString
    public String method_23854() { return x + ", " + y + ", " + z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    /**
     * Prints "[x, y, z]", unlike Minecraft, where a BlockPos prints as "BlockPos{x=…, y=…, z=…}".
     */
    @Override
    public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
