// Stand-in for Minecraft's HitResult (intermediary class_239), for this mod's code only.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) { this.pos = pos; }

    public abstract class_240 method_17783(); // getType

    public class_243 method_17784() { return pos; } // getPos

    // HitResult.Type
    public enum class_240 {
        field_1333, // MISS
        /**
         * Minecraft also has ENTITY.
         */
        field_1332 // BLOCK
    }
}
