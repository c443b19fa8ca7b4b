// Stand-in for Minecraft's Blocks (intermediary class_2246), for this mod's code only: the blocks the mod names, and
// stone for the stand-in world's ground.
package net.minecraft;

public final class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = register("air", false);
    /** STONE (the stand-in world's ground) */
    public static final class_2248 field_10340 = register("stone", true);
    public static final class_2248 field_10375 = register("tnt", true);
    public static final class_2248 field_10499 = register("barrier", true);
    public static final class_2248 field_9987 = register("bedrock", true);
    public static final class_2248 field_10445 = register("cobblestone", true);
    public static final class_2248 field_10102 = register("sand", true);
    public static final class_2248 field_9979 = register("sandstone", true);
    public static final class_2248 field_22108 = register("netherite_block", true);
    public static final class_2248 field_10360 = register("smooth_stone", true);

    static {
        // No field of the mod names it; a player places the cobweb item the fight kit gives, looked up by id.
        register("cobweb", false);
    }

    private class_2246() {
    }

    /**
     * Only these blocks register here; Minecraft's Blocks registers every vanilla block.
     */
    private static class_2248 register(String path, boolean solid) {
        return class_7923.BLOCK.register(class_2960.method_60655("minecraft", path), new class_2248(path, solid));
    }

    /** Loads this class (its blocks register themselves). */
    static void bootstrap() {
    }
}
