// Stand-in for Minecraft's Text (intermediary class_2561), for this mod's code only.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
