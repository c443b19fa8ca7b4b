// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157), for this mod's code only: passed to command
// registration, unused by the mod.
package net.minecraft;

public class class_7157 {
}
