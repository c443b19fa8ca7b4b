// Stand-in for Minecraft's Hand (intermediary class_1268), for this mod's code only.
package net.minecraft;

/**
 * No OFF_HAND here.
 */
public enum class_1268 {
    /** MAIN_HAND */
    field_5808
}
