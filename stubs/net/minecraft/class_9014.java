// Stand-in for Minecraft's ScoreAccess (intermediary class_9014), for this mod's code only.
package net.minecraft;

public interface class_9014 {
    /** setScore */
    void method_55410(int score);
}
