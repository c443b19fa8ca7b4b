// Stand-in for Mojang Brigadier's ArgumentType, for this mod's code only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument's value from the reader, which stands at its first character. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
