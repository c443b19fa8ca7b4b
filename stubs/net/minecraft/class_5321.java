// Stand-in for Minecraft's RegistryKey (intermediary class_5321), for this mod's code only: a value id within a registry.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    /** The keys made so far: a key is one shared instance per (registry, id), so keys compare with ==. */
    private static final java.util.Map<class_5321<?>, class_5321<?>> KEYS = new java.util.concurrent.ConcurrentHashMap<>();

    /** of(registry key, id) */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        class_5321<T> key = new class_5321<>(registry.value(), id);
        return (class_5321<T>) KEYS.computeIfAbsent(key, k -> k);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
