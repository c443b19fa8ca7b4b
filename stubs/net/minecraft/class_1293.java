// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293), for this mod's code only: an effect and the
// ticks it has left.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;

    /**
     * duration is ignored here.
     */
    public class_1293(class_6880<class_1291> type, int duration) {
        this.type = type;
    }

    /** getEffectType */
    public class_6880<class_1291> method_5579() {
        return type;
    }
}
