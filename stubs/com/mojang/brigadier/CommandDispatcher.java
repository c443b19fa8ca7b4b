// Stand-in for Mojang Brigadier's CommandDispatcher, for this mod's code only.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Holds the registered command tree and runs typed lines against it. A line is read word by
 * word from the root: a literal child matching the whole word is taken first, otherwise the
 * argument children are tried in the order they were added; the node reached at the end of the
 * line must have a command.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getLiteral(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses the line (no leading slash) and runs the command it reaches for the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            // A lone trailing space is skipped and the command still runs; Brigadier leaves that
            // space unread and reports an error instead.
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected a space after '" + input.substring(0, reader.getCursor()) + "'");
                }
                reader.skip();
                if (!reader.canRead()) {
                    break;
                }
            }
            int start = reader.getCursor();
            String path = input.substring(0, start).trim();
            String word = reader.readUnquotedString();
            reader.setCursor(start);
            CommandNode<S> literal = node.getLiteral(word);
            CommandNode<S> next = null;
            if (literal != null && literal.isLiteral()) {
                reader.setCursor(start + word.length());
                next = literal;
            } else {
                CommandSyntaxException failure = null;
                CommandNode<S> failed = null;
                // The first argument child that parses wins and the rest are not tried; Brigadier
                // parses every candidate and keeps the best result.
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.isLiteral()) {
                        continue;
                    }
                    reader.setCursor(start);
                    try {
                        Object value = child.getType().parse(reader);
                        arguments.put(child.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (failure == null) {
                            failure = e;
                            failed = child;
                        }
                    }
                }
                if (next == null) {
                    if (node == root) {
                        // Failures here are plain messages; Brigadier throws its built-in
                        // exception types, whose messages also mark the cursor position.
                        throw new CommandSyntaxException("Unknown command '" + word + "'");
                    }
                    if (failure != null) {
                        throw new CommandSyntaxException("Bad argument " + failed.getUsageText() + " after '" + path + "': "
                            + failure.getMessage());
                    }
                    if (node.getChildren().isEmpty()) {
                        throw new CommandSyntaxException("Too many arguments after '" + path + "': '"
                            + input.substring(start) + "'");
                    }
                    throw new CommandSyntaxException("Unknown argument '" + word + "' after '" + path + "', expected "
                        + expected(node));
                }
            }
            node = next;
        }
        if (node == root) {
            throw new CommandSyntaxException("Unknown command ''");
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command '" + input.trim() + "', expected " + expected(node));
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private static String expected(CommandNode<?> node) {
        StringJoiner options = new StringJoiner(" | ");
        for (CommandNode<?> child : node.getChildren()) {
            options.add(child.getUsageText());
        }
        return options.toString();
    }
}
