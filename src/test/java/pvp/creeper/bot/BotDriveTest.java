package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

/** `creeperpvp bot add|remove|list`, the decision log and the data-pack bridge, from the server console. */
class BotDriveTest {
    @Test
    void anAddedBotSendsItsDecisionsAsPlayerCommandsUntilRemoved(@TempDir Path dir) throws Exception {
        // Alice walks 6 blocks out along +x; Bot1, its kit cleared as it is added, is then given creeper eggs.
        String out = HostRun.server(dir, "join Alice\njoin Bot1\ncreeperpvp walker Alice 0.5 0\nwait 12\n"
                + "creeperpvp walker Alice 0 0\ncreeperpvp bot add Ghost\ncreeperpvp bot add Bot1 3\nclear Bot1\nwait 10\n"
                + "entities\ngive Bot1 creeper_spawn_egg 16\nwait 45\ncreeperpvp bot list\ncreeperpvp bot remove Bot1\n"
                + "creeperpvp bot list\nwait 5\nstop\n", 60);
        assertTrue(out.contains("[CreeperPvP] No player named Ghost (spawn one with /playerspawn)"), out);
        assertTrue(out.contains("[CreeperPvP] Bot1 is now driven by the brain at level 3"), out);
        // with nothing to play, it faces Alice (yaw -90: +x) as it moves along the line between them
        assertTrue(out.matches("(?s).*entity 2 player Bot1 pos \\([\\d.-]+, 100\\.000, 0\\.500\\) [^\n]* look -90\\.0 0\\.0 .*"), out);
        // a launch toward Alice: the egg it uses puts a creeper in the world, which the launch finds and hits
        assertTrue(out.matches("(?s).*\\[cbot] Bot1 launch \\S+ hit at fuse \\d+ .*"), out);
        // the hit knocks the creeper toward Alice before it goes off
        assertTrue(out.matches("(?s).*\\[cbot] Bot1 launch \\S+ creeper exploded: travel (?!0\\.0 )[\\d.]+ .*"), out);
        assertTrue(out.contains("[CreeperPvP] Bot1 level 3: "), out);
        // Everything checked from here on comes after the removal.
        String after = out.substring(out.indexOf("is no longer driven by the brain"));
        assertTrue(after.contains("[CreeperPvP] No bots are driven by the brain"), out);
        // once removed it plays on no more
        assertFalse(after.contains("hit at fuse"), out);
    }

    @Test
    void withTheDecisionLogOnEveryTickFacingAnOpponentIsARowOfTheDataset(@TempDir Path dir) throws Exception {
        // CPVP_DECISION_LOG=1 turns on the decision log and the dataset files.
        String out = HostRun.server(dir, Map.of("CPVP_DECISION_LOG", "1"), "join Alice\njoin Bot1\n"
                + "creeperpvp walker Alice 0.5 0\nwait 12\ncreeperpvp walker Alice 0 0\ncreeperpvp bot add Bot1 3\n"
                + "wait 30\nstop\n", 60);
        assertTrue(out.contains("[cbot] dec Bot1 "), out);
        List<Path> files;
        try (Stream<Path> listed = Files.list(dir.resolve("dataset"))) {
            // files.get(0) takes the first file listed, so the run must leave exactly one.
            files = listed.toList();
        }
        // the rows still buffered when the server stops are written too
        List<String> rows = Files.readAllLines(files.get(0));
        assertEquals(Snapshot.HEADER, rows.get(0));
        // Over 30 ticks of facing Alice, more than 25 lines, the header included, must be written.
        assertTrue(rows.size() > 25, rows.size() + " lines");
    }

    @Test
    void theDataPackFlagDrivesCreeperBotAndTheBrainBeats(@TempDir Path dir) throws Exception {
        // #botai 1 asks for the bridge before CreeperBot joins; #botlevel 7 is above what a bot is
        // held to.
        String out = HostRun.server(dir, "join Alice\nscoreboard objectives add cpvp.cfg\n"
                + "scoreboard players set #botai cpvp.cfg 1\nscoreboard players set #botlevel cpvp.cfg 7\n"
                + "join CreeperBot\nwait 21\ncreeperpvp bot list\nscoreboard players get #brain cpvp.cfg\n"
                + "scoreboard players set #botai cpvp.cfg 0\nwait 2\ncreeperpvp bot list\nstop\n", 60);
        // level 7 is held to 3
        assertTrue(out.contains("[CreeperPvP] CreeperBot level 3: "), out);
        assertTrue(out.contains("[cbot] CreeperBot "), out);
        // The bridge reports the brain's beat through #brain.
        assertTrue(out.contains("[server] #brain cpvp.cfg is 1"), out);
        // the flag off drops the brain the bridge made
        assertTrue(out.contains("[CreeperPvP] No bots are driven by the brain"), out);
    }
}
