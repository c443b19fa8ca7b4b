// Stand-in for Minecraft's SimpleParticleType (intermediary class_2400), for this mod's code only.
package net.minecraft;

public record class_2400(class_2960 id) implements class_2394 {
}
