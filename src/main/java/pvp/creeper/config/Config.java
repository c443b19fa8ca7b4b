/*
 * Holds the mod's settings as mutable static fields and stores three of them in one properties
 * file in the Fabric config directory: the creeper hit cooldown, the TNT knockback multiplier and
 * the enabled flag. load writes the defaults when the file is missing. Otherwise it parses each
 * key, falls back to the value already held and clamps the numbers into range. save rewrites the
 * file from the current fields. The mixins read these fields directly on each call, so values set
 * by load take effect with no further wiring.
 */
package pvp.creeper.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings for the mod, read from and written to one properties file in the config directory.
 */
public final class Config {
    private static final Logger LOGGER = LoggerFactory.getLogger("creeper-pvp-tweaks");
    private static final String FILE = "creeper-pvp-tweaks.properties";

    /**
     * Bounds that clamp enforces on creeperHitCooldown.
     */
    public static final int MIN_COOLDOWN = 0;
    public static final int MAX_COOLDOWN = 20;

    /**
     * Extra hurt-cooldown ticks for creepers, kept in 0..20 by load; EntityHitCooldownMixin caps
     * the timer at 10 plus this value.
     */
    public static int creeperHitCooldown = 0;
    public static boolean enabled = true;
    /** Multiplier for velocity pushed onto primed TNT. 1.0 is vanilla, 0 is no push. */
    public static double tntBlastKnockback = 1.0;
    /** Once ignited, the creeper stands still until it explodes. */
    public static boolean creeperStandStill = true;
    /** Placed TNT is primed immediately. */
    public static boolean tntAutoIgnite = true;
    /** Fuse ticks for auto-ignited TNT. */
    public static int tntFuse = 20;
    /** Height above the block's base at which auto-ignited TNT spawns. */
    public static double tntRise = 0.5;
    /** Sideways scatter in the spawned TNT's initial velocity. */
    public static boolean tntDrift = false;

    /**
     * Static holder only; never instantiated.
     */
    private Config() {
    }

    /**
     * Pins ticks into MIN_COOLDOWN..MAX_COOLDOWN: -3 gives 0, 25 gives 20, and 7 stays 7.
     */
    public static int clamp(int ticks) {
        return Math.max(MIN_COOLDOWN, Math.min(MAX_COOLDOWN, ticks));
    }

    /**
     * Resolved again on each call rather than cached.
     */
    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    public static void load() {
        Path path = path();
        if (!Files.exists(path)) {
            // On first run the defaults are written so that a file exists to edit; the fields are
            // left unchanged.
            save();
            return;
        }

        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            props.load(in);
        } catch (IOException exception) {
            // On a read failure every field keeps its current value.
            LOGGER.warn("Could not read {}, using defaults", path, exception);
            return;
        }

        // Missing or malformed entries fall back to the value already held, and are then clamped.
        creeperHitCooldown = clamp(parseInt(props.getProperty("creeper-hit-cooldown-ticks"), creeperHitCooldown));
        tntBlastKnockback = clampKnockback(parseDouble(props.getProperty("tnt-blast-knockback"), tntBlastKnockback));
        // Unlike the numbers, a missing key yields true, and any text other than true, in any
        // letter case, yields false.
        enabled = Boolean.parseBoolean(props.getProperty("enabled", "true"));
    }

    public static void save() {
        Properties props = new Properties();
        props.setProperty("creeper-hit-cooldown-ticks", Integer.toString(creeperHitCooldown));
        props.setProperty("tnt-blast-knockback", Double.toString(tntBlastKnockback));
        props.setProperty("enabled", Boolean.toString(enabled));

        // Overwrites the whole file; a write failure is only logged, never thrown.
        try (OutputStream out = Files.newOutputStream(path())) {
            props.store(out, "Creeper PvP Tweaks. 0 = every swing lands, 5 = tier list feel, 10 = vanilla. Players are never touched.");
        } catch (IOException exception) {
            LOGGER.warn("Could not write {}", path(), exception);
        }
    }

    /**
     * Range is 0..5: 7.2 becomes 5.0, and -1 becomes 0.0.
     */
    public static double clampKnockback(double mult) {
        return Math.max(0.0, Math.min(5.0, mult));
    }

    private static double parseDouble(String raw, double fallback) {
        if (raw == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(raw.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Whitespace is trimmed, so " 7 " parses to 7, while "7.5" or an empty value returns the
     * fallback.
     */
    private static int parseInt(String raw, int fallback) {
        if (raw == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
