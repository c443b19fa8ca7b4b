// Stand-in for Minecraft's RegistryOps (intermediary class_6903), for this mod's code only: DynamicOps passed through to
// the ops it wraps.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

/**
 * Only forwards to the wrapped ops, whereas Minecraft's RegistryOps also carries registry lookups
 * for encoding and decoding registry entries.
 */
public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    public class_6903(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public T createString(String value) {
        return delegate.createString(value);
    }

    public T createInt(int value) {
        return delegate.createInt(value);
    }

    public T createMap(Map<String, T> entries) {
        return delegate.createMap(entries);
    }

    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    public DataResult<Map<String, T>> getMapValues(T input) {
        return delegate.getMapValues(input);
    }
}
