// Stand-in for Minecraft's ParticleEffect (intermediary class_2394), for this mod's code only.
package net.minecraft;

public interface class_2394 {
}
