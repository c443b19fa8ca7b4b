// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922), for this mod's code only: ids to values and back.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7922<T> implements class_2378<T> {
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    public <V extends T> V register(class_2960 id, V value) {
        byId.put(id, new class_6880.class_6883<>(id, value));
        ids.put(value, id);
        return value;
    }

    /** getId; null when the value is not registered */
    public class_2960 method_10221(T value) {
        // Null here, where Minecraft's defaulted registry gives its default id.
        return ids.get(value);
    }

    /** The value under an id, or null. */
    public T get(class_2960 id) {
        class_6880.class_6883<T> e = byId.get(id);
        return e == null ? null : e.comp_349();
    }

    /** The entry (id and value) under an id, or null. */
    public class_6880.class_6883<T> getEntry(class_2960 id) {
        return byId.get(id);
    }
}
