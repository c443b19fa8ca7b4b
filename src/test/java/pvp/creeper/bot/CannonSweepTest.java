package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class CannonSweepTest {
    @Test
    void sweepLogsOneLinePerSampleAndTogglesOff(@TempDir Path dir) throws Exception {
        // The same command toggles the sweep: the first cansweep starts it, and the one after 85
        // ticks of samples stops it.
        String out = HostRun.server(dir, "creeperpvp cansweep\nwait 85\ncreeperpvp cansweep\nstop\n", 60);

        // The start line gives the sample count; each sample then logs one line under this header.
        assertTrue(out.contains("[CreeperPvP] Cannon sweep started, 540 samples; results go to the log as [cbot] cansweep"), out);
        assertTrue(out.contains("[cbot] cansweep radius dy lead flat apex apextick burst land bounces flight"), out);
        // Lead 0 gives a gone line (the creeper is gone when the TNT would go down); lead 1's TNT is thrown a block or more.
        assertTrue(out.matches("(?s).*\\[cbot] cansweep 1\\.0 0 1 [1-9]\\d*\\.\\d \\d+\\.\\d \\d+ \\d+\\.\\d -?\\d+\\.\\d \\d+ \\d+\n.*"), out);
        assertTrue(out.contains("[CreeperPvP] Cannon sweep stopped"), out);
    }
}
