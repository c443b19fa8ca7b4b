// Stand-in for Minecraft's Block (intermediary class_2248), for this mod's code only: a block kind with one state.
package net.minecraft;

public class class_2248 {
    private final String path;
    /** A full solid cube (false: nothing to collide with or stand on). */
    public final boolean solid;
    private final class_2680 defaultState;

    public class_2248(String path, boolean solid) {
        this.path = path;
        this.solid = solid;
        this.defaultState = new class_2680(this);
    }

    /** getTranslationKey */
    public String method_63499() {
        return "block.minecraft." + path;
    }

    /** getName: the English name made from the id, e.g. "Smooth Stone" */
    public class_5250 method_9518() {
        // Literal text from the id; Minecraft gives translatable text of the key.
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_"))
            sb.append(sb.length() == 0 ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return class_2561.method_43470(sb.toString());
    }

    /** getDefaultState */
    public class_2680 method_9564() {
        return defaultState;
    }

    /** onPlaced: a mixin target (TntAutoIgniteMixin); blocks do nothing more when placed. */
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
    }

    @Override
    public String toString() {
        return path;
    }
}
