// Stand-in for Minecraft's PotionContentsComponent (intermediary class_1844), for this mod's code only.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

public record class_1844(class_6880<class_1842> potion) {
    /** Saves as {potion: "<id>"}. */
    public static final Codec<class_1844> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1844 input) {
            if (!(input.potion() instanceof class_6880.class_6883<class_1842> ref))
                return DataResult.error("unregistered potion " + input.potion());
            return DataResult.success(ops.createMap(Map.of("potion", ops.createString(ref.id().toString()))));
        }

        public <T> DataResult<class_1844> parse(DynamicOps<T> ops, T input) {
            var map = ops.getMapValues(input).result();
            // A map without a potion fails here, while Minecraft's codec treats the potion as
            // optional, next to colour and custom effects.
            if (map.isEmpty() || !map.get().containsKey("potion")) return DataResult.error("no potion in " + input);
            var id = ops.getStringValue(map.get().get("potion")).result();
            var entry = id.map(s -> class_7923.POTION.getEntry(class_2960.parse(s))).orElse(null);
            return entry == null ? DataResult.error("unknown potion " + id.orElse("?"))
                    : DataResult.success(new class_1844(entry));
        }
    };
}
