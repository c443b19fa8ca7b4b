// Stand-in for Minecraft's ScoreboardObjective (intermediary class_266), for this mod's code only.
package net.minecraft;

public class class_266 {
}
