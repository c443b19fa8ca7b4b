// Stand-in for Minecraft's CreeperIgniteGoal (intermediary class_1389), for this mod's code only.
package net.minecraft;

public class class_1389 {
    private final class_1548 field_6608; // creeper

    public class_1389(class_1548 creeper) { this.field_6608 = creeper; }

    // canStart: a player is within 3 blocks.
    public boolean method_6264() {
        // Any nearby player starts it; Minecraft checks only the target or a burning fuse.
        for (class_1657 p : field_6608.world.method_8390(class_1657.class, field_6608.method_5829().method_1014(3),
                p -> p.method_5805() && !p.method_7325()))
            if (field_6608.method_5858(p) < 9.0) return true;
        return false;
    }
}
