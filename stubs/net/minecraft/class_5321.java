// Stand-in for Minecraft's RegistryKey (intermediary class_5321), for this mod's code only: a value id within a registry.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    /** of(registry key, id) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.value(), id);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
