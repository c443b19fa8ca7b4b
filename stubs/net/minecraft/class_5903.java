// Stand-in for Minecraft's SubtitleS2CPacket (intermediary class_5903), for this mod's code only.
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596 {
}
