package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class DeathAnnouncementTest {
    @Test
    void deathsAreAnnouncedAndLoggedThenFoodAndWalkerApply(@TempDir Path dir) throws Exception {
        // Two TNT blocks Bot1 places at spawn, 21 ticks apart, take 16 health each from both players standing there
        // (Bot1's new-bot kit, with its totem, is cleared, and Bot1 is put back there, standing, as each goes off).
        String blast = "place Bot1 tnt 0 100 0\nwait 19\ntp Bot1 0.5 100 0.5\nplayer Bot1 stop\nwait 2\n";
        // Clearing Bot1 removes the kit's totem, so its lethal blast kills it.
        String out = HostRun.server(dir, "join Alice\njoin Bot1\ncreeperpvp bot add Bot1 1\nclear Bot1\ncreeperpvp fightlog true\n"
                + "creeperpvp fightlog mark round \"2\"\n" + blast + blast
                + "creeperpvp fightlog false\ncreeperpvp food @a 6 20\ncreeperpvp walker Alice 0.2 0\nwait 10\n"
                + "creeperpvp walker Alice 0 0\nwait 5\nentities\nstop\n", 60);
        assertTrue(out.contains("[CreeperPvP] Fight log on"), out);
        assertTrue(out.contains("[CreeperPvP] Fight log off"), out);
        assertTrue(out.contains("[CreeperPvP] Alice walks 0.2, 0.0 a tick"), out);

        // Each death: title, subtitle and a chat line to the human only, and the log line.
        assertTrue(out.contains("[to Alice] packet class_5904[text=Alice died]"), out);
        // The subtitle has two spaces before the death count.
        assertTrue(out.contains("[to Alice] packet class_5903[text=by Bot1  (deaths: Alice 1)]"), out);
        assertTrue(out.contains("[to Alice] [CreeperPvP] Alice died - by Bot1 | deaths: Alice 1"), out);
        assertTrue(out.contains("[to Alice] [CreeperPvP] Bot1 died - by Bot1 | deaths: Alice 1, Bot1 1"), out);
        assertTrue(out.contains("[cbot] death: Alice by Bot1 (deaths: Alice 1)"), out);
        // The bot is sent no title, subtitle or chat line.
        assertFalse(out.contains("[to Bot1]"), out);

        // Food 6 with saturation capped at 6 for both; Alice, respawned without the blast's push, walked 10 ticks at
        // 0.2 from spawn and stopped.
        assertTrue(out.matches("(?s).*entity 1 player Alice pos \\(2\\.500, [\\d.]+, 0\\.500\\) .*"), out);
        // Saturation 20 was asked for, but it ends at 6, the food level.
        assertTrue(out.matches("(?s).*entity 1 player Alice .* food 6 saturation 6\\.0\n.*entity 2 player Bot1 .* food 6 saturation 6\\.0\n.*"), out);

        // The fight log holds the mark, the damage and the death marks.
        List<Path> files;
        // Files.list keeps the directory open until the stream is closed, hence the
        // try-with-resources.
        try (Stream<Path> s = Files.list(dir.resolve("fightlog"))) { files = s.toList(); }
        assertEquals(1, files.size(), files.toString());
        String log = Files.readString(files.get(0));
        assertTrue(log.contains("\"ev\":\"mark\",\"text\":\"round \\\"2\\\"\"}"), log);
        assertTrue(log.contains("\"ev\":\"damage\",\"victim\":\"Alice\",\"amount\":16.00,\"attacker\":\"Bot1\",\"cause\":\"explosion\"}"), log);
        // The killing blows are deaths, not damage.
        assertEquals(2, log.split("\"ev\":\"damage\"").length - 1, log);
        assertTrue(log.contains("\"ev\":\"mark\",\"text\":\"death Alice by Bot1\"}"), log);
    }
}
