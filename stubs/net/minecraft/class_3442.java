// Stand-in for Minecraft's ServerStatHandler (intermediary class_3442; its StatHandler base class_3469 merged in), for
// this mod's code only: a player's stat values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3442 {
    private final Map<class_3445<?>, Integer> values = new HashMap<>();

    /** getStat(type, value) */
    public <T> int method_15024(class_3448<T> type, T value) {
        return method_15025(type.method_14956(value));
    }

    /** getStat */
    public int method_15025(class_3445<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    /** Adds to a stat (stand-in's own). */
    public void increaseStat(class_3445<?> stat, int amount) {
        values.merge(stat, amount, Integer::sum);
    }
}
