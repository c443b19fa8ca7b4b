// Stand-in for Minecraft's ComponentType (intermediary class_9331), for this mod's code only: a kind of item-stack
// component, with its id and the codec that saves its value.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9331<T> {
    public final class_2960 id;
    public final Codec<T> codec;

    public class_9331(class_2960 id, Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
