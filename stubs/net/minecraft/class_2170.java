// Stand-in for Minecraft's CommandManager (intermediary class_2170), for this mod's code only: the server's command
// dispatcher. Commands it has no node for (vanilla and Carpet ones) are not rebuilt: they are printed as "[host] ...".
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;

public class class_2170 {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /** Where "[host] <command>" lines go. */
    private final Consumer<String> hostOutput;

    public class_2170(Consumer<String> hostOutput) {
        this.hostOutput = hostOutput;
    }

    /** executeWithPrefix: runs a command line (a leading slash is dropped); errors go to the source */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        String first = line.split(" ", 2)[0];
        if (dispatcher.getRoot().getChildren().stream().noneMatch(n -> n.getName().equals(first))) {
            hostOutput.accept("[host] " + line);
            return;
        }
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** RegistrationEnvironment */
    public enum class_5364 {
        DEDICATED
    }
}
