package pvp.creeper.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class CreeperStandStillTest {
    @Test
    void ignitedCreeperStandsStillUntilItExplodesWhileAnotherWalks(@TempDir Path dir) throws Exception {
        // Both creepers start 10 blocks from Alice, too far for their ignite goal; only entity 2 is ignited.
        String out = HostRun.server(dir, "join Alice\nsummon creeper 10.5 100 0.5\nsummon creeper -9.5 100 0.5\n"
                + "ignite 2\nwait 10\nentities\nwait 25\nentities\nstop\n", 60);
        assertTrue(out.contains("summoned creeper as entity 2"), out);
        assertTrue(out.contains("summoned creeper as entity 3"), out);
        // The fuse counts up one per tick to 30, so the 10-tick listing shows 10/30 and 25 ticks
        // later it has gone off.
        assertTrue(out.contains("ignited creeper 2"), out);

        // Ten ticks on: the ignited creeper has not moved while its fuse burns; the other walks toward Alice.
        assertTrue(out.contains("entity 2 creeper Creeper pos (10.500, 100.000, 0.500) vel (0.000, 0.000, 0.000) health 20.0 fuse 10/30 "), out);
        // Entity 3 walked from x -9.5 toward Alice and its fuse never started.
        assertTrue(out.matches("(?s).*entity 3 creeper Creeper pos \\(-8\\.\\d+, 100\\.000, 0\\.500\\) .* fuse 0/30 .*"), out);
        // It goes off where it was ignited.
        assertTrue(out.contains("[server] explosion at (10.50, 100.00, 0.50), power 3.0"), out);
    }
}
