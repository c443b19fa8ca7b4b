/*
 * Tests Config.load against the properties file in Fabric's config directory, with the static
 * fields as both input and result: a missing file is created from the values in memory, and a
 * present file's entries are clamped into range or fall back when unreadable.
 */
package pvp.creeper.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("creeper-pvp-tweaks.properties");

    /**
     * Removing the file and resetting the three fields keeps one test's state out of the next.
     */
    @BeforeEach
    void reset() throws Exception {
        Files.deleteIfExists(file);
        Config.creeperHitCooldown = 0;
        Config.tntBlastKnockback = 1.0;
        Config.enabled = true;
    }

    @Test
    void missingFileIsCreatedWithCurrentValues() throws Exception {
        Config.creeperHitCooldown = 7;
        Config.load();
        assertTrue(Files.exists(file));
        Properties props = new Properties();
        try (var in = Files.newInputStream(file)) {
            props.load(in);
        }
        assertEquals("7", props.getProperty("creeper-hit-cooldown-ticks"));
        assertEquals("1.0", props.getProperty("tnt-blast-knockback"));
        assertEquals("true", props.getProperty("enabled"));
    }

    @Test
    void loadClampsAndFallsBack() throws Exception {
        Config.creeperHitCooldown = 4;
        // 25 clamps to 20, lots cannot be read so knockback stays 1.0, and yes, not being true,
        // reads as false.
        Files.writeString(file, "creeper-hit-cooldown-ticks=25\ntnt-blast-knockback=lots\nenabled=yes\n");
        Config.load();
        assertEquals(20, Config.creeperHitCooldown);
        assertEquals(1.0, Config.tntBlastKnockback);
        assertFalse(Config.enabled);

        // -2 clamps up to 0.0; the cooldown keeps 20 from the last load, while enabled, absent
        // now, is true again.
        Files.writeString(file, "tnt-blast-knockback= -2 \n");
        Config.load();
        assertEquals(20, Config.creeperHitCooldown);
        assertEquals(0.0, Config.tntBlastKnockback);
        assertTrue(Config.enabled);
    }
}
