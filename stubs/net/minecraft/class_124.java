// Stand-in for Minecraft's Formatting (intermediary class_124), for this mod's code only: the text colours, by name.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_124 {
    private static final Map<String, class_124> BY_NAME = new LinkedHashMap<>();

    /** RED */
    public static final class_124 field_1061 = of("red");
    /** GRAY */
    public static final class_124 field_1080 = of("gray");

    static {
        // Only five names exist here; other colour names give null, unlike Minecraft.
        for (String n : new String[] {"aqua", "yellow", "white"})
            of(n);
    }

    public final String name;

    private class_124(String name) {
        this.name = name;
    }

    private static class_124 of(String name) {
        return BY_NAME.computeIfAbsent(name, class_124::new);
    }

    /** byName; null for an unknown name */
    public static class_124 method_533(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase(java.util.Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
