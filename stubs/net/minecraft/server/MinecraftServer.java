// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer), for this mod's code only: the
// dedicated server, its worlds and the console that drives it (the README's "Start" gives the console lines).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1844;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3730;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8792;
import net.minecraft.class_8915;
import net.minecraft.class_9015;
import net.minecraft.class_9334;

public class MinecraftServer {
    // Filled in by the server runtime when it builds the server.
    protected class_2170 commandManager;
    protected class_2168 commandSource;
    protected class_3324 playerManager;
    protected class_2995 scoreboard;
    protected class_8915 tickManager;
    protected class_5455 registryManager;
    protected final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    protected int ticks;
    protected boolean dedicated = true;

    /** Where players join and respawn (stand-in's own). */
    public final class_243 spawnPos = new class_243(0.5, 100, 0.5);
    /** Console lines read from stdin; null marks the end of input. */
    private final LinkedBlockingQueue<Object> console = new LinkedBlockingQueue<>();
    private static final Object END = new Object();
    /** Console lines are run again from this tick on (set by `wait`). */
    private int resumeTick;
    private boolean running = true;

    public class_2170 method_3734() { return commandManager; } // getCommandManager

    public class_2168 method_3739() { return commandSource; } // getCommandSource

    public class_3324 method_3760() { return playerManager; } // getPlayerManager

    public class_2995 method_3845() { return scoreboard; } // getScoreboard

    public class_8915 method_54833() { return tickManager; } // getTickManager

    public class_5455 method_30611() { return registryManager; } // getRegistryManager

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); } // getWorld

    public int method_3780() { return ticks; } // getTicks

    /**
     * Here this is a field that is true unless -Dstandin.singleplayer is set, whereas in Minecraft
     * the dedicated and integrated server subclasses each answer it themselves.
     */
    public boolean method_3816() { return dedicated; } // isDedicated

    /** The overworld (stand-in's own). */
    public class_3218 overworld() { return worlds.values().iterator().next(); }

    /** Prints one line of server output (stand-in's own). */
    public void print(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    /** Starts the stand-in dedicated server: builds it, then ticks at 20 per second until `stop` or end of input. */
    public static void runStandIn(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        // -Dstandin.singleplayer=true: the integrated server of a single-player world instead of a dedicated one.
        server.dedicated = !Boolean.getBoolean("standin.singleplayer");
        server.start();
        server.run();
    }

    private void start() throws IOException {
        worlds.put(dimension(class_2960.method_60655("minecraft", "overworld")),
                new class_3218(this, dimension(class_2960.method_60655("minecraft", "overworld"))));
        // Only the overworld and the dimension files found on the classpath exist here, unlike
        // Minecraft, which also always creates the nether and the end.
        for (class_2960 id : shippedDimensions()) worlds.putIfAbsent(dimension(id), new class_3218(this, dimension(id)));
        scoreboard = new class_2995();
        tickManager = new class_8915();
        registryManager = new class_5455();
        playerManager = new class_3324(this);
        commandManager = new class_2170(this::print);
        commandSource = new class_2168(this, overworld(), spawnPos, null, this::print, false);
        // Commands are registered once, with the DEDICATED environment even when dedicated is
        // false, whereas Minecraft's integrated server passes INTEGRATED.
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.dispatcher, new class_7157(),
                class_2170.class_5364.DEDICATED);
        // Only SERVER_STARTED and, in run, SERVER_STOPPED are fired here; Fabric's SERVER_STARTING
        // and SERVER_STOPPING events are never invoked.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        // As on a server that has loaded its data packs, the functions of the minecraft:load tag run.
        for (String id : loadFunctions()) commandManager.method_44252(commandSource.method_9217(), "function " + id);

        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) console.add(line);
            } catch (IOException e) {
                print("[server] console read failed: " + e);
            }
            console.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        print("[server] started: worlds " + worlds.keySet().stream().map(k -> k.value().toString()).toList());
    }

    private static class_5321<class_1937> dimension(class_2960 id) {
        return class_5321.method_29179(class_7924.field_41223, id);
    }

    /** The dimensions the mods ship: data/<ns>/dimension/<name>.json among the classpath resources. */
    private static List<class_2960> shippedDimensions() throws IOException {
        Pattern file = Pattern.compile("data/([^/]+)/dimension/([^/]+)\\.json");
        List<String> names = new ArrayList<>();
        for (Enumeration<URL> e = MinecraftServer.class.getClassLoader().getResources("data"); e.hasMoreElements(); ) {
            Path root = Path.of(URI.create(e.nextElement().toString())).getParent();
            try (Stream<Path> walk = Files.walk(root.resolve("data"))) {
                walk.forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<class_2960> ids = new ArrayList<>();
        for (String name : names) {
            Matcher m = file.matcher(name);
            if (m.matches()) ids.add(class_2960.method_60655(m.group(1), m.group(2)));
        }
        return ids;
    }

    private void run() throws InterruptedException {
        long next = System.nanoTime();
        while (running) {
            tick();
            // The step is a fixed 50 ms that ignores the tick manager's rate and freeze, which
            // Minecraft's loop follows.
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        print("[server] stopped");
        System.exit(0);
    }

    /** One server tick: the console lines that arrived, every world's entities, then END_SERVER_TICK. */
    private void tick() {
        while (running && ticks >= resumeTick) {
            Object line = console.poll();
            if (line == null) break;
            if (line == END) running = false;
            else consoleLine(((String) line).trim());
        }
        if (!running) return;
        for (class_3218 world : new ArrayList<>(worlds.values())) world.tick();
        // The counter rises after the worlds tick, so world code sees a value one lower than in
        // Minecraft, which increments it at the start of the tick.
        ticks++;
        // Only END_SERVER_TICK fires here; Fabric's START_SERVER_TICK is never invoked.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs one console line: a host action, or else a command run by the server console. */
    private void consoleLine(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "stop" -> running = false;
                case "wait" -> resumeTick = ticks + Integer.parseInt(a[1]);
                case "join" -> join(a[1]);
                case "leave" -> {
                    class_3222 p = player(a[1]);
                    playerManager.remove(p);
                    print("[server] " + a[1] + " left the game");
                }
                case "as" -> {
                    class_3222 p = player(a[1]);
                    String command = line.split("\\s+", 3)[2];
                    commandManager.method_44252(new class_2168(this, p.method_51469(), p.method_73189(), p,
                            reply -> print("[to " + a[1] + "] " + reply), false), command);
                }
                case "give" -> print("[server] " + give(player(a[1]), a[2], a.length > 3 ? Integer.parseInt(a[3]) : 1));
                case "summon" -> {
                    class_1297 e = summon(overworld(), a[1], new class_243(Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                            Double.parseDouble(a[4])));
                    print("[server] summoned " + a[1] + " as entity " + e.method_5628());
                }
                case "place" -> print("[server] " + place(player(a[1]), a[2], new class_2338(Integer.parseInt(a[3]),
                        Integer.parseInt(a[4]), Integer.parseInt(a[5]))));
                case "hit" -> print("[server] " + hit(player(a[1]), entity(Integer.parseInt(a[2]))));
                case "ignite" -> {
                    if (!(entity(Integer.parseInt(a[1])) instanceof class_1548 creeper))
                        throw new IllegalArgumentException("entity " + a[1] + " is not a creeper");
                    creeper.method_7004();
                    print("[server] ignited creeper " + a[1]);
                }
                case "inventory" -> {
                    class_3222 p = player(a[1]);
                    StringBuilder slots = new StringBuilder("[server] " + a[1] + " inventory:");
                    for (int i = 0; i < p.method_31548().method_5439(); i++)
                        if (!p.method_31548().method_5438(i).method_7960()) slots.append(" ").append(i).append("=").append(p.method_31548().method_5438(i));
                    print(slots.toString());
                }
                case "scoreboard" -> scoreboard(a);
                case "result" -> { // result <command>: the console runs it and prints what it returned
                    String command = line.split("\\s+", 2)[1];
                    try {
                        print("[server] " + command + " returned " + commandManager.dispatcher.execute(command, commandSource));
                    } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                        print("[server] " + command + ": " + e.getMessage());
                    }
                }
                case "entities" -> {
                    for (class_3218 world : worlds.values())
                        for (class_1297 e : world.entities()) print(describe(world, e));
                }
                default -> commandManager.method_44252(commandSource, line);
            }
        } catch (RuntimeException e) {
            print("[server] " + line + ": " + e.getMessage());
        }
    }

    private void join(String name) {
        // The UUID is always derived offline-mode style from the name, with no authentication,
        // unlike an online-mode Minecraft server.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_3222 player = new class_3222(this, overworld(), profile);
        player.method_5814(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350);
        playerManager.method_14570(new class_2535(), player, new class_8792());
        StringBuilder textures = new StringBuilder();
        for (Property p : player.method_7334().properties().get("textures"))
            textures.append(", textures ").append(p.value()).append(", signature ").append(p.signature());
        print("[server] " + name + " joined the game as entity " + player.method_5628()
                + (textures.length() == 0 ? ", no textures" : textures));
    }

    // The world actions of the console and of the host commands (class_2170) alike; each returns what it did.

    /** A stack of the item as give and item replace write it: <item>[potion_contents={potion:"<id>"}] has that potion. */
    public static class_1799 stack(String item, int count) {
        Matcher m = Pattern.compile("([^\\[]+)(?:\\[.*potion_contents=\\{potion:\"([^\"]+)\"}.*])?").matcher(item);
        class_1792 kind = m.matches() ? class_7923.field_41178.get(class_2960.parse(m.group(1))) : null;
        if (kind == null) throw new IllegalArgumentException("unknown item " + item);
        class_1799 stack = new class_1799(kind, count);
        if (m.group(2) != null) {
            var potion = class_7923.POTION.getEntry(class_2960.parse(m.group(2)));
            if (potion == null) throw new IllegalArgumentException("unknown potion " + m.group(2));
            stack.method_57379(class_9334.field_49651, new class_1844(potion));
        }
        return stack;
    }

    /** The player is given count of the item. */
    public String give(class_3222 player, String item, int count) {
        player.method_31548().method_7394(stack(item, count));
        return "gave " + count + " " + item + " to " + player.method_7334().name();
    }

    /** An entity of the type joins the world at the position. */
    public class_1297 summon(class_3218 world, String type, class_243 pos) {
        class_1299<?> kind = class_7923.field_41177.get(class_2960.parse(type));
        class_1297 e = kind == null ? null : kind.method_5883(world, class_3730.field_16462);
        if (e == null) throw new IllegalArgumentException("cannot summon " + type);
        e.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        world.method_8649(e);
        return e;
    }

    /** The player places a block: it is set, then the block's onPlaced runs. */
    public String place(class_3222 player, String blockId, class_2338 pos) {
        class_2248 block = class_7923.BLOCK.get(class_2960.parse(blockId));
        if (block == null) throw new IllegalArgumentException("unknown block " + blockId);
        class_3218 world = player.method_51469();
        // The block's default state is used, unlike Minecraft's block placement, which asks the
        // block for a state from the placement context, such as facing.
        class_2680 state = block.method_9564();
        class_1792 item = class_7923.field_41178.get(class_2960.parse(blockId));
        class_1799 stack = player.method_6047().method_7909() == item ? player.method_6047() : new class_1799(item, 1);
        world.method_8501(pos, state);
        block.method_9567(world, pos, state, player, stack);
        if (stack == player.method_6047()) stack.method_7934(1); // the placed block's item is used up
        return player.method_7334().name() + " placed " + blockId + " at " + pos.method_23854()
                + "; the block there is now " + world.method_8320(pos).method_26204();
    }

    /** The player's melee hit on the target. */
    public String hit(class_3222 player, class_1297 target) {
        float before = target instanceof class_1309 l ? l.method_6032() : 0;
        player.method_7324(target);
        return player.method_7334().name() + " hit entity " + target.method_5628() + (target instanceof class_1309 l
                ? String.format(Locale.ROOT, ": health %.1f -> %.1f", before, l.method_6032()) : "");
    }

    public String addObjective(String objective) {
        scoreboard.addObjective(objective);
        return "added objective " + objective;
    }

    public String setScore(String holder, String objective, int value) {
        var o = scoreboard.method_1170(objective);
        if (o == null) throw new IllegalArgumentException("unknown objective " + objective);
        scoreboard.method_1180(class_9015.method_55422(holder), o).method_55410(value);
        return "set " + holder + " " + objective + " to " + value;
    }

    /** The functions the minecraft:load tags on the classpath name (data/minecraft/tags/function/load.json). */
    private static List<String> loadFunctions() throws IOException {
        List<String> ids = new ArrayList<>();
        var tags = MinecraftServer.class.getClassLoader().getResources("data/minecraft/tags/function/load.json");
        while (tags.hasMoreElements()) {
            try (InputStreamReader in = new InputStreamReader(tags.nextElement().openStream(), StandardCharsets.UTF_8)) {
                // Each tag entry is read as a plain string, and every file found is added in turn;
                // Minecraft also accepts {"id", "required"} object entries and honors "replace".
                for (JsonElement id : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values"))
                    ids.add(id.getAsString());
            }
        }
        return ids;
    }

    private void scoreboard(String[] a) {
        if ((a.length == 4 || a.length == 5) && a[1].equals("objectives") && a[2].equals("add")) { // [criteria] aside
            print("[server] " + addObjective(a[3]));
        } else if (a.length == 6 && a[1].equals("players") && a[2].equals("set")) {
            print("[server] " + setScore(a[3], a[4], Integer.parseInt(a[5])));
        } else if (a.length == 5 && a[1].equals("players") && a[2].equals("get")) {
            var objective = scoreboard.method_1170(a[4]);
            var score = objective == null ? null : scoreboard.method_55430(class_9015.method_55422(a[3]), objective);
            print("[server] " + a[3] + " " + a[4] + " is " + (score == null ? "unset" : score.method_55397()));
        } else {
            throw new IllegalArgumentException("usage: scoreboard objectives add <objective> [criteria]"
                    + " | scoreboard players set|get <holder> <objective> [value]");
        }
    }

    private class_3222 player(String name) {
        class_3222 p = playerManager.method_14566(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private class_1297 entity(int id) {
        for (class_3218 world : worlds.values())
            for (class_1297 e : world.entities()) if (e.method_5628() == id) return e;
        throw new IllegalArgumentException("no entity " + id);
    }

    /** One `entities` line: id, type, name, position, velocity, health, fuse, world (players: yaw and pitch, food, saturation). */
    private static String describe(class_3218 world, class_1297 e) {
        class_243 p = e.method_73189(), v = e.method_18798();
        String health = e instanceof class_1309 l ? String.format(Locale.ROOT, "%.1f", l.method_6032()) : "-";
        String fuse = e instanceof class_1541 t ? Integer.toString(t.method_6969())
                : e instanceof class_1548 c ? c.fuseText() : "-";
        return String.format(Locale.ROOT, "entity %d %s %s pos (%.3f, %.3f, %.3f) vel (%.3f, %.3f, %.3f) health %s fuse %s world %s",
                e.method_5628(), e.method_5864(), e.method_5477().getString().replace(' ', '_'),
                p.field_1352 + 0.0, p.field_1351 + 0.0, p.field_1350 + 0.0, // + 0.0 prints -0.0 as 0.0
                v.field_1352 + 0.0, v.field_1351 + 0.0, v.field_1350 + 0.0, health, fuse,
                world.method_27983().value())
                + (e instanceof class_1657 pl ? String.format(Locale.ROOT, " look %.1f %.1f food %d saturation %.1f",
                        pl.method_36454() + 0.0, pl.method_36455() + 0.0, pl.method_7344().method_7586(), pl.method_7344().method_7589()) : "");
    }
}
