// Stand-in for Minecraft's NbtElement (intermediary class_2520), for this mod's code only: a node of an NBT tree.
package net.minecraft;

public interface class_2520 {
    /** A string node (stand-in's own; in Minecraft a separate class). */
    record NbtString(String value) implements class_2520 {
    }

    /** An int node (stand-in's own; in Minecraft a separate class). */
    record NbtInt(int value) implements class_2520 {
    }
}
