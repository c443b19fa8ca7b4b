// Stand-in for Minecraft's ItemCooldownManager (intermediary class_1796), for this mod's code only.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    final Map<class_1792, Integer> ticksLeft = new HashMap<>();

    // isCoolingDown
    public boolean method_7904(class_1799 stack) { return ticksLeft.getOrDefault(stack.method_7909(), 0) > 0; }
}
