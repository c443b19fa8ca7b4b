// Stand-in for Minecraft's ScoreboardObjective (intermediary class_266), for this mod's code only.
package net.minecraft;

public class class_266 {
    public final String name;

    public class_266(String name) {
        this.name = name;
    }
}
