// Stand-in for Minecraft's ServerTickManager (intermediary class_8915), for this mod's code only.
package net.minecraft;

public class class_8915 {
    /** Ticks per second. */
    public float tickRate = 20f;

    /** getTickRate */
    public float method_54748() {
        return tickRate;
    }
}
