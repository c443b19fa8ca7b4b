package pvp.creeper.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class TntKnockbackTest {
    /** The z velocity the last `entities` listing shows for that entity. */
    private static double velocityZ(String out, int id) {
        // Only the z of vel is captured; looping to the last match reads the final listing.
        Matcher m = Pattern.compile("entity " + id + " \\S+ \\S+ pos \\([^)]*\\) vel \\([-\\d.]+, [-\\d.]+, ([-\\d.]+)\\)").matcher(out);
        Double last = null;
        while (m.find()) last = Double.parseDouble(m.group(1));
        // An entity absent from every listing fails here rather than on a null.
        assertTrue(last != null, out);
        return last;
    }

    @Test
    void blastPushOnPrimedTntIsScaledAndOtherEntitiesKeepTheirs(@TempDir Path dir) throws Exception {
        // Knockback 0 first. Alice (entity 1) at z 0.5 and a primed TNT (entity 2, fuse 80) at z 6.5 stand 3 blocks
        // either side of the placed TNT (z 3.5), which goes off 20 ticks later; the listing comes right after the blast.
        String out = HostRun.server(dir, "creeperpvp tntknockback 0\njoin Alice\nsummon tnt 0.5 100 6.5\n"
                + "place Alice tnt 0 100 3\nwait 20\nentities\nstop\n", 60);
        assertTrue(out.contains("[CreeperPvP] TNT blast knockback set to 0.0x"), out);
        assertTrue(out.contains("Alice joined the game as entity 1"), out);
        assertTrue(out.contains("summoned tnt as entity 2"), out);
        // "hit 2" shows the blast reached both entities, so the TNT's missing push comes from the
        // 0 setting, not distance.
        assertTrue(out.contains("[server] explosion at (0.50, 100.00, 3.50), power 4.0, hit 2"), out);

        // The player is pushed away from the blast as before; the primed TNT gets no push at all.
        assertTrue(velocityZ(out, 1) < -0.1, out);
        // Alice, at smaller z than the blast, is pushed negative; the TNT must end at exactly 0.
        assertEquals(0.0, velocityZ(out, 2), 1e-9, out);
    }
}
