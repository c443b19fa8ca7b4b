// Stand-in for Minecraft's Stat (intermediary class_3445), for this mod's code only: one per stat type and value.
package net.minecraft;

public final class class_3445<T> {
}
