// Stand-in for Minecraft's StatusEffects (intermediary class_1294), for this mod's code only.
package net.minecraft;

public final class class_1294 {
    /** SLOWNESS */
    public static final class_6880<class_1291> field_5909 = register("slowness");
    /** WIND_CHARGED */
    public static final class_6880<class_1291> field_50118 = register("wind_charged");

    private class_1294() {
    }

    private static class_6880<class_1291> register(String path) {
        return new class_6880.class_6883<>(class_2960.method_60655("minecraft", path), new class_1291());
    }
}
