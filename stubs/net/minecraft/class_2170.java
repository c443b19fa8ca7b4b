// Stand-in for Minecraft's CommandManager (intermediary class_2170), for this mod's code only: the server's command
// dispatcher, with plain nodes for the vanilla and Carpet commands the mod and its data pack send, each doing the plain
// host effect on the stand-in world. Any other command, or a form of these it has no node for, is not rebuilt: it is
// printed as "[host] ...".
package net.minecraft;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import net.minecraft.server.MinecraftServer;

public class class_2170 {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /** Where "[host] <command>" lines go. */
    private final Consumer<String> hostOutput;
    /** The first words of the host commands carried out here (registered before any mod's). */
    private final Set<String> hostCommands;
    /** item replace's slot names, as the kit functions write them, and their inventory slots. */
    private static final Map<String, Integer> SLOTS = Map.of("armor.feet", 36, "armor.legs", 37, "armor.chest", 38,
            "armor.head", 39, "weapon.offhand", 40);

    public class_2170(Consumer<String> hostOutput) {
        this.hostOutput = hostOutput;
        registerPlayer();
        registerVanilla();
        hostCommands = dispatcher.getRoot().getChildren().stream().map(CommandNode::getName)
                .collect(Collectors.toSet());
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
        } catch (CommandSyntaxException | IllegalArgumentException e) {
            // A form of a host command that has no node here, or that fails here, is left to the host.
            if (hostCommands.contains(first)) hostOutput.accept("[host] " + line);
            else if (e instanceof CommandSyntaxException) source.method_9213(class_2561.method_43470(e.getMessage()));
            else throw (IllegalArgumentException) e;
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

    // ---- the host commands (stand-in's own) ----------------------------------------------------------------------

    private static RequiredArgumentBuilder<class_2168, String> word(String name) {
        return method_9244(name, StringArgumentType.word());
    }

    private static RequiredArgumentBuilder<class_2168, Integer> integer(String name) {
        return method_9244(name, IntegerArgumentType.integer());
    }

    /** The players a command acts on: names, or @s for the source's own. */
    private static RequiredArgumentBuilder<class_2168, String> targets() {
        return method_9244("targets", class_2186.method_9308());
    }

    /** The command an execute runs: the rest of the line. */
    private static RequiredArgumentBuilder<class_2168, String> command() {
        return method_9244("command", StringArgumentType.greedyString());
    }

    private static String string(CommandContext<class_2168> ctx, String name) {
        return StringArgumentType.getString(ctx, name);
    }

    /** A number argument, written as a word. */
    private static double number(CommandContext<class_2168> ctx, String name) {
        return Double.parseDouble(string(ctx, name));
    }

    /** A coordinate argument: a number, or ~ / ~<offset> from the source's own. */
    private static double coordinate(CommandContext<class_2168> ctx, String name, double own) {
        String word = string(ctx, name);
        if (!word.startsWith("~")) return Double.parseDouble(word);
        return word.length() == 1 ? own : own + Double.parseDouble(word.substring(1));
    }

    private static void feedback(class_2168 source, String message) {
        source.method_9226(() -> class_2561.method_43470(message), false);
    }

    private interface PlayerAction {
        void run(class_3222 player, CommandContext<class_2168> ctx) throws CommandSyntaxException;
    }

    /** A `player <name> ...` node's command: the action on the named player. */
    private static Command<class_2168> act(PlayerAction action) {
        return ctx -> {
            String name = string(ctx, "player");
            class_3222 p = ctx.getSource().method_9211().method_3760().method_14566(name);
            if (p == null) throw new CommandSyntaxException("No player named " + name);
            action.run(p, ctx);
            return 1;
        };
    }

    private interface TargetAction {
        void run(class_3222 target) throws CommandSyntaxException;
    }

    /** A command's action on each of its targets; it returns how many there were. */
    private static int each(CommandContext<class_2168> ctx, TargetAction action) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(ctx, "targets");
        for (class_3222 p : targets) action.run(p);
        return targets.size();
    }

    /**
     * Carpet's `player <name> ...` for a player on this server: looking, walking and jumping (class_3222 moves it each
     * tick), the hotbar, swapping hands, an attack on the entity looked at and a use of the selected stack.
     */
    private void registerPlayer() {
        var lookAt = word("x").then(word("y").then(word("z").executes(act((p, c) -> {
            class_243 d = new class_243(number(c, "x"), number(c, "y"), number(c, "z")).method_1020(p.method_33571());
            p.yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
            p.pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350)));
        }))));
        var look = method_9247("look").then(method_9247("at").then(lookAt))
                .then(word("yaw").then(word("pitch").executes(act((p, c) -> {
                    p.yaw = (float) number(c, "yaw");
                    p.pitch = (float) number(c, "pitch");
                }))));
        var move = method_9247("move").executes(act((p, c) -> p.forward = p.sideways = 0))
                .then(method_9247("forward").executes(act((p, c) -> p.forward = 1)))
                .then(method_9247("backward").executes(act((p, c) -> p.forward = -1)))
                .then(method_9247("left").executes(act((p, c) -> p.sideways = 1)))
                .then(method_9247("right").executes(act((p, c) -> p.sideways = -1)));
        var jump = method_9247("jump").then(method_9247("once").executes(act((p, c) -> {
            // Only the vertical 0.42 is set here. Minecraft's jump also adds jump boost and, when
            // sprinting, a forward push of 0.2.
            if (p.onGround) p.velocity = new class_243(p.velocity.field_1352, 0.42, p.velocity.field_1350);
        })));
        var stop = method_9247("stop").executes(act((p, c) -> {
            p.forward = p.sideways = 0;
            p.sprinting = false;
            p.heldUse = null;
        }));
        var hotbar = method_9247("hotbar").then(method_9244("slot", IntegerArgumentType.integer(1, 9))
                .executes(act((p, c) -> p.method_31548().method_61496(IntegerArgumentType.getInteger(c, "slot") - 1))));
        var swapHands = method_9247("swapHands").then(method_9247("once").executes(act((p, c) -> {
            class_1661 inventory = p.method_31548();
            int selected = inventory.method_67532();
            class_1799 main = inventory.method_5438(selected);
            inventory.method_5447(selected, inventory.method_5438(40));
            inventory.method_5447(40, main);
        })));
        var use = method_9247("use")
                .then(method_9247("once").executes(act((p, c) -> {
                    p.heldUse = null;
                    if (!use(c.getSource(), p)) hostOutput.accept("[host] " + c.getInput());
                })))
                .then(method_9247("continuous").executes(act((p, c) -> {
                    // held: the use repeats each tick until stop, or until the selected stack is not one used here
                    p.heldUse = !use(c.getSource(), p) ? null : () -> {
                        if (!use(c.getSource(), p)) p.heldUse = null;
                    };
                    if (p.heldUse == null) hostOutput.accept("[host] " + c.getInput());
                })));
        dispatcher.register(method_9247("player").then(word("player")
                .then(look)
                .then(move)
                .then(method_9247("sprint").executes(act((p, c) -> p.sprinting = true)))
                .then(method_9247("unsprint").executes(act((p, c) -> p.sprinting = false)))
                .then(jump)
                .then(stop)
                .then(hotbar)
                .then(swapHands)
                .then(method_9247("attack").then(method_9247("once").executes(act((p, c) -> attack(c.getSource(), p)))))
                .then(use)));
    }

    /** The player's attack: a melee hit on the nearest living entity the look ray meets within 3 blocks of the eyes. */
    private static void attack(class_2168 source, class_3222 p) {
        class_243 eye = p.method_33571(), end = eye.method_1019(p.method_5720().method_1021(3.0));
        class_1309 target = null;
        double nearest = Double.MAX_VALUE;
        // Blocks do not stop this ray, so an entity behind a wall can be hit. In Minecraft the
        // crosshair target is whichever of the block hit and the entity hit is nearer.
        for (class_1297 e : p.method_51469().entities()) {
            Optional<class_243> at = e.method_5829().method_992(eye, end);
            if (e != p && e instanceof class_1309 living && e.method_5805() && !e.method_7325() && at.isPresent()
                    && at.get().method_1022(eye) < nearest) {
                nearest = at.get().method_1022(eye);
                target = living;
            }
        }
        if (target != null) feedback(source, source.method_9211().hit(p, target));
    }

    /**
     * The player uses the selected stack on the block it looks at within 4.5 blocks: a creeper spawn egg spawns a
     * creeper on the face looked at, a block item is placed there, flint and steel primes TNT. False for any other
     * stack (its use is the host's); an empty hand, or nothing in reach, does nothing.
     */
    private static boolean use(class_2168 source, class_3222 p) {
        class_1799 held = p.method_6047();
        if (held.method_7960()) return true;
        class_2960 item = class_7923.field_41178.method_10221(held.method_7909());
        boolean egg = held.method_31574(class_1802.field_8503), flint = held.method_31574(class_1802.FLINT_AND_STEEL);
        if (!egg && !flint && class_7923.BLOCK.get(item) == null) return false;
        if (!(p.method_5745(4.5, 0, false) instanceof class_3965 hit)
                || hit.method_17783() != class_239.class_240.field_1332) return true;
        MinecraftServer server = source.method_9211();
        class_3218 world = p.method_51469();
        class_2338 on = hit.method_17777();
        class_2350 side = hit.method_17780();
        class_2338 face = on.method_10069(side.dx, side.dy, side.dz);
        class_243 faceBottom = new class_243(face.method_10263() + 0.5, face.method_10264(), face.method_10260() + 0.5);
        if (flint) {
            // The flint and steel loses no durability here, unlike in Minecraft, where each use
            // costs one.
            if (world.method_8320(on).method_27852(class_2246.field_10375)) { // the TNT block turns into primed TNT
                world.method_8501(on, class_2246.field_10124.method_9564());
                world.method_8649(new class_1541(world, on.method_10263() + 0.5, on.method_10264(),
                        on.method_10260() + 0.5, p));
            }
        } else if (egg) {
            server.summon(world, "creeper", faceBottom);
            // One egg is taken whatever the game mode. Minecraft keeps the egg in creative.
            held.method_7934(1);
        } else if (world.method_8320(face).method_26215() && (!class_7923.BLOCK.get(item).solid
                || world.method_8333(null, new class_238(face), e -> true).isEmpty())) { // no solid block in an entity
            feedback(source, server.place(p, item.method_12832(), face));
        }
        return true;
    }

    /**
     * The vanilla commands in the forms the mod and its data pack send: tp, execute in/as/if score ... run, gamemode,
     * clear, fill, scoreboard, give, item replace and function.
     */
    private void registerVanilla() {
        dispatcher.register(method_9247("tp").then(targets().then(word("x").then(word("y").then(word("z")
                .executes(c -> teleport(c, false))
                .then(word("yaw").then(word("pitch").executes(c -> teleport(c, true)))))))));
        registerExecute();
        var gamemode = method_9247("gamemode");
        for (String mode : List.of("survival", "spectator"))
            gamemode.then(method_9247(mode).then(targets().executes(c -> each(c, p -> p.gameMode = mode))));
        dispatcher.register(gamemode);
        dispatcher.register(method_9247("clear")
                .then(targets().executes(c -> each(c, p -> p.method_31548().method_5448()))));
        var fill = word("block").then(method_9247("replace").executes(c -> {
            class_2248 block = class_7923.BLOCK.get(class_2960.parse(string(c, "block")));
            if (block == null) throw new CommandSyntaxException("Unknown block " + string(c, "block"));
            int x1 = IntegerArgumentType.getInteger(c, "x1"), x2 = IntegerArgumentType.getInteger(c, "x2");
            int y1 = IntegerArgumentType.getInteger(c, "y1"), y2 = IntegerArgumentType.getInteger(c, "y2");
            int z1 = IntegerArgumentType.getInteger(c, "z1"), z2 = IntegerArgumentType.getInteger(c, "z2");
            int n = 0;
            // No volume limit is checked here, unlike Minecraft's fill, which refuses boxes above
            // 32768 blocks by default. n counts every block in the box, where Minecraft counts
            // only the blocks that changed and fails when none did.
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++, n++)
                        c.getSource().method_9225().method_8501(new class_2338(x, y, z), block.method_9564());
            return n;
        }));
        dispatcher.register(method_9247("fill").then(integer("x1").then(integer("y1").then(integer("z1")
                .then(integer("x2").then(integer("y2").then(integer("z2").then(fill))))))));
        var objectives = method_9247("objectives").then(method_9247("add").then(word("objective").then(word("criteria")
                .executes(c -> {
                    // The criteria word is accepted unchecked, while Minecraft rejects an unknown
                    // criterion.
                    feedback(c.getSource(), c.getSource().method_9211().addObjective(string(c, "objective")));
                    return 1;
                }))));
        var players = method_9247("players").then(method_9247("set").then(word("holder").then(word("objective")
                .then(integer("score").executes(c -> {
                    feedback(c.getSource(), c.getSource().method_9211().setScore(string(c, "holder"),
                            string(c, "objective"), IntegerArgumentType.getInteger(c, "score")));
                    return 1;
                })))));
        dispatcher.register(method_9247("scoreboard").then(objectives).then(players));
        dispatcher.register(method_9247("give").then(targets().then(word("item").executes(c -> give(c, 1))
                .then(method_9244("count", IntegerArgumentType.integer(1, 6400))
                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        var replace = word("slot").then(method_9247("with").then(word("item").executes(c -> {
            Integer slot = SLOTS.get(string(c, "slot"));
            if (slot == null) throw new CommandSyntaxException("Unknown slot " + string(c, "slot"));
            return each(c, p -> p.method_31548().method_5447(slot, MinecraftServer.stack(string(c, "item"), 1)));
        })));
        dispatcher.register(method_9247("item").then(method_9247("replace").then(method_9247("entity")
                .then(targets().then(replace)))));
        dispatcher.register(method_9247("function")
                .then(word("name").executes(c -> function(c.getSource(), string(c, "name")))));
    }

    /** execute in <dimension>, as <targets> and if score <targets> <objective> matches <n>, each then run <command>. */
    private void registerExecute() {
        var in = word("dimension").then(method_9247("run").then(command().executes(c -> {
            MinecraftServer server = c.getSource().method_9211();
            class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223,
                    class_2960.parse(string(c, "dimension"))));
            if (world == null) throw new CommandSyntaxException("Unknown dimension " + string(c, "dimension"));
            method_44252(c.getSource().method_9227(world), string(c, "command"));
            return 1;
        })));
        // as: the same world, position and output, with the target as the entity (@s)
        var as = targets().then(method_9247("run").then(command().executes(c -> {
            class_2168 source = c.getSource();
            return each(c, p -> method_44252(new class_2168(source.method_9211(), source.method_9225(),
                    source.method_9222(), p, source.output, source.silent), string(c, "command")));
        })));
        var score = targets().then(word("objective").then(method_9247("matches").then(integer("n")
                .then(method_9247("run").then(command().executes(c -> {
                    class_2995 scoreboard = c.getSource().method_9211().method_3845();
                    class_266 objective = scoreboard.method_1170(string(c, "objective"));
                    for (class_3222 p : class_2186.method_9312(c, "targets")) {
                        // An unknown objective makes the test fail quietly with 0. Minecraft's
                        // execute if score instead errors on an objective that does not exist.
                        class_9013 held = objective == null ? null
                                : scoreboard.method_55430(class_9015.method_55422(p.method_7334().name()), objective);
                        if (held == null || held.method_55397() != IntegerArgumentType.getInteger(c, "n")) return 0;
                    }
                    method_44252(c.getSource(), string(c, "command"));
                    return 1;
                }))))));
        dispatcher.register(method_9247("execute").then(method_9247("in").then(in)).then(method_9247("as").then(as))
                .then(method_9247("if").then(method_9247("score").then(score))));
    }

    /** tp: the targets go into the source's world at the position, at rest, with the rotation when it is given. */
    private static int teleport(CommandContext<class_2168> ctx, boolean rotation) throws CommandSyntaxException {
        class_243 own = ctx.getSource().method_9222();
        class_3218 world = ctx.getSource().method_9225();
        return each(ctx, p -> {
            if (p.world != world) {
                ((class_3218) p.world).remove(p);
                world.method_8649(p);
            }
            p.method_5808(coordinate(ctx, "x", own.field_1352), coordinate(ctx, "y", own.field_1351),
                    coordinate(ctx, "z", own.field_1350), rotation ? (float) number(ctx, "yaw") : p.yaw,
                    rotation ? (float) number(ctx, "pitch") : p.pitch);
            p.velocity = class_243.field_1353;
        });
    }

    private static int give(CommandContext<class_2168> ctx, int count) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().method_9211();
        return each(ctx, p -> feedback(ctx.getSource(), server.give(p, string(ctx, "item"), count)));
    }

    /** function: runs each command line of data/<namespace>/function/<path>.mcfunction as the source, silently. */
    private int function(class_2168 source, String id) {
        class_2960 name = class_2960.parse(id);
        String text;
        try (InputStream in = class_2170.class.getClassLoader().getResourceAsStream(
                "data/" + name.getNamespace() + "/function/" + name.method_12832() + ".mcfunction")) {
            if (in == null) throw new IllegalArgumentException("Unknown function " + id);
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> commands = text.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList();
        for (String command : commands) method_44252(source.method_9217(), command);
        return commands.size();
    }
}
