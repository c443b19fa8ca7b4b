// Stand-in for Minecraft's TagKey (intermediary class_6862), for this mod's code only: a named set of values.
package net.minecraft;

import java.util.Set;

public final class class_6862<T> {
    public final class_2960 id;
    public final Set<T> values;

    public class_6862(class_2960 id, Set<T> values) {
        this.id = id;
        this.values = values;
    }
}
