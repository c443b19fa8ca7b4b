// Stand-in for Minecraft's Screen (intermediary class_437), for this mod's code only: an open client screen.
package net.minecraft;

public class class_437 {
}
