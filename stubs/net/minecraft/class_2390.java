// Stand-in for Minecraft's DustParticleEffect (intermediary class_2390), for this mod's code only: an RGB colour and size.
package net.minecraft;

public record class_2390(int color, float scale) implements class_2394 {
}
