/*
 * Keeps a table of brains keyed by player UUID, drives them once per server tick alongside the
 * other per-tick systems, and registers the creeperpvp subcommands that add, drive, drill and tune
 * the bots. init has to run once: it hooks server start and stop, the end-of-tick callback, entity
 * load and unload, and the damage and death events. The start hook stores the server that
 * announceDeath needs, and the stop hook clears the brain tables. Brains are created by the bot
 * commands, by ensureBrain or by the scoreboard bridge. They leave by /bot remove, by the bridge
 * when the pack switch turns off, or once their player has been offline for more than 200 ticks in
 * a row. Most tuning commands only write a static field on Brain or another class and echo the new
 * value back.
 */
package pvp.creeper.bot;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1665;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_9015;
import net.minecraft.server.MinecraftServer;

import pvp.creeper.mixin.CreeperFuseAccessor;
import pvp.creeper.mixin.EntityRegenAccessor;
import pvp.creeper.mixin.LivingDamageAccessor;

/** Owns every brain, drives the per-tick work and registers the bot commands. */
public final class BotManager {
    /**
     * Brains by their player's UUID. The LinkedHashMap keeps insertion order, so the tick loop,
     * /bot list and /bot stats visit bots in the order they were added. Having an entry is what
     * isBot tests, so removing one also means announceDeath sends that player titles again.
     */
    private static final Map<UUID, Brain> BRAINS = new LinkedHashMap<>();
    /** Ticks each brain's player has been missing from the server. */
    private static final Map<UUID, Integer> MISSING = new HashMap<>();
    /**
     * Marks the brains the data-pack bridge created. The bridge removes a brain on switch-off only
     * when its key is here, so a bot added by command survives #botai dropping to 0. Only true is
     * ever stored; key presence is what counts.
     */
    private static final Map<UUID, Boolean> FROM_PACK = new LinkedHashMap<>();
    /**
     * server is set by the start hook and nulled by the stop hook, and announceDeath returns early
     * while it is null. tick counts end-of-tick callbacks, is not reset by the stop hook, and is
     * the clock handed to every brain and per-tick system.
     */
    private static MinecraftServer server; private static int tick;

    /**
     * Holds only static state and methods; the private constructor prevents instances.
     */
    private BotManager() {}

    /**
     * Registers listeners on Fabric's event hubs. Each call adds them again, so a second call
     * would run every tick, damage and death hook twice.
     */
    public static void init() {
        // Runs before any listener exists, so it sees the static settings before any command,
        // preset or tick has changed them.
        Presets.captureDefaults();
        ServerLifecycleEvents.SERVER_STARTED.register(s -> { server = s; });
        // On stop, the fight log and snapshot writers are closed and the brain and pack-origin
        // tables emptied, so a later server in the same process starts with no driven bots.
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> { server = null; FightLog.close(); Snapshot.close(); BRAINS.clear(); FROM_PACK.clear(); });
        // All per-tick work enters through tick below, once per server tick, after the world has
        // ticked.
        ServerTickEvents.END_SERVER_TICK.register(BotManager::tick);
        // Tracker and SimTrace both see each entity load; SimTrace also hears unloads and deaths.
        ServerEntityEvents.ENTITY_LOAD.register(Tracker::onLoad);
        ServerEntityEvents.ENTITY_LOAD.register(SimTrace::load);
        ServerEntityEvents.ENTITY_UNLOAD.register(SimTrace::unload);
        ServerLivingEntityEvents.AFTER_DEATH.register(SimTrace::death);
        // The four after-damage hooks get the amount actually taken, not the base amount, and only
        // Tourney also receives the blocked flag. Fabric runs them in this registration order.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((e, src, base, taken, blocked) -> Tracker.onDamage(e, src, taken));
        ServerLivingEntityEvents.AFTER_DAMAGE.register((e, src, base, taken, blocked) -> SimTrace.damage(e, src, taken));
        ServerLivingEntityEvents.AFTER_DAMAGE.register((e, src, base, taken, blocked) -> FightLog.damage(e, src, taken));
        ServerLivingEntityEvents.AFTER_DAMAGE.register((e, src, base, taken, blocked) -> Tourney.damage(e, src, taken, blocked));
        // Diagnostic hook. When a creeper takes damage whose direct source is a class_1665, it
        // logs the shooter's name (or "-" when that is not a player), the amount, and the
        // creeper's regen timer, last damage taken and fuse, read through the mixin accessors.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((e, src, amt) -> {
            if (e instanceof class_1548 cr && src.method_5526() instanceof class_1665) {
                Tracker.LOG.info("[cbot] arrowtry {} creeper amount {} regen {} last {} fuse {}",
                        src.method_5529() instanceof class_3222 ap ? ap.method_5477().getString() : "-",
                        Tracker.fmt(amt), ((EntityRegenAccessor) cr).creeperpvp$getTimeUntilRegen(),
                        Tracker.fmt(((LivingDamageAccessor) cr).creeperpvp$getLastDamageTaken()),
                        ((CreeperFuseAccessor) cr).creeperpvp$getFuse());
            }
            // Always allows the damage, so this hook only logs and never changes a fight.
            return true;
        });
        // Tracker and Tourney are told of each lethal hit before Duel decides, so they record it
        // even when Duel.allowDeath returns false and the death is cancelled.
        ServerLivingEntityEvents.ALLOW_DEATH.register((e, src, amt) -> {
            Tracker.onLethal(e);
            Tourney.lethal(e, src, amt);
            return Duel.allowDeath(e);
        });
    }

    /** Deaths, detected from the deaths stat so a totem save does not count. */
    private static void watchDeaths(MinecraftServer server) {
        // Scans every online player on every tick. Comparing the stat with the last value seen per
        // UUID catches each death once, whatever caused it.
        for (class_3222 p : server.method_3760().method_14571()) {
            // Reads the deaths counter from the player's statistics, which only rises on a real
            // death.
            int deaths = p.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15421));
            // put returns the previous count. Null means the player has not been seen since
            // DEATH_STAT began, so a player who joins with deaths already on record is stored, not
            // announced. Going from 3 to 4 triggers one announcement.
            Integer prev = DEATH_STAT.put(p.method_5667(), deaths);
            if (prev != null && deaths > prev) {
                // The killer name is taken in this order: the method_6124 entity when set; else
                // "?" when there is no recorded damage source; else the name of the source's
                // method_5529 entity; else the source's own method_5525 name.
                class_1282 d = p.method_6081();
                class_1309 killer = p.method_6124();
                announceDeath(p, killer != null ? killer.method_5477().getString()
                        : d == null ? "?"
                        : d.method_5529() != null ? d.method_5529().method_5477().getString()
                        : d.method_5525());
                // Logs the block position, the damage source name, whether the position is inside
                // the world border ("in") or not ("OUT"), and method_5757, to help explain deaths.
                Tracker.LOG.info("[cbot] deathinfo {} at {} src {} border {} inwall {}",
                        p.method_5477().getString(), p.method_24515().method_23854(),
                        d == null ? "none" : d.method_5525(),
                        p.method_51469().method_8621().method_11952(p.method_24515()) ? "in" : "OUT",
                        p.method_5757());
                // Tourney hears of the death after the announcement and log line, with the same
                // damage source, which may be null.
                Tourney.onDeath(p, d);
            }
        }
    }

    /**
     * Package-level read access to the brain table for the other bot classes; null when the player
     * has no brain.
     */
    static Brain brainOf(UUID id) { return BRAINS.get(id); }
    static int brainCount() { return BRAINS.size(); }
    /**
     * The current value of the shared tick counter, the same one passed to brains and systems this
     * tick.
     */
    static int tickNow() { return tick; }
    /** Name for a participant: the bot's name, else the player's, else the raw id. */
    static String nameOrPlayer(MinecraftServer server, UUID id) {
        Brain b = BRAINS.get(id);
        if (b != null) return b.hands.name;
        // server may be null before start or after stop. In that case, or when no player has this
        // UUID online, the UUID string is returned.
        var sp = server == null ? null : server.method_3760().method_14602(id);
        return sp != null ? sp.method_5477().getString() : id.toString();
    }
    /** The brain that answers to a player: the live one, or a fresh level 3 one. */
    static Brain ensureBrain(MinecraftServer server, class_3222 p) {
        // Creates at level 3, unlike /bot add whose default is 2. The new brain also gets add's
        // tags and the kit function.
        Brain b = BRAINS.get(p.method_5667());
        return b != null ? b : add(server, p, 3);
    }

    /**
     * Being a bot means having a brain right now: a player stops being one on /bot remove, and
     * CreeperBot becomes one when the pack switch turns on.
     */
    static boolean isBot(UUID id) { return BRAINS.containsKey(id); }
    /**
     * Null when the player has no brain, or when the brain's opp is null.
     */
    static class_3222 opponentOf(UUID self) {
        Brain b = BRAINS.get(self); return b == null ? null : b.opp; }
    /**
     * Same lookup as nameOrPlayer, but falls back to "?" instead of the player's or UUID's name.
     */
    static String nameOf(UUID id) { Brain b = BRAINS.get(id); return b == null ? "?" : b.hands.name; }

    /** Players walking by a scripted velocity, in blocks per tick. */
    private static final Map<String, class_243> WALKERS = new HashMap<>();
    /**
     * Moves each scripted walker by its stored step on every tick.
     */
    private static void walk(MinecraftServer server) {
        for (var e : WALKERS.entrySet()) {
            // Looked up by name on every tick, so an entry outlives a logout and resumes when a
            // player with that name is back.
            var p = server.method_3760().method_14566(e.getKey());
            // Offline players and players failing method_5805 are skipped; their entries stay in
            // the table.
            if (p == null || !p.method_5805()) continue;
            // Adds the stored vector, whose y is always 0, to the current position and sets the
            // player there. With (0.25, 0, 0) the player moves 0.25 blocks along +X per tick, 5
            // blocks per second at 20 ticks per second.
            var v = p.method_73189().method_1019(e.getValue());
            p.method_5859(v.field_1352, v.field_1351, v.field_1350);
        }
    }

    /**
     * Systems run in a fixed order. Walkers move first, so everything after sees the new
     * positions. The pack bridge runs before the brain loop, so a brain it adds is driven in that
     * same tick. Tourney runs after every brain.
     */
    private static void tick(MinecraftServer server) {
        // Incremented first, so the first callback works with tick 1, and tick % 20 in the bridge
        // is 0 on ticks 20, 40 and so on.
        tick++;
        walk(server);
        Tracker.tick(tick);
        Tracker.sampleHumans(server);
        Practice.tick(server, tick);
        Coach.tick(server, tick);
        CannonSweep.tick();
        ComboSweep.tick();
        bridgeDataPack(server);
        FightLog.tick(server, tick);
        watchDeaths(server);
        Duel.tick(server);
        // Brains with their own knobs get them applied around their tick; the captured global
        // settings are applied to the others and restored afterwards
        boolean anyKnobs = false;
        // Scans for any brain carrying its own knobs; the save and restore below only happen when
        // one does.
        for (Brain b : BRAINS.values()) anyKnobs |= b.knobs != null;
        // When this is null, no brain applies anything and all of them tick on the shared settings
        // as they stand.
        Presets.Snapshot globals = anyKnobs ? Presets.capture() : null;
        // removeIf over the entry set drives the brains and drops stale ones in one pass;
        // returning true deletes that entry. Iteration follows insertion order.
        BRAINS.entrySet().removeIf(en -> {
            // A brain is driven only while a player with its UUID is online.
            var p = server.method_3760().method_14602(en.getKey());
            if (p == null) {
                // Keep the brain across reconnects so a rejoining bot is still driven;
                // only drop it after it has stayed gone for a while
                if (MISSING.merge(en.getKey(), 1, Integer::sum) > 200) {
                    // The count passes 200 on the 201st missing tick in a row, about ten seconds
                    // at the 50 ms per tick the ping command assumes. The brain's MISSING and
                    // FROM_PACK entries are dropped with it.
                    MISSING.remove(en.getKey());
                    FROM_PACK.remove(en.getKey());
                    return true;
                }
                return false;
            }
            // A present player clears its count, so only unbroken absence adds up: away 150 ticks,
            // back for one, then away again starts over from zero.
            MISSING.remove(en.getKey());
            // styleStep runs before this brain's knobs or the globals are applied, so it works
            // under whatever settings the previous apply left.
            en.getValue().styleStep(p, tick);
            // Each brain applies either its own knobs or the captured globals before its tick, so
            // settings applied for the previous brain do not carry into this one.
            if (globals != null) ((en.getValue().knobs != null) ? en.getValue().knobs : globals).apply();
            en.getValue().tick(p, tick);
            return false;
        });
        // Restores the captured globals after the last brain, so Tourney, commands and next tick's
        // systems see the shared values.
        if (globals != null) globals.apply();
        Tourney.tick(server, tick);
    }

    /** The data-pack bridge: #botai and #botlevel in cpvp.cfg drive the CreeperBot player's brain. */
    private static void bridgeDataPack(MinecraftServer server) {
        // Reads and writes the server scoreboard.
        var board = server.method_3845();
        var obj = board.method_1170("cpvp.cfg");
        // Without the cpvp.cfg objective the bridge does nothing.
        if (obj == null) return;
        // Every 20 ticks, writes 1 into the #brain holder's score in cpvp.cfg.
        if (tick % 20 == 0) board.method_1180(class_9015.method_55422("#brain"), obj).method_55410(1);
        // These are read-only lookups and may be null when the pack never set the score.
        var flag = board.method_55430(class_9015.method_55422("#botai"), obj);
        var level = board.method_55430(class_9015.method_55422("#botlevel"), obj);
        // Only the player named exactly CreeperBot is bridged; if that player is offline nothing
        // changes.
        var bot = server.method_3760().method_14566("CreeperBot");
        if (bot == null) return;
        // On only when #botai is exactly 1; a missing score, 0 or 2 all count as off.
        boolean on = flag != null && flag.method_55397() == 1;
        // A missing #botlevel gives 2, and other values are clamped to 1..3: 7 becomes 3, 0
        // becomes 1.
        int lvl = level == null ? 2 : Math.max(1, Math.min(3, level.method_55397()));
        var b = BRAINS.get(bot.method_5667());
        if (on && b == null) {
            // A brain made here is marked in FROM_PACK so that switching off later removes it.
            add(server, bot, lvl);
            FROM_PACK.put(bot.method_5667(), true);
        } else if (on) {
            // While the switch is 1, any existing brain, including one added by /bot add, gets its
            // level overwritten from #botlevel every tick.
            b.level = lvl;
        } else if (b != null && FROM_PACK.containsKey(bot.method_5667())) {
            // Switching off removes only brains the bridge made; a brain added by command keeps
            // running. stopAll ends the bot's ongoing actions.
            BRAINS.remove(bot.method_5667());
            FROM_PACK.remove(bot.method_5667());
            b.hands.stopAll();
        }
    }

    /**
     * Creates, registers and kits a brain for the player. The Hands is built from the player's
     * current name, which all later raw commands use.
     */
    private static Brain add(MinecraftServer server, class_3222 p, int level) {
        var b = new Brain(p.method_5667(), new Hands(server, p.method_5477().getString()), level);
        // Not manual, so the brain picks its own plays; the drill commands set manual to true
        // afterwards.
        b.manual = false;
        // Stored before the raw commands run, so the brain exists even if a command fails.
        BRAINS.put(p.method_5667(), b);
        // Tags the player cpvp_bot and cpvp_seen, then runs the cpvp:kits/new function as that
        // player, all as text commands through Hands.
        b.hands.raw("tag " + b.hands.name + " add cpvp_bot");
        b.hands.raw("tag " + b.hands.name + " add cpvp_seen");
        b.hands.raw("execute as " + b.hands.name + " run function cpvp:kits/new");
        return b;
    }

    /**
     * Attaches every subcommand below to the creeperpvp literal passed in; the bot subtree is
     * attached last.
     */
    public static void register(CommandDispatcher<class_2168> d,
                                LiteralArgumentBuilder<class_2168> creeperpvp) {
        // Toggle: stops a running cannon sweep, otherwise starts one from the source's world and
        // position.
        creeperpvp.then(class_2170.method_9247("cansweep").executes(c -> {
            if (CannonSweep.running()) {
                CannonSweep.stop();
                reply(c.getSource(), "Cannon sweep stopped");
            } else {
                CannonSweep.start(c.getSource().method_9225(), c.getSource().method_9222());
                reply(c.getSource(), "Cannon sweep started, " + CannonSweep.remaining()
                        + " samples; results go to the log as [cbot] cansweep");
            }
            return 1;
        }));
        // Arguments are an environment word, a centre x and z, and a half-width from 1 to 300
        // blocks, giving a square of side 2*half+1.
        creeperpvp.then(class_2170.method_9247("lanereset")
                .then(class_2170.method_9244("env", StringArgumentType.word())
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                        .then(class_2170.method_9244("half",
                                                IntegerArgumentType.integer(1, 300))
                                                .executes(c -> {
                        // Only "netherite" in any case picks NETHERITE; every other word restores
                        // as DESERT.
                        var env = StringArgumentType.getString(c, "env").equalsIgnoreCase("netherite")
                                ? Lanes.Env.NETHERITE : Lanes.Env.DESERT;
                        int x = IntegerArgumentType.getInteger(c, "x");
                        int z = IntegerArgumentType.getInteger(c, "z");
                        int half = IntegerArgumentType.getInteger(c, "half");
                        var wrl = c.getSource().method_9225();
                        // Chunks are force-loaded first so the clearing and restore reach the
                        // whole square.
                        Lanes.forceLoad(wrl, new class_2338(x, Lanes.FLOOR, z), half);
                        // Entities are cleared before blocks are restored, and mismatches are
                        // counted after, so the warning reports blocks that still differ from the
                        // baseline after the restore.
                        Lanes.clearEntities(wrl, x - half, z - half, x + half, z + half);
                        int n = Lanes.restore(wrl, env, x - half, z - half, x + half, z + half);
                        int miss = Lanes.mismatches(wrl, env, x - half, z - half, x + half, z + half);
                        if (miss > 0) Tracker.LOG.warn("[cbot] lane {} {} {} still {} off baseline",
                                env, x, z, miss);
                        // Big lanes: release every chunk of the area, then keep the usual radius loaded
                        if (half > 120) {
                            // The shifts floor toward negative infinity. For x = 100 and half =
                            // 150, chunk x runs from -50 >> 4 = -4 to 250 >> 4 = 15.
                            for (int cx = (x - half) >> 4; cx <= (x + half) >> 4; cx++)
                                for (int cz = (z - half) >> 4; cz <= (z + half) >> 4; cz++)
                                    wrl.method_17988(cx, cz, false);
                            // After releasing the whole square, only a 120-block half-width around
                            // the centre is force-loaded again.
                            Lanes.forceLoad(wrl, new class_2338(x, Lanes.FLOOR, z), 120);
                        }
                        // The command's result is the count Lanes.restore returned, which execute
                        // store can capture.
                        return n;
                    }))))));
        Tourney.register(creeperpvp);
        Duel.register(creeperpvp);
        creeperpvp.then(class_2170.method_9247("kit")
                .then(class_2170.method_9247("save").executes(c -> {
                    // method_9207 needs a player as source; a console call fails before this body
                    // runs.
                    var p = c.getSource().method_9207();
                    try {
                        // The reply reports the number of stacks Kits.save returned; an
                        // IOException turns into an error reply, and the command still returns 1.
                        int n = Kits.save(p);
                        reply(c.getSource(), "Kit saved: " + n + " stacks in this layout. Rounds now give you this kit.");
                    } catch (IOException e) {
                        reply(c.getSource(), "Kit save failed: " + e.getMessage());
                    }
                    return 1;
                }))
                .then(class_2170.method_9247("load").executes(c -> {
                    var p = c.getSource().method_9207();
                    try {
                        // Kits.load returns false when the player has no saved kit, and the reply
                        // then shows how to save one.
                        reply(c.getSource(), Kits.load(p) ? "Kit loaded" : "No kit saved yet: /creeperpvp kit save");
                    } catch (IOException e) {
                        reply(c.getSource(), "Kit load failed: " + e.getMessage());
                    }
                    return 1;
                }))
                .then(class_2170.method_9247("clear").executes(c -> {
                    var p = c.getSource().method_9207();
                    try {
                        // Deletes kits/<lowercased player name>.nbt, relative to the server's
                        // working directory. A missing file is not an error, so the same reply
                        // follows either way.
                        Files.deleteIfExists(Path
                                .of("kits", p.method_5477().getString().toLowerCase() + ".nbt"));
                        reply(c.getSource(), "Saved kit removed: rounds give the test-fight kit again");
                    } catch (IOException e) {
                        reply(c.getSource(), "Kit clear failed: " + e.getMessage());
                    }
                    return 1;
                }))
                // The saved kit, or the test-fight kit when none loads
                .then(class_2170.method_9247("apply").executes(c -> {
                    var p = c.getSource().method_9207();
                    boolean loaded = false;
                    // A load failure is logged and counted as no kit, so the player still gets the
                    // fight kit below.
                    try { loaded = Kits.load(p); }
                    catch (IOException e) { Tracker.LOG.warn("[cbot] kit load failed for {}: {}",
                            p.method_5477().getString(), e.toString()); }
                    // Runs the cpvp:dev/fight_kit function as this command's source when no saved
                    // kit was loaded.
                    if (!loaded) c.getSource().method_9211().method_3734().method_44252(
                            c.getSource(), "function cpvp:dev/fight_kit");
                    return 1;
                })));
        // Sets food and saturation of the targets; saturation is capped at the food level
        creeperpvp.then(class_2170.method_9247("food")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("food", IntegerArgumentType.integer(0, 20))
                                .then(class_2170.method_9244("saturation",
                                                DoubleArgumentType.doubleArg(0.0, 20.0))
                                        .executes(c -> {
                                    int food = IntegerArgumentType.getInteger(c, "food");
                                    // Saturation is capped at the food level: food 6 with
                                    // saturation 10 stores 6.0; food 15 with 10 stores 10.0.
                                    float sat = (float) Math.min(food,
                                            DoubleArgumentType.getDouble(c, "saturation"));
                                    int n = 0;
                                    // Applies to every player the selector matches; the result is
                                    // how many were set.
                                    for (class_3222 p : class_2186.method_9312(c, "targets")) {
                                        p.method_7344().method_7580(food);
                                        p.method_7344().method_7581(sat);
                                        n++;
                                    }
                                    return n;
                                })))));
        creeperpvp.then(class_2170.method_9247("fightlog")
                .then(class_2170.method_9247("mark").then(class_2170.method_9244("text",
                        StringArgumentType.greedyString()).executes(c -> {
                    // Writes the free text into the fight log as a marker.
                    FightLog.mark(StringArgumentType.getString(c, "text"));
                    return 1;
                })))
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    FightLog.on = BoolArgumentType.getBool(c, "on");
                    // Turning the log off also closes its writer.
                    if (!FightLog.on) FightLog.close();
                    reply(c.getSource(), "Fight log " + (FightLog.on ? "on" : "off"));
                    return 1;
                })));
        creeperpvp.then(class_2170.method_9247("simtrace")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    SimTrace.on = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Sim trace " + (SimTrace.on ? "on" : "off"));
                    return 1;
                })));
        creeperpvp.then(class_2170.method_9247("lanepit")
                .then(class_2170.method_9244("r", IntegerArgumentType.integer(0, 40))
                        .then(class_2170.method_9244("d", IntegerArgumentType.integer(0, 8))
                                .executes(c -> {
                    // Both values go straight into static fields on Lanes; the argument types keep
                    // r within 0..40 and d within 0..8.
                    Lanes.pitR = IntegerArgumentType.getInteger(c, "r");
                    Lanes.pitD = IntegerArgumentType.getInteger(c, "d");
                    reply(c.getSource(), "Lane pit: platform half-width " + Lanes.pitR + ", drop " + Lanes.pitD);
                    return 1;
                }))));
        creeperpvp.then(class_2170.method_9247("combolanes")
                .executes(c -> { reply(c.getSource(), "Combo lanes: " + ComboSweep.envMode
                        + ", spacing " + ComboSweep.spacing); return 1; })
                .then(class_2170.method_9244("mode", StringArgumentType.word())
                        .then(class_2170.method_9244("spacing", IntegerArgumentType.integer(32, 256))
                        .executes(c -> {
                    // Lowercased before the check, so "Desert" is accepted and stored as "desert".
                    String env = StringArgumentType.getString(c, "mode").toLowerCase();
                    if (!env.matches("both|desert|netherite|legacy")) {
                        reply(c.getSource(), "Mode must be both, desert, netherite or legacy");
                        return 0;
                    }
                    ComboSweep.envMode = env;
                    ComboSweep.spacing = IntegerArgumentType.getInteger(c, "spacing");
                    reply(c.getSource(), "Combo lanes: " + env + ", spacing " + ComboSweep.spacing);
                    return 1;
                }))));
        creeperpvp.then(class_2170.method_9247("combosweep")
                .executes(c -> {
                    if (ComboSweep.running()) reply(c.getSource(), "Combo sweep at "
                            + ComboSweep.progress() + "; run with 0 to stop it");
                    else {
                        // The no-argument form starts with 400 per combo and leaves compact as the
                        // last command set it.
                        ComboSweep.start(c.getSource().method_9225(), c.getSource().method_9222(), 400);
                        reply(c.getSource(), "Combo sweep started: " + ComboSweep.progress());
                    }
                    return 1;
                })
                .then(class_2170.method_9244("perCombo", IntegerArgumentType.integer(0, 5000)).executes(c -> {
                    int n = IntegerArgumentType.getInteger(c, "perCombo");
                    // 0 stops the sweep; any other count starts a non-compact one.
                    if (n == 0) { ComboSweep.stop(); reply(c.getSource(), "Combo sweep stopped"); }
                    else {
                        ComboSweep.compact = false;
                        ComboSweep.start(c.getSource().method_9225(), c.getSource().method_9222(), n);
                        reply(c.getSource(), "Combo sweep started: " + ComboSweep.progress());
                    }
                    return 1;
                })
                        .then(class_2170.method_9247("compact").executes(c -> {
                    // The compact form needs a perCombo argument; a value of 0 here starts a
                    // compact sweep instead of stopping.
                    ComboSweep.compact = true;
                    ComboSweep.start(c.getSource().method_9225(), c.getSource().method_9222(),
                            IntegerArgumentType.getInteger(c, "perCombo"));
                    reply(c.getSource(), "Compact combo sweep started: " + ComboSweep.progress());
                    return 1;
                }))));
        // Replay the setups read from a file
        creeperpvp.then(class_2170.method_9247("comboreplay")
                .then(class_2170.method_9244("file", StringArgumentType.greedyString()).executes(c -> {
                    try {
                        // The file path is taken as typed, relative to the working directory. Any
                        // exception while reading is reported, and the command returns 0.
                        ComboSweep.replay(c.getSource().method_9225(), c.getSource().method_9222(),
                                Path.of(StringArgumentType.getString(c, "file")));
                    } catch (Exception e) {
                        reply(c.getSource(), "Could not read the setups: " + e.getMessage());
                        return 0;
                    }
                    reply(c.getSource(), "Combo replay started: " + ComboSweep.progress());
                    return 1;
                })));
        // Make a player walk by a scripted velocity each tick; (0,0) stops it
        creeperpvp.then(class_2170.method_9247("walker")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                .then(class_2170.method_9244("vx", DoubleArgumentType.doubleArg(-1.0, 1.0))
                .then(class_2170.method_9244("vz", DoubleArgumentType.doubleArg(-1.0, 1.0)).executes(c -> {
                    String n = StringArgumentType.getString(c, "name");
                    double vx = DoubleArgumentType.getDouble(c, "vx");
                    double vz = DoubleArgumentType.getDouble(c, "vz");
                    // (0, 0) removes the walker; any other pair replaces that name's stored step.
                    // The name is not checked against online players.
                    if (vx == 0 && vz == 0) WALKERS.remove(n);
                    else WALKERS.put(n, new class_243(vx, 0, vz));
                    reply(c.getSource(), n + " walks " + vx + ", " + vz + " a tick");
                    return 1;
                })))));
        // Cannon coach, single player only
        creeperpvp.then(class_2170.method_9247("coach")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    var p = c.getSource().method_9207();
                    boolean on = BoolArgumentType.getBool(c, "on");
                    // When method_3816 is true the coach refuses to turn on; turning it off is
                    // always allowed.
                    if (on && c.getSource().method_9211().method_3816()) {
                        reply(c.getSource(), "Cannon coach is single player only");
                        return 0;
                    }
                    Coach.toggle(p, on);
                    reply(c.getSource(), on
                            ? "Cannon coach on: green = creeper, red = TNT, grey = block first; flash + ping = place it now"
                            : "Cannon coach off");
                    return 1;
                })));
        creeperpvp.then(class_2170.method_9247("coachplan")
                .then(class_2170.method_9244("me", StringArgumentType.word())
                        .then(class_2170.method_9244("target", StringArgumentType.word()).executes(c -> {
                            var players = c.getSource().method_9211().method_3760();
                            // Both players are looked up by exact name among online players.
                            var me = players.method_14566(StringArgumentType.getString(c, "me"));
                            var tgt = players.method_14566(StringArgumentType.getString(c, "target"));
                            if (me == null || tgt == null) {
                                reply(c.getSource(), "coachplan: no such player");
                                return 0;
                            }
                            // A throwaway level 3 brain for me, never put in BRAINS, so the
                            // planning below drives no one.
                            Brain dummy = new Brain(me.method_5667(), null, 3);
                            // Sector search alone, timed
                            long t0 = System.nanoTime();
                            Brain.CoachPlan[] sects = dummy.coachSectors(me, tgt);
                            // Time for the sector search alone, converted from nanoseconds to
                            // milliseconds.
                            double ms = (System.nanoTime() - t0) / 1e6;
                            StringBuilder sec = new StringBuilder(String.format(
                                    Locale.ROOT, "coachplan sectors (%.0f ms):", ms));
                            // Prints eight sector slots, each as name/miss/tier, or "-" when the
                            // slot is null.
                            for (int i = 0; i < 8; i++) sec.append(' ').append(i)
                                    .append('=').append(sects[i] == null ? "-"
                                            : sects[i].name() + "/" + Tracker.fmt(sects[i].miss())
                                                    + "/t" + sects[i].tier());
                            reply(c.getSource(), sec.toString());
                            Brain.CoachPlan plan = dummy.coachPlan(me, tgt);
                            // Horizontal distance only; heights are ignored.
                            double dist = Math.hypot(me.method_23317() - tgt.method_23317(),
                                    me.method_23321() - tgt.method_23321());
                            // Without a plan, the reply shows coachWhy's reasons. With a plan,
                            // "nearest cell" is the smallest horizontal distance from me to the
                            // centre of plan.a() or of any step's block, measured at +0.5 on x and
                            // z.
                            reply(c.getSource(), plan == null
                                    ? String.format(Locale.ROOT,
                                    "coachplan d=%.1f hp=%.1f: NONE; rejects: %s",
                                    dist, me.method_6032(), dummy.coachWhy())
                                    : String.format(Locale.ROOT,
                                    "coachplan d=%.1f hp=%.1f: %s miss %.1f guard %s hurt %.1f wc %d tier %d nearest cell %.1f from me; steps %s",
                                    dist, me.method_6032(), plan.name(), plan.miss(), plan.guard(),
                                    plan.hurt(), plan.wc(), plan.tier(),
                                    Stream.concat(
                                                    Stream.of(plan.a()),
                                                    plan.steps().stream().map(Brain.CoachStep::on))
                                            .mapToDouble(b -> Math.hypot(
                                                    b.method_10263() + .5 - me.method_23317(),
                                                    b.method_10260() + .5 - me.method_23321()))
                                            .min().orElse(0),
                                    plan.steps()));
                            return 1;
                        }))));
        // Practice refills
        creeperpvp.then(class_2170.method_9247("practice")
                .executes(c -> { reply(c.getSource(), "Practice refills are " + (Practice.on ? "on" : "off")); return 1; })
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    // Sets the practice refill switch that Practice.tick reads every tick.
                    Practice.on = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Practice refills are now " + (Practice.on ? "on" : "off")
                            + " (creeper eggs, TNT, cobweb and a totem for everyone, pearls for humans)");
                    return 1;
                })));

        // Bot commands: which players the brain drives, drills and the knobs the bots fight with
        LiteralArgumentBuilder<class_2168> bot = class_2170.method_9247("bot");
        // The level may be left out, giving 2; with it, 1..3. An already driven player just gets
        // the new level.
        bot.then(class_2170.method_9247("add")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(c -> addCmd(c.getSource(), StringArgumentType.getString(c, "name"), 2))
                        .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 3))
                                .executes(c -> addCmd(c.getSource(), StringArgumentType.getString(c, "name"),
                                        IntegerArgumentType.getInteger(c, "level"))))));
        bot.then(class_2170.method_9247("remove")
                .then(class_2170.method_9244("name", StringArgumentType.word()).executes(c -> {
                    // player() has already reported the missing name to the source.
                    var p = player(c.getSource(), StringArgumentType.getString(c, "name"));
                    if (p == null) return 0;
                    // Removes the brain whatever added it, clearing its pack mark too. The reply
                    // is the same when the player had no brain.
                    Brain b = BRAINS.remove(p.method_5667());
                    FROM_PACK.remove(p.method_5667());
                    if (b != null) b.hands.stopAll();
                    reply(c.getSource(), p.method_5477().getString() + " is no longer driven by the brain");
                    return 1;
                })));
        bot.then(class_2170.method_9247("calibrate")
                .then(class_2170.method_9244("name", StringArgumentType.word()).executes(c -> {
                    var p = player(c.getSource(), StringArgumentType.getString(c, "name"));
                    if (p == null) return 0;
                    var b = BRAINS.get(p.method_5667());
                    // A player without a brain gets a level 3 one first, complete with tags and
                    // kit.
                    if (b == null) b = add(c.getSource().method_9211(), p, 3);
                    // One tick runs before calibrating, so the brain works from fresh state; manual
                    // during it, so that tick picks no play of its own.
                    boolean manual = b.manual;
                    // The saved manual flag is put back after the priming tick, so calibration
                    // does not change whether the brain picks its own plays later.
                    b.manual = true;
                    b.tick(p, tick);
                    b.manual = manual;
                    b.calibrate();
                    reply(c.getSource(), "Calibrating " + p.method_5477().getString()
                            + " facing +X; results go to the server log ([cbot] cal:)");
                    return 1;
                })));
        // Drill a named recipe at the given range; the outcome goes to the server log
        bot.then(class_2170.method_9247("calib")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                .then(class_2170.method_9244("range", DoubleArgumentType.doubleArg(0.0, 60.0))
                .then(class_2170.method_9244("recipe", StringArgumentType.greedyString()).executes(c -> {
                    var p = player(c.getSource(), StringArgumentType.getString(c, "name"));
                    if (p == null) return 0;
                    var b = BRAINS.get(p.method_5667());
                    if (b == null) b = add(c.getSource().method_9211(), p, 3);
                    // The recipe name is lowercased; range is limited to 0..60 by the argument
                    // type.
                    b.ownRecipe = StringArgumentType.getString(c, "recipe").toLowerCase();
                    b.ownRange = DoubleArgumentType.getDouble(c, "range");
                    boolean ok;
                    // manual is set to true and stays true after this drill. Anything thrown,
                    // errors included, is logged with its stack trace and the command returns 0.
                    try { b.manual = true; b.tick(p, tick); ok = b.force("recipe"); }
                    catch (Throwable e) {
                        Tracker.LOG.error("[cbot] calib {} on {} threw",
                                b.ownRecipe, p.method_5477().getString(), e);
                        return 0;
                    }
                    // The outcome goes only to the server log; the sender gets no chat reply.
                    Tracker.LOG.info("[cbot] calib {} {} {}",
                            p.method_5477().getString(), b.ownRecipe,
                            ok ? "started" : "could not start");
                    return ok ? 1 : 0;
                })))));
        // Force one named technique on a bot right now
        bot.then(class_2170.method_9247("do")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                .then(class_2170.method_9244("technique", StringArgumentType.word()).executes(c -> {
                    var p = player(c.getSource(), StringArgumentType.getString(c, "name"));
                    if (p == null) return 0;
                    var b = BRAINS.get(p.method_5667());
                    // As with calibrate, a brain is created at level 3 when the player has none.
                    if (b == null) b = add(c.getSource().method_9211(), p, 3);
                    String tech = StringArgumentType.getString(c, "technique");
                    boolean ok;
                    try {
                        // manual, as force() makes it, before the tick, so the tick picks no play of its own
                        b.manual = true;
                        b.tick(p, tick);
                        ok = b.force(tech);
                    } catch (Throwable e) {
                        Tracker.LOG.error("[cbot] drill {} on {} threw",
                                tech, p.method_5477().getString(), e);
                        // Unlike calib, the sender also sees the exception's text.
                        reply(c.getSource(), tech + " threw " + e + " - see the server log");
                        return 0;
                    }
                    reply(c.getSource(), ok
                            ? p.method_5477().getString() + " doing " + tech
                            : p.method_5477().getString() + " could not start " + tech
                                    + " here");
                    return ok ? 1 : 0;
                }))));
        bot.then(class_2170.method_9247("step")
                .executes(c -> { reply(c.getSource(), "Launch footwork is " + Brain.launchStep
                        + " (forward, stap or hold)"); return 1; })
                .then(class_2170.method_9244("mode", StringArgumentType.word()).executes(c -> {
                    String m = StringArgumentType.getString(c, "mode");
                    // Checked exactly, so "Forward" is rejected.
                    if (!m.equals("forward") && !m.equals("stap") && !m.equals("hold")) {
                        reply(c.getSource(), "Footwork must be forward, stap or hold"); return 0;
                    }
                    Brain.launchStep = m;
                    reply(c.getSource(), "Launch footwork is now " + m);
                    return 1;
                })));
        bot.then(class_2170.method_9247("regear")
                .then(class_2170.method_9244("name", StringArgumentType.word()).executes(c -> {
                    var p = player(c.getSource(), StringArgumentType.getString(c, "name"));
                    if (p == null) return 0;
                    var b = BRAINS.get(p.method_5667());
                    if (b == null) {
                        reply(c.getSource(), p.method_5477().getString() + " is not driven by the brain");
                        return 0;
                    }
                    b.regear();
                    reply(c.getSource(), "Regeared " + p.method_5477().getString());
                    return 1;
                })));
        bot.then(class_2170.method_9247("attack")
                .executes(c -> { reply(c.getSource(), "Launch swings go through " + Brain.attackMode
                        + " (herobot or direct)"); return 1; })
                .then(class_2170.method_9244("mode", StringArgumentType.word()).executes(c -> {
                    String m = StringArgumentType.getString(c, "mode");
                    // Checked exactly, so only lowercase herobot and direct are accepted.
                    if (!m.equals("herobot") && !m.equals("direct")) {
                        reply(c.getSource(), "Attack mode must be herobot or direct"); return 0;
                    }
                    Brain.attackMode = m;
                    reply(c.getSource(), "Launch swings now go through " + m);
                    return 1;
                })));
        // Which recipe the combo work builds: a family name or one setup's full name
        bot.then(class_2170.method_9247("recipe")
                .executes(c -> {
                    // Family names are preset names cut at the first - or ~: "abc-2" and "abc~x"
                    // both give "abc". The LinkedHashSet drops repeats and keeps first-seen order.
                    Set<String> fams = new LinkedHashSet<>();
                    for (var p : TrajectoryPreset.PRESETS)
                        fams.add(p.getName().split("[-~]")[0]);
                    reply(c.getSource(), "Recipe is " + Brain.recipeName + " ("
                            + TrajectoryPreset.findPresets(Brain.recipeName).size()
                            + " setups); families: " + String.join(" ", fams)
                            + "; a family name or one setup's full name");
                    return 1;
                })
                .then(class_2170.method_9244("name", StringArgumentType.greedyString()).executes(c -> {
                    String name = StringArgumentType.getString(c, "name");
                    // Checked with the name as typed but stored lowercased, so both recipe lookups
                    // and the stored name follow TrajectoryPreset's matching rules.
                    if (TrajectoryPreset.findPresets(name).isEmpty()) {
                        reply(c.getSource(), "No recipe called " + name); return 0;
                    }
                    Brain.recipeName = name.toLowerCase();
                    reply(c.getSource(), "Recipe is now " + Brain.recipeName);
                    return 1;
                })));
        bot.then(class_2170.method_9247("cannonshape")
                .executes(c -> { reply(c.getSource(), "Cannon shape is "
                        + Brain.cannonShape.name().toLowerCase() + " (body, lob, roller or any)"); return 1; })
                .then(class_2170.method_9244("shape", StringArgumentType.word()).executes(c -> {
                    try {
                        // The word is uppercased before valueOf, so "lob" selects LOB; an unknown
                        // word throws IllegalArgumentException, which gives the error reply.
                        Brain.cannonShape = BlastTable.HitZone.valueOf(
                                StringArgumentType.getString(c, "shape").toUpperCase());
                    } catch (IllegalArgumentException e) {
                        reply(c.getSource(), "Shape must be body, lob, roller or any"); return 0;
                    }
                    reply(c.getSource(), "Cannon shape is now " + Brain.cannonShape.name().toLowerCase());
                    return 1;
                })));
        // Recipe guard: auto, none, or wall/shield/step joined by +
        bot.then(class_2170.method_9247("recipeguard")
                .executes(c -> { reply(c.getSource(), "Recipe guard is " + Brain.recipeGuard
                        + " (auto, none, or wall/shield/step joined by +)"); return 1; })
                .then(class_2170.method_9244("guard", StringArgumentType.word()).executes(c -> {
                    String g = StringArgumentType.getString(c, "guard").toLowerCase();
                    // Accepts auto, none, or one or more of wall, shield and step joined by +,
                    // such as "wall+step" or "shield+shield"; "wall+" and "wall,step" fail.
                    if (!g.matches("auto|none|(wall|shield|step)(\\+(wall|shield|step))*")) {
                        reply(c.getSource(), "Guard must be auto, none, or wall/shield/step joined by +");
                        return 0;
                    }
                    Brain.recipeGuard = g;
                    reply(c.getSource(), "Recipe guard is now " + g);
                    return 1;
                })));
        // Simulated ping, 0 = off
        bot.then(class_2170.method_9247("pingms")
                .then(class_2170.method_9244("ms", IntegerArgumentType.integer(0, 1000)).executes(c -> {
                    // Only stored on Brain; the reply reads the value back from the field.
                    Brain.pingMs = IntegerArgumentType.getInteger(c, "ms");
                    reply(c.getSource(), "Simulated ping " + Brain.pingMs
                            + " ms round trip (0 = off)");
                    return 1;
                })));
        // Per-packet uplink jitter on top of the fixed ping
        bot.then(class_2170.method_9247("pingjitter")
                .then(class_2170.method_9244("ms", IntegerArgumentType.integer(0, 500)).executes(c -> {
                    Brain.pingJitterMs = IntegerArgumentType.getInteger(c, "ms");
                    reply(c.getSource(), "Uplink jitter 0.." + Brain.pingJitterMs
                            + " ms per packet (0 = off)");
                    return 1;
                })));
        bot.then(class_2170.method_9247("pingcomp")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.pingComp = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), Brain.pingComp
                            ? "Bots act early by their ping (learned rhythm)" : "Bots act on what they see");
                    return 1;
                })));
        // Defence reaction lag in ticks
        bot.then(class_2170.method_9247("ping")
                .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, 20)).executes(c -> {
                    Brain.pingTicks = IntegerArgumentType.getInteger(c, "ticks");
                    // Converted at 50 ms per tick: 4 ticks are shown as 200 ms.
                    reply(c.getSource(), "Defence reactions pay a " + Brain.pingTicks
                            + " tick round trip (" + (Brain.pingTicks * 50) + " ms)");
                    return 1;
                })));
        bot.then(class_2170.method_9247("wavebounce")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.waveBounce = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Wave bounce " + (Brain.waveBounce ? "on" : "off"));
                    return 1;
                })));
        bot.then(class_2170.method_9247("style")
                .then(class_2170.method_9244("name", StringArgumentType.greedyString()).executes(c -> {
                    // Trimmed and lowercased but not checked against any list, so any text is
                    // stored.
                    Brain.style = StringArgumentType.getString(c, "name").trim().toLowerCase();
                    reply(c.getSource(), "Bots now fight with: " + Brain.style);
                    return 1;
                })));
        bot.then(class_2170.method_9247("pearl")
                .then(class_2170.method_9244("on", BoolArgumentType.bool())
                .executes(c -> { Brain.pearlOn = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Pearl chase " + (Brain.pearlOn ? "on" : "off")); return 1; })
                .then(class_2170.method_9244("near", DoubleArgumentType.doubleArg(4.0, 60.0))
                        .then(class_2170.method_9244("far", DoubleArgumentType.doubleArg(4.0, 80.0))
                        .then(class_2170.method_9244("short", DoubleArgumentType.doubleArg(0.0, 20.0))
                                .executes(c -> {
                            Brain.pearlOn = BoolArgumentType.getBool(c, "on");
                            Brain.pearlNear = DoubleArgumentType.getDouble(c, "near");
                            Brain.pearlFar = DoubleArgumentType.getDouble(c, "far");
                            Brain.pearlShort = DoubleArgumentType.getDouble(c, "short");
                            reply(c.getSource(), "Pearl chase " + Brain.pearlOn + ": fleeing past "
                                    + Brain.pearlNear + ", always past " + Brain.pearlFar
                                    + ", lands " + Brain.pearlShort + " short");
                            return 1;
                        }))))));
        bot.then(class_2170.method_9247("heightaware")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.heightAware = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Cannon rows scored by burst height "
                            + (Brain.heightAware ? "on" : "off"));
                    return 1;
                })));
        // Below this health the bot shields or walls its own web TNT
        bot.then(class_2170.method_9247("webguard")
                .then(class_2170.method_9244("hp", DoubleArgumentType.doubleArg(0.0, 40.0)).executes(c -> {
                    Brain.webGuardHp = DoubleArgumentType.getDouble(c, "hp");
                    reply(c.getSource(), "Below " + Brain.webGuardHp
                            + " hp the bot shields (or walls) its own web TNT");
                    return 1;
                })));
        // Distance band the style all bots hold off the opponent
        bot.then(class_2170.method_9247("band")
                .then(class_2170.method_9244("near", DoubleArgumentType.doubleArg(2.0, 40.0))
                .then(class_2170.method_9244("far", DoubleArgumentType.doubleArg(2.0, 50.0)).executes(c -> {
                    // Both bounds are stored as given; the argument types keep near within 2..40
                    // and far within 2..50.
                    Brain.bandNear = DoubleArgumentType.getDouble(c, "near");
                    Brain.bandFar = DoubleArgumentType.getDouble(c, "far");
                    reply(c.getSource(), "Style all holds " + Brain.bandNear + "-" + Brain.bandFar
                            + " blocks off");
                    return 1;
                }))));
        // Health lead over the opponent at which the bot closes in
        bot.then(class_2170.method_9247("pressure")
                .then(class_2170.method_9244("margin", DoubleArgumentType.doubleArg(0.0, 40.0)).executes(c -> {
                    Brain.pressureMargin = DoubleArgumentType.getDouble(c, "margin");
                    reply(c.getSource(), "Closes in when " + Brain.pressureMargin + "+ health ahead");
                    return 1;
                })));
        // Minimum range for the wind charged cannon in style all
        bot.then(class_2170.method_9247("wcrange")
                .then(class_2170.method_9244("min", DoubleArgumentType.doubleArg(0.0, 60.0)).executes(c -> {
                    Brain.wcMinRange = DoubleArgumentType.getDouble(c, "min");
                    reply(c.getSource(), "Style all fires the wind charged cannon from "
                            + Brain.wcMinRange + " out");
                    return 1;
                })));
        bot.then(class_2170.method_9247("bowfights")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.bowInFights = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Bow creeper in style all "
                            + (Brain.bowInFights ? "on" : "off"));
                    return 1;
                })));
        bot.then(class_2170.method_9247("frontline")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.frontLine = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Standoff front block " + (Brain.frontLine ? "on" : "off"));
                    return 1;
                })));
        // Bots eat gapples only when at least this far from the opponent
        bot.then(class_2170.method_9247("gapdist")
                .then(class_2170.method_9244("d", DoubleArgumentType.doubleArg(0.0, 100.0)).executes(c -> {
                    Brain.gapDist = DoubleArgumentType.getDouble(c, "d");
                    reply(c.getSource(), "Bots eat gapples only " + Brain.gapDist + "+ blocks from the opponent");
                    return 1;
                })));
        // A gapple is cut when the opponent comes within this distance
        bot.then(class_2170.method_9247("eatcut")
                .then(class_2170.method_9244("d", DoubleArgumentType.doubleArg(0.0, 60.0)).executes(c -> {
                    Brain.eatCutDist = DoubleArgumentType.getDouble(c, "d");
                    reply(c.getSource(), "A gapple is cut when they come within " + Brain.eatCutDist);
                    return 1;
                })));
        // Presets of the tuning settings
        bot.then(class_2170.method_9247("preset")
                .then(class_2170.method_9247("save").then(class_2170.method_9244("name",
                        StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "name");
                    // The reply includes the count Presets.save returned; an IOException becomes
                    // an error reply, and the command still returns 1.
                    try { reply(c.getSource(), "Preset " + name + " saved: " + Presets.save(name) + " settings"); }
                    catch (IOException e) { reply(c.getSource(), "Preset save failed: " + e.getMessage()); }
                    return 1;
                })))
                .then(class_2170.method_9247("load").then(class_2170.method_9244("name",
                        StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "name");
                    try {
                        int n = Presets.load(name);
                        // A negative count from Presets.load means no preset by that name.
                        reply(c.getSource(), n < 0 ? "No preset " + name
                                : "Preset " + name + " loaded: " + n + " settings");
                    } catch (IOException e) { reply(c.getSource(), "Preset load failed: " + e.getMessage()); }
                    return 1;
                }))));
        bot.then(class_2170.method_9247("web")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.webOn = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "TNT web " + (Brain.webOn ? "on" : "off"));
                    return 1;
                })));
        // Defensive countering against the opponent's blast threats
        bot.then(class_2170.method_9247("defend")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.defendOn = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), Brain.defendOn
                            ? "Bots meet their opponent's creepers and TNT with shield, block or a sprint"
                            : "Bots no longer defend against blasts on their own");
                    return 1;
                })));
        // Cannon lead as a factor of the opponent's velocity
        bot.then(class_2170.method_9247("cannonlead")
                .then(class_2170.method_9244("factor", DoubleArgumentType.doubleArg(0.0, 2.0)).executes(c -> {
                    Brain.cannonLead = DoubleArgumentType.getDouble(c, "factor");
                    reply(c.getSource(), "Cannons lead the opponent by " + Brain.cannonLead + " of their velocity");
                    return 1;
                })));
        // Let recipe builds first step up to two blocks to a better spot
        bot.then(class_2170.method_9247("recipestep")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.recipeStep = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), Brain.recipeStep
                            ? "Recipe builds may first step up to two blocks to a better spot"
                            : "Recipe builds go from where the bot stands");
                    return 1;
                })));
        // Max angle off the bot-to-creeper line a cannon shot may fly
        bot.then(class_2170.method_9247("recipemaxturn")
                .then(class_2170.method_9244("degrees", DoubleArgumentType.doubleArg(0.0, 180.0)).executes(c -> {
                    Brain.recipeMaxTurn = DoubleArgumentType.getDouble(c, "degrees");
                    reply(c.getSource(), "Cannon shots fly within " + Brain.recipeMaxTurn
                            + " degrees of the bot-to-creeper line, or wider only behind a shield");
                    return 1;
                })));
        // Bow creeper drill knobs
        bot.then(class_2170.method_9247("bow")
                .then(class_2170.method_9244("pitch", DoubleArgumentType.doubleArg(-90.0, 30.0))
                .then(class_2170.method_9244("draw", IntegerArgumentType.integer(1, 40))
                .then(class_2170.method_9244("jumpwait", IntegerArgumentType.integer(0, 20)).executes(c -> {
                    Brain.bowPitch = DoubleArgumentType.getDouble(c, "pitch");
                    Brain.bowDraw = IntegerArgumentType.getInteger(c, "draw");
                    Brain.bowJumpWait = IntegerArgumentType.getInteger(c, "jumpwait");
                    reply(c.getSource(), "Bow creeper: pitch " + Brain.bowPitch + ", draw "
                            + Brain.bowDraw + ", jump wait " + Brain.bowJumpWait);
                    return 1;
                })))));
        bot.then(class_2170.method_9247("bowhits")
                .then(class_2170.method_9244("hits", IntegerArgumentType.integer(0, 12)).executes(c -> {
            Brain.bowHits = IntegerArgumentType.getInteger(c, "hits");
            reply(c.getSource(), "Bow creeper: " + (Brain.bowHits == 0
                    ? "sword hits from the table" : Brain.bowHits + " sword hits"));
            return 1;
        })));
        bot.then(class_2170.method_9247("bowgap")
                .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, 30)).executes(c -> {
            Brain.bowGap = IntegerArgumentType.getInteger(c, "ticks");
            reply(c.getSource(), "Bow creeper: " + Brain.bowGap + " ticks from the arrow to the egg");
            return 1;
        })));
        bot.then(class_2170.method_9247("bowlong")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.bowLong = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Bow creeper 20-block move (rising pokes, late strong arrow): "
                            + Brain.bowLong);
                    return 1;
                })));
        bot.then(class_2170.method_9247("bowhuman")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.bowHuman = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Bow creeper human style (draw 3, pitch -12, gap 2, jump wait 2): "
                            + Brain.bowHuman);
                    return 1;
                })));
        bot.then(class_2170.method_9247("tipped")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .then(class_2170.method_9244("kind", StringArgumentType.word()).executes(c -> {
                    var p = c.getSource().method_9211().method_3760()
                            .method_14566(StringArgumentType.getString(c, "name"));
                    var b = p == null ? null : brainOf(p.method_5667());
                    reply(c.getSource(), b == null ? "no brain"
                            : b.forceTipped(StringArgumentType.getString(c, "kind")));
                    return 1;
                }))));
        bot.then(class_2170.method_9247("walkcheck")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                        .executes(c -> {
                    var p = c.getSource().method_9211().method_3760()
                            .method_14566(StringArgumentType.getString(c, "name"));
                    var b = p == null ? null : brainOf(p.method_5667());
                    reply(c.getSource(), b == null ? "no brain" : b.walkCheck(
                            IntegerArgumentType.getInteger(c, "x"),
                            IntegerArgumentType.getInteger(c, "z")));
                    return 1;
                })))));
        bot.then(class_2170.method_9247("edgecheck")
                .then(class_2170.method_9244("name", StringArgumentType.word()).executes(c -> {
                    var p = c.getSource().method_9211().method_3760()
                            .method_14566(StringArgumentType.getString(c, "name"));
                    var b = p == null ? null : brainOf(p.method_5667());
                    reply(c.getSource(), b == null ? "no brain" : b.edgeReport());
                    return 1;
                })));
        bot.then(class_2170.method_9247("bowstep")
                .then(class_2170.method_9244("move", StringArgumentType.word())
                .then(class_2170.method_9244("jump", BoolArgumentType.bool()).executes(c -> {
                    Brain.bowStepMove = StringArgumentType.getString(c, "move");
                    Brain.bowStepJump = BoolArgumentType.getBool(c, "jump");
                    reply(c.getSource(), "Bow creeper steps: move " + Brain.bowStepMove
                            + ", jump " + Brain.bowStepJump);
                    return 1;
                }))));
        bot.then(class_2170.method_9247("bowfirst")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.bowFirst = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Bow creeper: arrow " + (Brain.bowFirst
                            ? "before the egg" : "after the egg, before the pokes"));
                    return 1;
                })));
        bot.then(class_2170.method_9247("bowafterhit")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.bowAfterHit = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), "Bow creeper order: " + (Brain.bowAfterHit
                            ? "egg, poke, then the arrow" : "arrow first"));
                    return 1;
                })));
        bot.then(class_2170.method_9247("bowlift")
                .then(class_2170.method_9244("blocks", DoubleArgumentType.doubleArg(-3.0, 5.0)).executes(c -> {
                    Brain.bowLift = DoubleArgumentType.getDouble(c, "blocks");
                    reply(c.getSource(), "Bow creeper (after the poke): aim " + Brain.bowLift
                            + " blocks above");
                    return 1;
                })));
        bot.then(class_2170.method_9247("bowmeet")
                .then(class_2170.method_9244("blocks", DoubleArgumentType.doubleArg(0.0, 12.0)).executes(c -> {
                    Brain.bowMeet = DoubleArgumentType.getDouble(c, "blocks");
                    reply(c.getSource(), "Bow creeper: arrow aimed " + Brain.bowMeet
                            + " blocks along the creeper's line");
                    return 1;
                })));
        // Cost gate: a recipe predicted to cost the bot more health than this is not built
        bot.then(class_2170.method_9247("recipemaxhurt")
                .then(class_2170.method_9244("hp", DoubleArgumentType.doubleArg(0.0, 40.0)).executes(c -> {
                    Brain.recipeMaxHurt = DoubleArgumentType.getDouble(c, "hp");
                    reply(c.getSource(), "Recipes predicted to cost the bot over "
                            + Brain.recipeMaxHurt + " health are not built");
                    return 1;
                })));
        // Accuracy gate: 0 builds however far off the best landing is
        bot.then(class_2170.method_9247("recipemaxmiss")
                .then(class_2170.method_9244("blocks", DoubleArgumentType.doubleArg(0.0, 50.0)).executes(c -> {
                    Brain.recipeMaxMiss = DoubleArgumentType.getDouble(c, "blocks");
                    reply(c.getSource(), Brain.recipeMaxMiss == 0
                            ? "Recipes build however far off the best landing is"
                            : "Recipes are not built when the best landing is over "
                            + Brain.recipeMaxMiss + " from the target");
                    return 1;
                })));
        bot.then(class_2170.method_9247("recipeforward")
                .then(class_2170.method_9244("on", BoolArgumentType.bool()).executes(c -> {
                    Brain.recipeForward = BoolArgumentType.getBool(c, "on");
                    reply(c.getSource(), Brain.recipeForward
                            ? "Recipes keep every part ahead of creeper A and the bot behind it"
                            : "Recipes may put parts anywhere around creeper A");
                    return 1;
                })));
        // Aim distance for recipe drills with no opponent; 0 uses the family's average
        bot.then(class_2170.method_9247("reciperange")
                .then(class_2170.method_9244("blocks", DoubleArgumentType.doubleArg(0.0, 60.0)).executes(c -> {
                    Brain.recipeRange = DoubleArgumentType.getDouble(c, "blocks");
                    reply(c.getSource(), Brain.recipeRange == 0
                            ? "Recipe drills aim at the family's average distance"
                            : "Recipe drills aim " + Brain.recipeRange + " blocks ahead when there is no opponent");
                    return 1;
                })));
        bot.then(class_2170.method_9247("cannonrange")
                .then(class_2170.method_9244("blocks", DoubleArgumentType.doubleArg(2.0, 16.0)).executes(c -> {
                    Brain.cannonRange = DoubleArgumentType.getDouble(c, "blocks");
                    reply(c.getSource(), "Drill cannons aim " + Brain.cannonRange
                            + " blocks ahead when there is no opponent");
                    return 1;
                })));
        // Cannon TNT delay in ticks; 0 uses the formula
        bot.then(class_2170.method_9247("cannondelay")
                .executes(c -> { reply(c.getSource(), "Cannon TNT delay is "
                        + (Brain.cannonDelay > 0 ? Brain.cannonDelay + " ticks" : "from the formula")); return 1; })
                .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, 19)).executes(c -> {
                    // 0 hands the delay back to the formula; 1..19 fixes it in ticks.
                    Brain.cannonDelay = IntegerArgumentType.getInteger(c, "ticks");
                    reply(c.getSource(), "Cannon TNT delay is now "
                            + (Brain.cannonDelay > 0 ? Brain.cannonDelay + " ticks" : "from the formula"));
                    return 1;
                })));
        bot.then(class_2170.method_9247("reach")
                .executes(c -> { reply(c.getSource(), "Launch reach is " + Brain.launchReach + " blocks"); return 1; })
                .then(class_2170.method_9244("blocks", DoubleArgumentType.doubleArg(2.0, 6.0)).executes(c -> {
                    // Limited to 2..6 blocks by the argument type.
                    Brain.launchReach = DoubleArgumentType.getDouble(c, "blocks");
                    reply(c.getSource(), "Launch reach is now " + Brain.launchReach + " blocks");
                    return 1;
                })));
        bot.then(class_2170.method_9247("rhythm")
                .executes(c -> { reply(c.getSource(), "Launch rhythm is " + Brain.launchRhythm
                        + " (spam or cut)"); return 1; })
                .then(class_2170.method_9244("mode", StringArgumentType.word()).executes(c -> {
                    String m = StringArgumentType.getString(c, "mode");
                    if (!m.equals("spam") && !m.equals("cut")) {
                        reply(c.getSource(), "Rhythm must be spam or cut"); return 0;
                    }
                    Brain.launchRhythm = m;
                    reply(c.getSource(), "Launch rhythm is now " + m);
                    return 1;
                })));
        // Ticks between the launch's hits; 0 uses the config
        bot.then(class_2170.method_9247("spacing")
                .executes(c -> { reply(c.getSource(), "Launch hit spacing is "
                        + (Brain.launchSpacing > 0 ? Brain.launchSpacing + " ticks" : "from the config"));
                        return 1; })
                .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, 20)).executes(c -> {
                    // 0 falls back to the config's spacing; 1..20 fixes it in ticks.
                    Brain.launchSpacing = IntegerArgumentType.getInteger(c, "ticks");
                    reply(c.getSource(), "Launch hit spacing is now "
                            + (Brain.launchSpacing > 0 ? Brain.launchSpacing + " ticks" : "from the config"));
                    return 1;
                })));
        bot.then(class_2170.method_9247("stats")
                .executes(c -> { stats(c.getSource()); return 1; })
                .then(class_2170.method_9247("reset").executes(c -> {
                    // Clears Tracker's stats; the brains themselves are kept.
                    Tracker.reset();
                    reply(c.getSource(), "Bot stats cleared");
                    return 1;
                })));
        bot.then(class_2170.method_9247("list").executes(c -> {
            // The empty notice is sent, and the result is still the brain count, which is 0 in
            // that case.
            if (BRAINS.isEmpty()) reply(c.getSource(), "No bots are driven by the brain");
            BRAINS.values().forEach(b -> reply(c.getSource(),
                    b.hands.name + " level " + b.level + ": " + b.doing()));
            return BRAINS.size();
        }));
        creeperpvp.then(bot);
    }

    /**
     * Shared by both forms of /bot add. A new player gets a brain at the given level; a driven one
     * only has its level changed. The reply is the same for both.
     */
    private static int addCmd(class_2168 src, String name, int level) {
        var p = player(src, name);
        if (p == null) return 0;
        var b = BRAINS.get(p.method_5667());
        if (b == null) add(src.method_9211(), p, level);
        else b.level = level;
        reply(src, p.method_5477().getString() + " is now driven by the brain at level " + level);
        return 1;
    }

    private static class_3222 player(class_2168 src, String name) {
        // Finds an online player by exact name.
        var p = src.method_9211().method_3760().method_14566(name);
        // On a miss, sends an error to the source and returns null, and callers return 0 without a
        // further reply.
        if (p == null) src.method_9213(class_2561.method_43470("[CreeperPvP] No player named " + name + " (spawn one with /playerspawn)"));
        return p;
    }

    /**
     * Per brain, prints total damage taken and pops or deaths, then one line per stat entry; each
     * line is also written to the server log.
     */
    private static void stats(class_2168 src) {
        if (BRAINS.isEmpty()) {
            reply(src, "No bots are driven by the brain");
            return;
        }
        for (Brain b : BRAINS.values()) {
            // Element 0 is damage taken and element 1 the pops/deaths count, shown cast to int.
            double[] dt = Tracker.taken(b.id);
            reply(src, b.hands.name + " (level " + b.level + "): took " + Tracker.fmt(dt[0])
                    + " damage, " + (int) dt[1] + " pops/deaths");
            for (var en : Tracker.stats(b.id).entrySet()) {
                Tracker.Stat s = en.getValue();
                String line = "  " + en.getKey() + ": used " + s.used + ", creeper hits " + s.creeperHits
                        + ", exploded " + s.explosions + ", within 3 blocks " + s.near
                        + (s.explosions > 0 ? ", avg miss " + Tracker.fmt(s.missSum / s.explosions) : "")
                        + ", damage " + Tracker.fmt(s.damage);
                reply(src, line);
                Tracker.LOG.info("[cbot] stats {} {}", b.hands.name, line.trim());
            }
        }
    }

    /** Last seen deaths stat per player. */
    private static final Map<UUID, Integer> DEATH_STAT = new HashMap<>();

    /** Per-name death tally, announced with a title and a chat line after each death. */
    private static final Map<String, Integer> DEATHS = new LinkedHashMap<>();
    /**
     * Counts the death under the player's name, builds a tally of all deaths so far, and shows it
     * to every online non-bot player as a title, subtitle and chat line.
     */
    private static void announceDeath(class_3222 dead, String killer) {
        // Does nothing while no server is stored.
        if (server == null) return;
        final var deadName = dead.method_5477().getString();
        // Tallies are keyed by name, not UUID, and kept in first-death order.
        DEATHS.merge(deadName, 1, Integer::sum);
        StringBuilder tally = new StringBuilder();
        // After CreeperBot dies twice and one other player once, the tally reads "CreeperBot 2", a
        // comma, then that player's name and 1.
        for (var e : DEATHS.entrySet()) {
            if (!tally.isEmpty()) tally.append(", ");
            tally.append(e.getKey()).append(' ').append(e.getValue());
        }
        var title = class_2561.method_43470(deadName + " died").method_27692(class_124.field_1061);
        var sub = class_2561.method_43470("by " + killer + "  (deaths: " + tally + ")").method_27692(class_124.field_1080);
        for (class_3222 sp : server.method_3760().method_14571()) {
            // Bots get no title or chat line.
            if (isBot(sp.method_5667())) continue;
            // Sends the fade timing first (5 ticks in, 50 shown, 15 out), then the subtitle and
            // the title, so the new timing applies to this title.
            sp.field_13987.method_14364(new class_5905(5, 50, 15));
            sp.field_13987.method_14364(new class_5903(sub));
            sp.field_13987.method_14364(new class_5904(title));
            // The chat line repeats the title, killer and tally in one red message.
            sp.method_7353(class_2561.method_43470("[CreeperPvP] " + deadName + " died - by " + killer
                            + " | deaths: " + tally).method_27692(class_124.field_1061),
                    false);
        }
        Tracker.LOG.info("[cbot] death: {} by {} (deaths: {})", deadName, killer, tally);
        // Marks the death in the fight log as well as the server log.
        FightLog.mark("death " + deadName + " by " + killer);
    }

    /**
     * Sends a "[CreeperPvP]"-prefixed feedback line to the source only; false keeps it from being
     * echoed to operators.
     */
    private static void reply(class_2168 src, String msg) {
        src.method_9226(() -> class_2561.method_43470("[CreeperPvP] " + msg), false);
    }
}
