// Stand-in for Minecraft's Stats (intermediary class_3468), for this mod's code only.
package net.minecraft;

public final class class_3468 {
    /** USED: items used */
    public static final class_3448<class_1792> field_15372 = new class_3448<>();
    /** CUSTOM: stats keyed by id */
    public static final class_3448<class_2960> field_15419 = new class_3448<>();
    /** DEATHS: a CUSTOM stat id */
    public static final class_2960 field_15421 = class_2960.method_60655("minecraft", "deaths");

    private class_3468() {
    }
}
