// Stand-in for Minecraft's GameMode (intermediary class_1934), for this mod's code only.
package net.minecraft;

/**
 * No constants here, unlike Minecraft's GameMode, which has survival, creative, adventure and
 * spectator.
 */
public enum class_1934 {
}
