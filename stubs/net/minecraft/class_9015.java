// Stand-in for Minecraft's ScoreHolder (intermediary class_9015), for this mod's code only: whoever a score belongs to.
package net.minecraft;

public interface class_9015 {
    String getNameForScoreboard();

    /** fromName */
    static class_9015 method_55422(String name) {
        return () -> name;
    }
}
