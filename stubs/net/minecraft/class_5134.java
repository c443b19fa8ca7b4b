// Stand-in for Minecraft's EntityAttributes (intermediary class_5134), for this mod's code only.
package net.minecraft;

public final class class_5134 {
    /** ATTACK_DAMAGE */
    public static final class_6880<class_1320> field_23721 = new class_6880.class_6883<>(
            class_2960.method_60655("minecraft", "attack_damage"), new class_1320());

    private class_5134() {
    }
}
