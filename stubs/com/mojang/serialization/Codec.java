// Stand-in for DFU's Codec (com.mojang.serialization), for this mod's code only: encode to / decode from any DynamicOps.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            DataResult<Number> n = ops.getNumberValue(input);
            return n.result().map(v -> DataResult.success(v.intValue()))
                    .orElseGet(() -> DataResult.error(n.error().orElse("not a number")));
        }
    };
}
