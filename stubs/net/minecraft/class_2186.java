// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186), for this mod's code only: a player selector,
// a player name or @a (all players), @s (the source's player), @p (the player nearest the source), @r (a random one).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class class_2186 implements ArgumentType<String> {
    private class_2186() {
    }

    /** players */
    public static class_2186 method_9308() {
        return new class_2186();
    }

    public String parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a player name or selector");
        if (word.startsWith("@") && !List.of("@a", "@s", "@p", "@r").contains(word))
            throw new CommandSyntaxException("Unknown selector '" + word + "'");
        return word;
    }

    /** getPlayers: the players the selector names; at least one */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> ctx, String name)
            throws CommandSyntaxException {
        String sel = ctx.getArgument(name, String.class);
        class_2168 src = ctx.getSource();
        List<class_3222> all = src.method_9211().method_3760().method_14571();
        List<class_3222> out = new ArrayList<>();
        switch (sel) {
            case "@a" -> out.addAll(all);
            case "@s" -> out.add(src.method_9207());
            case "@p" -> all.stream().min(Comparator.comparingDouble(
                    p -> p.method_73189().method_1025(src.method_9222()))).ifPresent(out::add);
            case "@r" -> {
                if (!all.isEmpty()) out.add(all.get(src.method_9225().field_9229.method_43048(all.size())));
            }
            default -> {
                class_3222 p = src.method_9211().method_3760().method_14566(sel);
                if (p != null) out.add(p);
            }
        }
        if (out.isEmpty()) throw new CommandSyntaxException("No player was found");
        return out;
    }
}
