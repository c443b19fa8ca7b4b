// Stand-in for Minecraft's Items (intermediary class_1802), for this mod's code only: the items the mod names.
package net.minecraft;

public final class class_1802 {
    /** AIR: the item of an empty stack (stand-in's own use) */
    public static final class_1792 field_8162 = register("air", 64, 0);
    public static final class_1792 field_8626 = register("tnt", 64, 0);
    public static final class_1792 field_20412 = register("cobblestone", 64, 0);
    public static final class_1792 field_20384 = register("sandstone", 64, 0);
    public static final class_1792 field_8858 = register("sand", 64, 0);
    public static final class_1792 field_8786 = register("cobweb", 64, 0);
    public static final class_1792 field_8503 = register("creeper_spawn_egg", 64, 0);
    public static final class_1792 field_8634 = register("ender_pearl", 16, 0);
    public static final class_1792 field_8288 = register("totem_of_undying", 1, 0);
    public static final class_1792 field_8463 = register("golden_apple", 64, 0);
    public static final class_1792 field_8255 = register("shield", 1, 336);
    public static final class_1792 field_8102 = register("bow", 1, 384);
    public static final class_1792 field_8399 = register("crossbow", 1, 465);
    public static final class_1792 field_8107 = register("arrow", 64, 0);
    public static final class_1792 field_8236 = register("spectral_arrow", 64, 0);
    public static final class_1792 field_8087 = register("tipped_arrow", 64, 0);
    public static final class_1792 field_8436 = register("splash_potion", 1, 0);
    public static final class_1792 field_8528 = register("stone_sword", 1, 131);
    public static final class_1792 field_8705 = register("water_bucket", 1, 0);
    public static final class_1792 field_49098 = register("wind_charge", 64, 0);
    /** FLINT_AND_STEEL (stand-in's own: no field of the mod names it; a player primes TNT with it) */
    public static final class_1792 FLINT_AND_STEEL = register("flint_and_steel", 1, 64);

    static {
        // No field of the mod names these; the data pack's fight kit gives them by id.
        register("diamond_helmet", 1, 363);
        register("diamond_chestplate", 1, 528);
        register("diamond_leggings", 1, 495);
        register("diamond_boots", 1, 429);
    }

    private class_1802() {
    }

    private static class_1792 register(String path, int maxCount, int maxDamage) {
        return class_7923.field_41178.register(class_2960.method_60655("minecraft", path),
                new class_1792(maxCount, maxDamage));
    }

    /** Loads this class (its items register themselves). */
    static void bootstrap() {
    }
}
