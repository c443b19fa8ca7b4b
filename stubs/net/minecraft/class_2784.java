// Stand-in for Minecraft's WorldBorder (intermediary class_2784), for this mod's code only.
package net.minecraft;

public class class_2784 {
    double centerX, centerZ;
    double size = 5.9999968E7;

    // contains
    public boolean method_11952(class_2338 pos) {
        double r = size / 2;
        return pos.method_10263() + 1 > centerX - r && pos.method_10263() < centerX + r
            && pos.method_10260() + 1 > centerZ - r && pos.method_10260() < centerZ + r;
    }
}
