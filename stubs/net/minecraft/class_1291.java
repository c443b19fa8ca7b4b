// Stand-in for Minecraft's StatusEffect (intermediary class_1291), for this mod's code only: an effect kind, known by
// its registry entry.
package net.minecraft;

public class class_1291 {
}
