// Stand-in for Minecraft's TagKey (intermediary class_6862), for this mod's code only: a set of values.
package net.minecraft;

import java.util.Set;

public final class class_6862<T> {
    /**
     * Holds its values here; Minecraft's TagKey holds only a registry and id, with members
     * resolved from the registry.
     */
    public final Set<T> values;

    public class_6862(Set<T> values) {
        this.values = values;
    }
}
