// Stand-in for Minecraft's EntityType (intermediary class_1299), for this mod's code only: an entity kind, its id and
// how to make one.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    /** CREEPER */
    public static final class_1299<class_1548> field_6046 = register("creeper", class_1548::new);
    /** TNT */
    public static final class_1299<class_1541> field_6063 = register("tnt", class_1541::new);
    /** PLAYER (players are not made from their type) */
    public static final class_1299<class_1657> field_6097 = register("player", null);

    private final String path;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(String path, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.path = path;
        this.factory = factory;
    }

    private static <T extends class_1297> class_1299<T> register(String path,
            BiFunction<class_1299<T>, class_1937, T> factory) {
        return class_7923.field_41177.register(class_2960.method_60655("minecraft", path),
                new class_1299<>(path, factory));
    }

    /** Loads this class (its types register themselves). */
    static void bootstrap() {
    }

    /** getUntranslatedName */
    public String method_35050() {
        return path;
    }

    /** create: a new entity of this type in the world, not yet added to it; null for a type not made this way */
    public T method_5883(class_1937 world, class_3730 reason) {
        return factory == null ? null : factory.apply(this, world);
    }

    @Override
    public String toString() {
        return path;
    }
}
