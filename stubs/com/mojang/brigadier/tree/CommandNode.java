// Stand-in for Mojang Brigadier's CommandNode (literal and argument nodes in one class), for this mod's code only.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

/** One word of a command: a literal (type null) or an argument parsed by its type. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** The literal child that matches the word, or null. */
    public CommandNode<S> getLiteral(String word) {
        return children.get(word);
    }

    /**
     * Adds a child; one of the same kind and name is merged into the existing node, as in
     * Brigadier (children are kept under their usage text, so a literal and an argument of the
     * same name stay apart).
     */
    public void addChild(CommandNode<S> node) {
        // Keyed by usage text; Brigadier keys children by name, so a same-named literal and
        // argument merge there.
        CommandNode<S> existing = children.get(node.getUsageText());
        if (existing == null) {
            children.put(node.getUsageText(), node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandchild : node.getChildren()) {
            existing.addChild(grandchild);
        }
    }

    /** How the node is written in a usage line: the literal word, or the argument name in brackets. */
    public String getUsageText() {
        return isLiteral() ? name : "<" + name + ">";
    }
}
