/*
 * Drives the client's config screen from a script, checks each listed entry's value, default and
 * range, then reads the saved properties file back to see which edits were stored.
 */
package pvp.creeper.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class ConfigScreenTest {
    @Test
    void modMenuScreenEditsWithinBoundsAndSavesThroughConfig(@TempDir Path dir) throws Exception {
        // The cooldown is set to 20 and then to 25, one past its 0..20 range.
        String out = HostRun.client(dir, "config\nset 1 20\nset 1 25\nset 2 0.25\nset 3 false\nsave\n", 60);

        assertTrue(out.matches("(?s).*\\n1\\. Hit cooldown \\(ticks\\) = \\d+ \\(default 0, range 0\\.\\.20\\).*"), out);
        assertTrue(out.matches("(?s).*\\n2\\. TNT blast knockback = [\\d.]+ \\(default 1\\.0, range 0\\.0\\.\\.5\\.0\\).*"), out);
        assertTrue(out.matches("(?s).*\\n3\\. Enabled = (true|false) \\(default true\\).*"), out);

        Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("config/creeper-pvp-tweaks.properties"))) {
            saved.load(in);
        }
        // 20 survives set 1 25, so the out-of-range value is not stored as typed.
        assertEquals("20", saved.getProperty("creeper-hit-cooldown-ticks"));
        assertEquals("0.25", saved.getProperty("tnt-blast-knockback"));
        assertEquals("false", saved.getProperty("enabled"));
    }
}
