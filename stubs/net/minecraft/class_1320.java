// Stand-in for Minecraft's EntityAttribute (intermediary class_1320), for this mod's code only: an attribute kind,
// known by its registry entry.
package net.minecraft;

public class class_1320 {
}
