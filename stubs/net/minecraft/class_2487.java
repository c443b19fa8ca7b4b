// Stand-in for Minecraft's NbtCompound (intermediary class_2487), for this mod's code only: a map of named NBT nodes.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    /**
     * Insertion-ordered; Minecraft's compound map has no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** getKeys */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** put; returns the node it replaced, or null */
    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    /** get; null when absent */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
