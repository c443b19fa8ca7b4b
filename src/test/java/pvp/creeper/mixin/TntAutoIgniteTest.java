package pvp.creeper.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class TntAutoIgniteTest {
    @Test
    void placedTntBecomesPrimedTntWithConfiguredFuseRiseAndNoDrift(@TempDir Path dir) throws Exception {
        String out = HostRun.server(dir, "join Alice\nplace Alice tnt 3 100 4\nentities\nwait 19\nentities\nwait 1\nstop\n", 60);

        assertTrue(out.contains("Alice placed tnt at 3, 100, 4; the block there is now air"), out);
        // Config.tntFuse 20, Config.tntRise 0.5 above the block's base, upward 0.2 and no sideways drift.
        assertTrue(out.contains("tnt Primed_TNT pos (3.500, 100.500, 4.500) vel (0.000, 0.200, 0.000) health - fuse 20 "), out);
        // The fuse burns down from 20: one tick before it goes off the TNT is still there, then it explodes where it lies.
        assertTrue(out.matches("(?s).*tnt Primed_TNT pos \\(3\\.500, 100\\.000, 4\\.500\\) .* fuse 1 .*"), out);
        // wait 1 spends the last tick, so the blast is at the resting height, not the spawn height
        // 100.5.
        assertTrue(out.contains("[server] explosion at (3.50, 100.00, 4.50), power 4.0"), out);
    }
}
