// Stand-in for Minecraft's ChunkPos (intermediary class_1923), for this mod's code only.
package net.minecraft;

public class class_1923 {
    // toLong
    public static long method_8331(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }
}
