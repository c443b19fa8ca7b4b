// Stand-in for Minecraft's SoundEvents (intermediary class_3417), for this mod's code only.
package net.minecraft;

public final class class_3417 {
    /** BLOCK_NOTE_BLOCK_PLING */
    public static final class_6880.class_6883<class_3414> field_14622 = register("block.note_block.pling");

    private class_3417() {
    }

    private static class_6880.class_6883<class_3414> register(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        // Not added to a registry here, unlike Minecraft's sound events.
        return new class_6880.class_6883<>(id, new class_3414(id));
    }
}
