package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class ExplosionTrackingTest {
    @Test
    void explosionsNearABotCountInItsStatsAndAreTraced(@TempDir Path dir) throws Exception {
        // Bot1 joins first, so of the two players at spawn it is the one an unclaimed creeper or TNT is tagged to.
        String out = HostRun.server(dir, "creeperpvp simtrace true\njoin Bot1\ncreeperpvp bot add Bot1 1\njoin Alice\n"
                + "summon creeper 0.5 100 3.5\nignite 3\nplace Bot1 tnt 4 100 0\nwait 32\ncreeperpvp bot stats\nstop\n", 60);
        assertTrue(out.contains("[CreeperPvP] Sim trace on"), out);
        assertTrue(out.contains("summoned creeper as entity 3"), out);

        // Both blasts are tracked for the bot's "other" technique and end up in its stats.
        assertTrue(out.contains("[cbot] Bot1 other - tnt exploded: travel 0.0 miss "), out);
        assertTrue(out.contains("[cbot] Bot1 other - creeper exploded: travel "), out);
        assertTrue(out.matches("(?s).*\\[CreeperPvP]   other: used 0, creeper hits \\d+, exploded 2, within 3 blocks \\d+, avg miss .*"), out);

        // And traced, with the source, power and nearest player.
        assertTrue(out.matches("(?s).*\\[cbot] trace t=\\d+ explosion by tnt#4 charged=false at 4\\.5,100\\.\\d,0\\.5 power 4\\.00 nearest player \\w+ .*"), out);
        assertTrue(out.matches("(?s).*\\[cbot] trace t=\\d+ explosion by creeper#3 charged=false at .* power 3\\.00 nearest player \\w+ .*"), out);
    }
}
