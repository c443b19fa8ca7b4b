// Stand-in for Minecraft's EquipmentSlot (intermediary class_1304), for this mod's code only: the armor slots.
package net.minecraft;

public enum class_1304 {
    /** FEET */
    field_6166,
    /** LEGS */
    field_6172,
    /** CHEST */
    field_6174,
    /** HEAD */
    field_6169
}
