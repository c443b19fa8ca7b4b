// Stand-in for Minecraft's RegistryEntry (intermediary class_6880), for this mod's code only.
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** RegistryEntry.Reference: a value with its id. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2960 id;
        private final T value;

        public class_6883(class_2960 id, T value) {
            this.id = id;
            this.value = value;
        }

        public class_2960 id() {
            return id;
        }

        public T comp_349() {
            return value;
        }

        @Override
        public String toString() {
            // Only the id here; Minecraft's reference prints its key and value.
            return id.toString();
        }
    }
}
