/*
 * Attributes creepers and primed tnt to players and gathers per-bot combat stats from game events.
 * A bot announces an upcoming spawn with expect(), which stores a short-lived claim per owner;
 * onLoad() matches each newly loaded creeper or tnt to the nearest fitting claim, or else to the
 * nearest player, and stores a Tag in a weak map keyed by the entity. onExplode() and onDamage()
 * look those tags up to credit explosions, miss distance, hits and damage to the owner's
 * technique. tick() must run each server tick so claims time out, and expect() must come before
 * the entity loads for the claim to apply.
 */
package pvp.creeper.bot;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pvp.creeper.mixin.CreeperFuseAccessor;

/**
 * Tags each loaded creeper or tnt with its owner, technique and plan, logs travel and miss
 * distance for that tag when it explodes, and keeps per-bot hit, explosion and damage stats.
 */
public final class Tracker {
    /**
     * Shared with the other bot classes, which log through it with the same [cbot] prefix.
     */
    static final Logger LOG = LoggerFactory.getLogger("creeper-pvp-bot");

    /**
     * Created once in onLoad(); spawn is the load position that onExplode() measures travel from.
     */
    static final class Tag {
        final UUID owner;
        final String technique;
        final String plan;
        final class_243 spawn;
        class_243 aimDir;
        /**
         * Raised by onDamage() for both human and bot hits on the tagged creeper, and reported
         * when it explodes.
         */
        int hits;

        Tag(UUID owner, String technique, String plan, class_243 spawn) {
            this.owner = owner;
            this.technique = technique;
            this.plan = plan;
            this.spawn = spawn;
        }
    }

    // WeakHashMap: a tag is dropped together with its entity.
    private static final Map<class_1297, Tag> TAGS = new WeakHashMap<>();
    // owner UUID -> technique -> stats.
    static final class Stat {
        /**
         * Not changed by any code in this class.
         */
        int used;
        int creeperHits;
        int explosions;
        /**
         * Explosions that went off within 3 blocks of the opponent's aim point.
         */
        int near;
        /**
         * Sum of miss distances, added only when an opponent existed at the explosion, so dividing
         * by explosions gives a mean only if one always did.
         */
        double missSum;
        double damage;
    }
    private static final Map<UUID, Map<String, Stat>> STATS = new LinkedHashMap<>();
    // bot -> [damage taken, lethal hits taken].
    private static final Map<UUID, double[]> TAKEN = new LinkedHashMap<>();
    // bot -> damage it took from its own tagged explosives (self-injury).
    private static final Map<UUID, double[]> SELF = new LinkedHashMap<>();

    /**
     * expires is a tick number; kind is tested with isInstance, so a tnt claim never tags a
     * creeper.
     */
    private record Claim(String technique, String plan, class_243 where, int expires, Class<?> kind) {}
    /**
     * Keyed by owner, so each bot holds at most one claim and a second expect() replaces the
     * first.
     */
    private static final Map<UUID, Claim> CLAIMS = new LinkedHashMap<>();
    private static final Map<UUID, class_243> LAST_POS = new LinkedHashMap<>();
    /**
     * Blocks moved horizontally between two consecutive sampleHumans() calls, not per tick unless
     * it is called every tick.
     */
    private static final Map<UUID, Double> SPEED = new LinkedHashMap<>();

    /** Records each human player's horizontal movement since the previous sample. */
    static void sampleHumans(MinecraftServer server) {
        for (var p : server.method_3760().method_14571()) {
            if (BotManager.isBot(p.method_5667())) continue;
            class_243 pos = p.method_73189();
            // put returns the previous position, so a player's first sample only stores a position
            // and records no speed.
            class_243 last = LAST_POS.put(p.method_5667(), pos);
            if (last != null) SPEED.put(p.method_5667(), horizontal(pos.method_1020(last)));
        }
    }
    static double speedOf(class_3222 p) {
        // Bots and players never sampled read as 0.
        return SPEED.getOrDefault(p.method_5667(), 0.0);
    }

    private Tracker() {
    }

    /** Current server tick, set by {@link #tick(int)}; claims expire 6 ticks after they are made. */
    private static int now;
    /** Per-bot creeper sword swing counters. */
    private static final Map<UUID, int[]> CREEPER_SWINGS = new ConcurrentHashMap<>();

    static void tick(int now) {
        Tracker.now = now;
        // A claim made at tick 100 expires at 106 and survives that tick's cleanup, disappearing
        // on tick 107.
        CLAIMS.values().removeIf(c -> c.expires < now);
    }

    static void expect(UUID owner, Class<?> kind, String technique, class_243 where) {
        expect(owner, kind, technique, "-", where);
    }

    static void expect(UUID owner, Class<?> kind, String technique, String plan, class_243 where) {
        CLAIMS.put(owner, new Claim(technique, plan, where, now + 6, kind));
    }
    /**
     * Two counters per bot; onDamage() raises slot 1 each time the bot hits a creeper.
     */
    static int[] swings(UUID owner) {
        return CREEPER_SWINGS.computeIfAbsent(owner, k -> new int[2]);
    }

    static Stat stat(UUID owner, String technique) {
        return STATS.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(technique, k -> new Stat());
    }

    static Map<String, Stat> stats(UUID owner) {
        // Unlike stat(), this does not create an entry; a bot with no stats gets an empty
        // immutable map.
        return STATS.getOrDefault(owner, Map.of());
    }

    /**
     * Created on first access, like selfTaken().
     */
    static double[] taken(UUID owner) {
        return TAKEN.computeIfAbsent(owner, k -> new double[2]);
    }

    static double[] selfTaken(UUID owner) {
        return SELF.computeIfAbsent(owner, k -> new double[1]);
    }

    static void reset() {
        // Only the stat maps are cleared; tags, claims, swing counters, speeds and LAST_DEALT
        // survive a reset.
        STATS.clear();
        TAKEN.clear();
        SELF.clear();
    }

    /**
     * Null when the entity was never tagged or was not matched to any owner on load.
     */
    static Tag tag(class_1297 e) {
        return TAGS.get(e);
    }

    public static void onLoad(class_1297 e, class_3218 level) {
        // Checking containsKey keeps an entity that loads again from being re-attributed to a
        // later claim.
        if (!(e instanceof class_1548) && !(e instanceof class_1541) || TAGS.containsKey(e)) {
            return;
        }
        class_243 pos = e.method_73189();
        // Nearest live claim of a matching kind within 6 blocks wins.
        UUID owner = null;
        String technique = "human";
        String plan = "-";
        // best holds a squared distance, so 36 is 6 blocks: a claim 5 blocks away (25) qualifies,
        // one 7 blocks away (49) does not.
        double best = 36.0;
        for (var entry : CLAIMS.entrySet()) {
            Claim c = entry.getValue();
            if (!c.kind.isInstance(e)) {
                continue;
            }
            double d = c.where.method_1025(pos);
            if (d < best) {
                best = d;
                owner = entry.getKey();
                technique = c.technique;
                plan = c.plan;
            }
        }
        if (owner != null) {
            // Consuming the claim keeps one claim from tagging a second entity.
            CLAIMS.remove(owner);
        } else {
            // Not claimed: tag by the nearest non-spectator player within 6 blocks.
            for (var p : level.method_18456()) {
                // best is still 36 here, since no claim matched, so only players within 6 blocks
                // qualify.
                double d = p.method_5707(pos);
                if (!p.method_7325() && d < best) {
                    best = d;
                    owner = p.method_5667();
                }
            }
            technique = "other";
            plan = "-";
        }
        // With no claim and no player in range the entity stays untagged and every later event
        // ignores it.
        if (owner != null) {
            TAGS.put(e, new Tag(owner, technique, plan, pos));
        }
    }

    public static void onExplode(class_1297 e) {
        Tag tag = TAGS.get(e);
        if (tag == null) {
            return;
        }
        // The tag stays in TAGS after the explosion; the weak map drops it once the entity is
        // collected.
        if (!BotManager.isBot(tag.owner)) {
            // Human-owned: log travel and hits only.
            LOG.info("[cbot] human creeper exploded: travel {} hits {}", fmt(horizontal(e.method_73189().method_1020(tag.spawn))), tag.hits);
            return;
        }
        Stat stat = stat(tag.owner, tag.technique);
        stat.explosions++;
        class_3222 opp = BotManager.opponentOf(tag.owner);
        class_243 pos = e.method_73189();
        // Measured from a point 0.9 above the opponent's position to the blast; -1 marks no
        // opponent and is left out of missSum and near.
        double miss = opp == null ? -1.0 : opp.method_73189().method_1031(0, 0.9, 0).method_1022(pos);
        if (miss >= 0) {
            stat.missSum += miss;
            if (miss <= 3.0) {
                stat.near++;
            }
        }
        double travel = horizontal(pos.method_1020(tag.spawn));
        LOG.info("[cbot] {} {} {} {} exploded: travel {} miss {} hits {}",
                BotManager.nameOf(tag.owner), tag.technique, tag.plan,
                e instanceof class_1548 ? "creeper" : "tnt", fmt(travel), fmt(miss), tag.hits);
    }

    public static void onDamage(class_1309 target, class_1282 source, float amount) {
        class_1297 immediate = source.method_5526();
        class_1297 causer = source.method_5529();
        // The three branches run in this order, and both creeper branches return, so damage to a
        // creeper never reaches the player branch.
        if (target instanceof class_1548 c && causer instanceof class_3222 hitter && !BotManager.isBot(hitter.method_5667())) {
            // A human hit a creeper: count it on the tag and log the hit's details.
            Tag ht = TAGS.get(c);
            if (ht != null) ht.hits++;
            LOG.info("[cbot] human {} hit creeper #{} fuse {} vel {} ground {} dealt {} sprint {} sneak {} myspeed {} myground {} dist {}",
                    hitter.method_5477().getString(), ht == null ? 0 : ht.hits, ((CreeperFuseAccessor) c).creeperpvp$getFuse(),
                    fmtVec(c.method_18798()), c.method_24828(), fmt(amount), hitter.method_5624(), hitter.method_5715(),
                    fmt(speedOf(hitter)), hitter.method_24828(), fmt(Math.sqrt(hitter.method_5858(c))));
            return;
        }
        if (target instanceof class_1548 c && causer instanceof class_3222 bot && BotManager.isBot(bot.method_5667())) {
            // A bot hit a creeper: credit its own technique, or "rebound" when the creeper is not its own.
            Tag t = TAGS.get(c);
            // A hit on a creeper that is untagged or owned by someone else is filed under
            // "rebound".
            String tech = (t != null && t.owner.equals(bot.method_5667())) ? t.technique : "rebound";
            Tracker.stat(bot.method_5667(), tech).creeperHits++;
            Tracker.swings(bot.method_5667())[1]++;
            LOG.info("[cbot] hit {} {} vel {} ground {} regen {} dealt {} charge {} sprint {} yaw {} by {}",
                    BotManager.nameOf(bot.method_5667()), tech, fmtVec(c.method_18798()),
                    c.method_24828(), c.field_6008, fmt(amount), fmt(bot.method_7261(0.5f)),
                    bot.method_5624(), fmt(bot.method_36454()),
                    immediate == null ? "-" : class_7923.field_41177.method_10221(immediate.method_5864()).method_12832());
            if (t != null) t.hits++;
            return;
        }
        // The negated test also rejects NaN, so only positive damage is counted.
        if (target instanceof class_3222 victim && !(amount <= 0.0F)) {
            if (BotManager.isBot(victim.method_5667())) {
                Tracker.taken(victim.method_5667())[0] += amount;
            }
            // Damage from the bot's own tagged explosive counts as self-injury.
            Tag self = immediate == null ? null : TAGS.get(immediate);
            // Self-injury needs the explosive's owner to be the victim, and that victim a bot.
            if (self != null && self.owner.equals(victim.method_5667()) && BotManager.isBot(victim.method_5667())) {
                Tracker.selfTaken(victim.method_5667())[0] += amount;
            }
            if (self != null && !self.owner.equals(victim.method_5667()) && BotManager.isBot(self.owner)) {
                // Credit the technique that armed the explosive.
            	Tracker.stat(self.owner, self.technique).damage += amount;
                // Tick of the bot's latest landed damage.
            	Tracker.LAST_DEALT.put(self.owner, victim.method_51469().method_8503().method_3780());
            } else if (causer instanceof class_3222 attacker
            		&& attacker != victim && BotManager.isBot(attacker.method_5667())) {
            	// Reached when the hit did not come from a tagged explosive owned by another bot,
            	// and the causing player is a bot other than the victim.
            	Tracker.stat(attacker.method_5667(), "sword").damage += amount;
                // Tick of the bot's latest landed damage.
            	Tracker.LAST_DEALT.put(attacker.method_5667(), victim.method_51469().method_8503().method_3780());
            }
        }
    }
    // Last server tick at which each bot dealt damage to a player.
    static final Map<UUID, Integer> LAST_DEALT = new ConcurrentHashMap<>();

    // Counts a lethal hit taken by a bot.
    public static void onLethal(class_1309 target) {
        // Humans' lethal hits are not counted.
        if (target instanceof class_3222 victim && BotManager.isBot(victim.method_5667())) {
            Tracker.taken(victim.method_5667())[1]++;
        }
    }


    // Shared helpers.
    static double horizontal(class_243 v) {
        // Uses only the x and z components, so falling or jumping does not add to distances or
        // speeds.
        return Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
    }

    static String fmtVec(class_243 v) {
        return fmt(v.field_1352) + "," + fmt(v.field_1351) + "," + fmt(v.field_1350);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server's locale, so log lines
     * parse the same everywhere.
     */
    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }
}
