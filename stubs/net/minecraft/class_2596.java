// Stand-in for Minecraft's Packet (intermediary class_2596), for this mod's code only: something sent to a client.
package net.minecraft;

public interface class_2596 {
}
