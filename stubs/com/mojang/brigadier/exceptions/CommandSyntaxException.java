// Stand-in for Mojang Brigadier's CommandSyntaxException, for this mod's code only.
package com.mojang.brigadier.exceptions;

/** A typed command that cannot be parsed or run; the message says why. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
