// Stand-in for Minecraft's ParticleTypes (intermediary class_2398), for this mod's code only.
package net.minecraft;

public final class class_2398 {
    /** END_ROD */
    public static final class_2400 field_11207 = new class_2400(class_2960.method_60655("minecraft", "end_rod"));

    private class_2398() {
    }
}
