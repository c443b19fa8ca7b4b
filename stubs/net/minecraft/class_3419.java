// Stand-in for Minecraft's SoundCategory (intermediary class_3419), for this mod's code only.
package net.minecraft;

public enum class_3419 {
    /** PLAYERS */
    field_15248
}
