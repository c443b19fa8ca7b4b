// Stand-in for DFU's DynamicOps (com.mojang.serialization), for this mod's code only: builds and reads a tree of T.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    /** A map node; keys are strings, iteration order is kept. */
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Map<String, T>> getMapValues(T input);
}
