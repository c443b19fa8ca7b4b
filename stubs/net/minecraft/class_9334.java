// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334), for this mod's code only.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_9334 {
    /** Every component type by id, for reading saved stacks (stand-in's own). */
    public static final Map<class_2960, class_9331<?>> TYPES = new LinkedHashMap<>();

    /** POTION_CONTENTS */
    public static final class_9331<class_1844> field_49651 = register("potion_contents", class_1844.CODEC);
    /** MAX_STACK_SIZE */
    public static final class_9331<Integer> field_50071 = register("max_stack_size", Codec.INT);
    /** DAMAGE: wear of a damageable stack (stand-in's own name) */
    public static final class_9331<Integer> DAMAGE = register("damage", Codec.INT);

    private class_9334() {
    }

    private static <T> class_9331<T> register(String path, Codec<T> codec) {
        class_9331<T> type = new class_9331<>(class_2960.method_60655("minecraft", path), codec);
        TYPES.put(type.id, type);
        return type;
    }
}
