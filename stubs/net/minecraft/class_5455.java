// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455), for this mod's code only.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_5455 {
    /** getOps: registry-aware ops over the given ops */
    public <V> class_6903<V> method_57093(DynamicOps<V> ops) {
        return new class_6903<>(ops);
    }
}
