// Stand-in for Mojang Brigadier's Message, for this mod's code only.
package com.mojang.brigadier;

/** A piece of text a command can show; Minecraft's Text (class_2561) extends it. */
public interface Message {
    String getString();
}
