// Stand-in for Minecraft's ItemTags (intermediary class_3489), for this mod's code only.
package net.minecraft;

import java.util.Set;

public final class class_3489 {
    /** SWORDS (of the items this stand-in knows) */
    public static final class_6862<class_1792> field_42611 = new class_6862<>(Set.of(class_1802.field_8528));

    private class_3489() {
    }
}
