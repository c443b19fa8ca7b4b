package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class LanesTest {
    @Test
    void laneresetRestoresTheBaselineWithThePitAndReturnsTheBlocksRestored(@TempDir Path dir) throws Exception {
        String out = HostRun.server(dir, "summon creeper 3 100 3\nsummon creeper 30 100 3\ncreeperpvp lanepit 5 3\n"
                + "result creeperpvp lanereset desert 0 0 20\nresult creeperpvp lanereset desert 0 0 20\n"
                + "result creeperpvp lanereset netherite 0 0 2\nwait 1\nentities\nstop\n", 60);

        assertTrue(out.contains("[CreeperPvP] Lane pit: platform half-width 5, drop 3"), out);
        // 41x41 columns over stone: inside the 11x11 pit y 90..99 change (bedrock, sandstone, sand), outside
        // the layers sit 3 lower, which also rewrites 10 blocks a column (y 90..96 sandstone and sand, 97..99 air).
        assertTrue(out.contains("[server] creeperpvp lanereset desert 0 0 20 returned 16810"), out);
        // A second reset of a lane already at baseline restores nothing.
        assertTrue(out.contains("[server] creeperpvp lanereset desert 0 0 20 returned 0"), out);
        // A radius of 2 covers 5x5 columns: 25 x 10 = 250 blocks.
        assertTrue(out.contains("[server] creeperpvp lanereset netherite 0 0 2 returned 250"), out);
        assertFalse(out.contains("off baseline"), out);
        // The creeper on the lane is cleared; the one outside it stays.
        assertFalse(out.contains("entity 1 creeper"), out);
        assertTrue(out.contains("entity 2 creeper"), out);
    }
}
