// Stand-in for Minecraft's Registry (intermediary class_2378), for this mod's code only: used as a type argument.
package net.minecraft;

public interface class_2378<T> {
}
