// Stand-in for Minecraft's ReadableScoreboardScore (intermediary class_9013), for this mod's code only.
package net.minecraft;

public interface class_9013 {
    /** getScore */
    int method_55397();
}
