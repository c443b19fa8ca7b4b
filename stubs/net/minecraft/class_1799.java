// Stand-in for Minecraft's ItemStack (intermediary class_1799), for this mod's code only: an item, a count and the
// components set on the stack.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    /** CODEC: saves {id, count, components: {component id: value}}. */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        // An empty stack is written as air with count 0 here, while Minecraft's codec refuses to
        // encode an empty stack.
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            Map<String, T> out = new LinkedHashMap<>();
            out.put("id", ops.createString(class_7923.field_41178.method_10221(stack.item).toString()));
            out.put("count", ops.createInt(stack.count));
            if (!stack.components.isEmpty()) {
                Map<String, T> comps = new LinkedHashMap<>();
                for (var e : stack.components.entrySet()) {
                    DataResult<T> r = encode(ops, e.getKey(), e.getValue());
                    if (r.error().isPresent()) return r;
                    comps.put(e.getKey().id.toString(), r.getOrThrow());
                }
                out.put("components", ops.createMap(comps));
            }
            return DataResult.success(ops.createMap(out));
        }

        @SuppressWarnings("unchecked")
        private <T, V> DataResult<T> encode(DynamicOps<T> ops, class_9331<V> type, Object value) {
            return type.codec.encodeStart(ops, (V) value);
        }

        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            var map = ops.getMapValues(input).result().orElse(null);
            if (map == null || !map.containsKey("id")) return DataResult.error("not an item stack: " + input);
            String id = ops.getStringValue(map.get("id")).result().orElse("");
            class_1792 item = class_7923.field_41178.get(class_2960.parse(id));
            if (item == null) return DataResult.error("unknown item " + id);
            // Any count is accepted, including 0 or a negative one, unlike Minecraft, whose codec
            // allows only 1 to 99.
            int count = map.containsKey("count")
                    ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
            class_1799 stack = new class_1799(item, count);
            if (map.containsKey("components")) {
                var comps = ops.getMapValues(map.get("components")).result().orElse(Map.of());
                for (var e : comps.entrySet()) {
                    class_9331<?> type = class_9334.TYPES.get(class_2960.parse(e.getKey()));
                    if (type == null) return DataResult.error("unknown component " + e.getKey());
                    DataResult<?> v = type.codec.parse(ops, e.getValue());
                    if (v.error().isPresent()) return DataResult.error(v.error().get());
                    stack.components.put(type, v.getOrThrow());
                }
            }
            return DataResult.success(stack);
        }
    };

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isIn */
    public boolean method_31573(class_6862<class_1792> tag) {
        return tag.values.contains(method_7909());
    }

    /** isOf */
    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /** set: stores a component value (null removes it); returns the previous value */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** get: the component value, or null when not set */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** getItem; air for an empty stack */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** getMaxCount: the max-stack-size component, else the item's limit */
    public int method_7914() {
        Integer max = method_58694(class_9334.field_50071);
        return max != null ? max : method_7909().maxCount;
    }

    /** getDamage */
    public int method_7919() {
        Integer d = method_58694(class_9334.DAMAGE);
        return d == null ? 0 : d;
    }

    /** decrement */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** getMaxDamage */
    public int method_7936() {
        // Reads only the item's own limit, so a max-damage component set on the stack is ignored;
        // Minecraft reads that component instead.
        return method_7909().maxDamage;
    }

    /** setCount */
    public void method_7939(int count) {
        this.count = count;
    }

    /** getCount; 0 for an empty stack */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    /** isDamageable */
    public boolean method_7963() {
        // A positive maximum is enough here, while Minecraft also requires a damage component and
        // no unbreakable component.
        return method_7936() > 0;
    }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    /** Same item and same components (stand-in's own, for merging stacks). */
    public boolean canStackWith(class_1799 other) {
        return method_7909() == other.method_7909() && components.equals(other.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + components);
    }
}
