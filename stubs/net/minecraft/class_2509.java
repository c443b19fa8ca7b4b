// Stand-in for Minecraft's NbtOps (intermediary class_2509), for this mod's code only: DynamicOps over NBT nodes.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DynamicOps over the three node kinds, building and reading strings, ints and compounds.
 */
public class class_2509 implements DynamicOps<class_2520> {
    /** INSTANCE */
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {
    }

    public class_2520 createString(String value) {
        return new class_2520.NbtString(value);
    }

    public class_2520 createInt(int value) {
        return new class_2520.NbtInt(value);
    }

    public class_2520 createMap(Map<String, class_2520> entries) {
        class_2487 c = new class_2487();
        entries.forEach(c::method_10566);
        return c;
    }

    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2520.NbtString s ? DataResult.success(s.value())
                : DataResult.error("not a string: " + input);
    }

    /**
     * Only int nodes count as numbers here; Minecraft's NbtOps reads every numeric tag.
     */
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2520.NbtInt i ? DataResult.success(i.value())
                : DataResult.error("not a number: " + input);
    }

    public DataResult<Map<String, class_2520>> getMapValues(class_2520 input) {
        if (!(input instanceof class_2487 c)) return DataResult.error("not a compound: " + input);
        Map<String, class_2520> m = new LinkedHashMap<>();
        for (String key : c.method_10541()) m.put(key, c.method_10580(key));
        return DataResult.success(m);
    }
}
