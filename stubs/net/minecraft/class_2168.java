// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168), for this mod's code only: who runs a command
// (the server console or an entity), where, and where its replies are printed.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    /** The entity behind the source; null for the console. */
    public final class_1297 entity;
    /** Prints one reply line. */
    public final Consumer<String> output;
    public final boolean silent;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity,
            Consumer<String> output, boolean silent) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.output = output;
        this.silent = silent;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        if (!silent) output.accept(message.getString());
    }

    /** withSilent */
    public class_2168 method_9217() {
        return new class_2168(server, world, position, entity, output, true);
    }

    /** getPosition */
    public class_243 method_9222() {
        return position;
    }

    /** getWorld */
    public class_3218 method_9225() {
        return world;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // broadcastToOps is ignored here. In Minecraft, true also sends the message to the
        // server's operators.
        if (!silent) output.accept(message.get().getString());
    }

    /** withWorld */
    public class_2168 method_9227(class_3218 world) {
        return new class_2168(server, world, position, entity, output, silent);
    }
}
