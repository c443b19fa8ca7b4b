// Stand-in for Minecraft's Style (intermediary class_2583), for this mod's code only: the colour of a text.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null);

    /** null when no colour is set. */
    public final class_124 color;

    private class_2583(class_124 color) {
        this.color = color;
    }

    /** withColor */
    public class_2583 method_10977(class_124 color) {
        return new class_2583(color);
    }
}
