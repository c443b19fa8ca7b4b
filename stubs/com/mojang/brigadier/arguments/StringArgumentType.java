// Stand-in for Mojang Brigadier's StringArgumentType, for this mod's code only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** word(): up to the next space; greedyString(): the rest of the line. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String text;
        if (greedy) {
            text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            // Any characters up to a space count, such as @ or :; Brigadier's word() stops at the
            // first one outside letters, digits and _-.+.
            text = reader.readUnquotedString();
        }
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected a string");
        }
        return text;
    }
}
