/*
 * Picks which loaded preset a bot plays with. from() builds a switcher from the config's
 * switchMode and one preset path per style, and step() is then called with the current tick as
 * now. step() keeps a 40-slot ring of opponent samples taken on ticks divisible by 10. On ticks
 * divisible by 20, once the dwell since the last switch has passed and at least ten samples exist,
 * it asks choose() for a style, using read()'s summary, the players' health or a random timer
 * depending on mode. A pick is adopted only if a preset was loaded for it.
 */
package pvp.creeper.bot;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Reads the opponent at decision cadence and maps what it sees onto a named preset from
 * the configured styles. Readings: the opponent staying close or jumping toward us
 * (aggro), holding a shield up (defensive), staying far or eating (drain), else mixed.
 * modes: none (build leaves it null), mix, react, hp, cycle (debug churn).
 * One decision every 20 ticks, after a dwell of {@code Brain.styleDwell} ticks.
 */
final class StyleSwitch {
    /**
     * Order matters: from() derives the config keys styleDrain, styleAggro, styleTrap and styleBow
     * from these names, and the mix and cycle modes draw random indexes into this array.
     */
    static final String[] STYLES = {"drain", "aggro", "trap", "bow"};

    final String mode;
    /**
     * Style name to loaded preset, holding only the styles whose preset read succeeded; from()
     * guarantees a drain entry, which step() uses as the fallback.
     */
    final Map<String, Presets.Snapshot> sets = new LinkedHashMap<>();
    String current = "drain";
    /**
     * Tick of the last switch; step() refuses to switch again until Brain.styleDwell ticks have
     * passed since it.
     */
    int since;
    /**
     * Used only by cycle mode: the earliest tick at which it may pick again.
     */
    int nextCycle;
    /**
     * Counts step() calls spent in each style, incremented on every call whether or not an
     * opponent is present.
     */
    final Map<String, Integer> ticksIn = new LinkedHashMap<>();
    /**
     * Text of the latest reading, shown in the switch log line; hp and cycle modes overwrite what
     * read() wrote.
     */
    String lastRead = "-";

    // Sensor: a rolling window sampled every 10 ticks.
    private final double[] dist = new double[40];
    /**
     * Same ring index as dist, so slot i of all three arrays comes from one sample; 40 slots at
     * one sample per 10 ticks cover the last 400 ticks.
     */
    private final boolean[] eating = new boolean[40];
    private final boolean[] shield = new boolean[40];
    private int samples;
    private int pearlsIn;   // recent opponent jumps that closed the distance to us
    /**
     * Tick after which pearlsIn resets; each new closing jump pushes it 400 ticks further out.
     */
    private int pearlDecay;
    private class_243 lastOpp;

    private StyleSwitch(String mode) {
        this.mode = mode;
    }

    /**
     * Returns null, which means no switching, when switchMode is missing or "none", or when no
     * drain preset could be read; styles whose key is absent or whose read returns null are left
     * out of sets.
     */
    static StyleSwitch from(Presets.Snapshot cfg, Presets.Snapshot fallbackBase) throws IOException {
        Object mode = cfg.get("switchMode");
        if (mode == null || mode.equals("none")) {
            return null;
        }
        StyleSwitch sw = new StyleSwitch((String) mode);
        for (String style : STYLES) {
            Object path = cfg.get("style" + Character.toUpperCase(style.charAt(0)) + style.substring(1));
            if (path != null) {
                Presets.Snapshot s = Presets.read((String) path, fallbackBase);
                if (s != null) {
                    sw.sets.put(style, s);
                }
            }
        }
        return sw.sets.containsKey("drain") ? sw : null;
    }

    /** Samples every 10 ticks, reconsiders every 20. Returns the set to apply. */
    Presets.Snapshot step(Brain brain, class_3222 me, class_3222 opp, int now, class_5819 rng) {
        if (opp != null && now % 10 == 0) {
            // samples keeps counting past 40, and the modulo wraps it onto the oldest slot.
            int i = samples++ % dist.length;
            dist[i] = Tracker.horizontal(opp.method_73189().method_1020(me.method_73189()));
            eating[i] = opp.method_6115() && opp.method_6030().method_31574(class_1802.field_8463);
            shield[i] = opp.method_6039();
            class_243 at = opp.method_73189();
            // A closing jump means more than 4 blocks moved since the previous sample while the
            // horizontal gap to us shrank by more than 3, for example from 20 blocks to 15.
            if (lastOpp != null && at.method_1022(lastOpp) > 4.0
                    && Tracker.horizontal(at.method_1020(me.method_73189())) < Tracker.horizontal(lastOpp.method_1020(me.method_73189())) - 3.0) {
                pearlsIn++;
                pearlDecay = now + 400;
            }
            // This runs after any increment, so a jump just counted has set pearlDecay 400 ticks
            // ahead and is not cleared here.
            if (pearlDecay < now) {
                pearlsIn = 0;
            }
            lastOpp = at;
        }
        ticksIn.merge(current, 1, Integer::sum);
        // Between decisions the current preset is returned unchanged; ten samples take at least
        // 100 ticks with an opponent present.
        if (now % 20 != 0 || now - since < Brain.styleDwell || samples < 10) {
            return sets.getOrDefault(current, sets.get("drain"));
        }
        String next = choose(me, opp, now, rng);
        // A null pick, a pick equal to current, or a style with no loaded preset leaves current
        // and since untouched.
        if (next != null && !next.equals(current) && sets.containsKey(next)) {
            Tracker.LOG.info("[cbot] {} style {} -> {} ({}: {})",
                    brain.hands.name, current, next, mode, lastRead);
            current = next;
            since = now;
        }
        return sets.getOrDefault(current, sets.get("drain"));
    }

    private String read() {
        // step() calls choose(), and so read(), only after ten samples, so n is never zero here;
        // the arrays are averaged without regard to slot order.
        int n = Math.min(samples, dist.length);
        double d = 0;
        int eat = 0;
        int shl = 0;
        for (int i = 0; i < n; i++) {
            d += dist[i];
            eat += eating[i] ? 1 : 0;
            shl += shield[i] ? 1 : 0;
        }
        d /= n;
        double eatRate = (double) eat / n;
        double shieldRate = (double) shl / n;
        lastRead = String.format(Locale.ROOT, "dist %.1f eat %.2f shield %.2f pearls-in %d", d, eatRate, shieldRate, pearlsIn);
        // The tests run in this order, so closeness or two jumps beat a raised shield: an average
        // distance of 15 with 12 of 40 samples shielding (0.30) reads defensive, but at 11 blocks
        // it reads aggro.
        if (d < 12.0 || pearlsIn >= 2) {
            return "aggro";
        }
        if (shieldRate > 0.25) {
            return "defensive";
        }
        if (d > 18.0 || eatRate > 0.15) {
            return "drain";
        }
        return "mixed";
    }

    private String choose(class_3222 me, class_3222 opp, int now, class_5819 rng) {
        String reading = read();
        switch (mode) {
            // Both modes answer a reading with its counter style; mix then replaces the answer
            // with a random style when the draw over 4 comes out 0.
            case "react", "mix" -> {
                String pick = switch (reading) {
                    case "aggro" -> "trap";
                    case "defensive" -> "bow";
                    case "drain" -> "aggro";
                    default -> "drain";
                };
                if (mode.equals("mix") && rng.method_43048(4) == 0) {
                    pick = STYLES[rng.method_43048(STYLES.length)];
                }
                return pick;
            }
            case "hp" -> {
                if (opp == null) {
                    return "drain";
                }
                // Sums the two values that Snapshot writes as hp and abs. A lead of more than 5
                // turns aggressive: 18 against 12 gives aggro, while a gap of exactly 5 falls
                // through to bow.
                double mine = me.method_6032() + me.method_6067();
                double theirs = opp.method_6032() + opp.method_6067();
                lastRead = String.format(Locale.ROOT, "hp %.1f vs %.1f", mine, theirs);
                if (mine - theirs > 5) {
                    return "aggro";
                }
                if (theirs - mine > 5) {
                    return "drain";
                }
                return "bow";
            }
            case "cycle" -> {
                // Debug: churn through the styles at random.
                if (now < nextCycle) {
                    return null;
                }
                // The next pick comes 240 to 399 ticks later, from a draw over 160 added to 240.
                nextCycle = now + 240 + rng.method_43048(160);
                String pick;
                do {
                    pick = STYLES[rng.method_43048(STYLES.length)];
                } while (pick.equals(current) && sets.size() > 1);
                lastRead = "cycle";
                return pick;
            }
            default -> {
                // An unrecognised mode never switches, so the bot stays on its starting style.
                return null;
            }
        }
    }
}
