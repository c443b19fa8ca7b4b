// Stand-in for Minecraft's Potion (intermediary class_1842), for this mod's code only: a potion kind, known by its
// registry id.
package net.minecraft;

public class class_1842 {
}
