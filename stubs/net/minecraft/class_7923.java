// Stand-in for Minecraft's Registries (intermediary class_7923), for this mod's code only.
package net.minecraft;

public final class class_7923 {
    /** ENTITY_TYPE */
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>();
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_7922<>();
    /** BLOCK and POTION: the stand-in's own, for lookups by id. */
    public static final class_7922<class_2248> BLOCK = new class_7922<>();
    public static final class_7922<class_1842> POTION = new class_7922<>();

    static {
        // The holders register into the registries above as they load; load them now so a lookup by id finds them.
        class_1802.bootstrap();
        class_2246.bootstrap();
        class_1299.bootstrap();
        class_1847.bootstrap();
    }

    private class_7923() {
    }
}
