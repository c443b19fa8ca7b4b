// Stand-in for Minecraft's Potions (intermediary class_1847), for this mod's code only.
package net.minecraft;

public final class class_1847 {
    /** WIND_CHARGED */
    public static final class_6880<class_1842> field_50153 = register("wind_charged");

    static {
        // No field of the mod names these; the data pack's kit gives tipped arrows of them by id.
        register("slowness");
        register("harming");
    }

    private class_1847() {
    }

    private static class_6880<class_1842> register(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_7923.POTION.register(id, new class_1842());
        return class_7923.POTION.getEntry(id);
    }

    /** Loads this class (its potions register themselves). */
    static void bootstrap() {
    }
}
