// Stand-in for Minecraft's SpawnReason (intermediary class_3730), for this mod's code only.
package net.minecraft;

public enum class_3730 {
    /** COMMAND */
    field_16462
}
