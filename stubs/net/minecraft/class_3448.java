// Stand-in for Minecraft's StatType (intermediary class_3448), for this mod's code only: one stat per value.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3448<T> {
    private final Map<T, class_3445<T>> stats = new HashMap<>();

    /** getOrCreateStat */
    public class_3445<T> method_14956(T value) {
        return stats.computeIfAbsent(value, v -> new class_3445<>());
    }
}
