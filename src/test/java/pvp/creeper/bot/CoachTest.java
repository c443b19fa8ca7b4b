/*
 * Runs scripted server sessions through HostRun.server and checks their text output for the cannon
 * coach. In the APART script, Bot1 walks at 0.5 a tick for 24 ticks, so the two players end 12
 * blocks apart. The first test turns the coach on with the singleplayer property set. It then
 * summons a creeper on the anchor cell and checks four things: the marker, the action-bar prompt,
 * the countdown titles and the cleanup when the coach is turned off. The second test runs without
 * that property: it checks the coachplan printout, the unknown-player reply and the refusal of the
 * coach.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

/**
 * Each test starts its own server in a fresh temporary directory, so the two share no state.
 */
class CoachTest {
    // Alice stays at spawn; Bot1 walks 12 blocks east first, so a cannon plan exists between them.
    private static final String APART = "join Alice\njoin Bot1\ncreeperpvp walker Bot1 0.5 0\nwait 24\ncreeperpvp walker Bot1 0 0\n";

    @Test
    void coachMarksThePlanCountsDownOnceTheCreeperStandsOnTheAnchorAndClearsWhenOff(@TempDir Path dir) throws Exception {
        // The summon puts the creeper at 0.5 100 2.5, inside the block at 0 100 2 where the anchor
        // marker is expected. The 20-tick wait is there for the countdown to reach NOW! before the
        // coach is turned off.
        String out = HostRun.server(dir, APART + "as Alice creeperpvp coach true\nwait 4\nsummon creeper 0.5 100 2.5\nwait 20\n"
                + "as Alice creeperpvp coach false\nstop\n", 60, "-Dstandin.singleplayer=true");
        // Marker tags use the first 8 hex digits of Alice's offline UUID, which
        // UUID.nameUUIDFromBytes derives as the name-based UUID of "OfflinePlayer:Alice"; the
        // anchor marker carries the extra "_a" suffix.
        String tag = "cpvpc_" + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()).toString().substring(0, 8);

        assertTrue(out.contains("[to Alice] [CreeperPvP] Cannon coach on: green = creeper"), out);
        // The anchor cell's marker (where the test's creeper goes) and the action-bar prompt.
        assertTrue(out.matches("(?s).*\\[host\\] summon block_display 0\\.0 100\\.0 2\\.0 \\{block_state:\\{Name:\"minecraft:\\w+_stained_glass\"}.*"
                + "Tags:\\[\"cpvpc\",\"" + tag + "\",\"" + tag + "_a\"]}\n.*"), out);
        assertTrue(out.contains("[to Alice] ▶ creeper on the glowing "), out);
        // A fresh creeper on the anchor: the anchor marker goes and the steps count down to NOW! titles.
        assertTrue(out.contains("[host] kill @e[tag=" + tag + "_a]"), out);
        // The pattern needs the "1" title before the "NOW!" title, so it checks the order of the
        // countdown and not only that both titles appear.
        assertTrue(out.matches("(?s).*\\[host\\] title Alice title \\{\"text\":\"1\",\"color\":\"red\",\"bold\":true}\n.*"
                + "\\[host\\] title Alice title \\{\"text\":\"NOW!\",\"color\":\"gold\",\"bold\":true}\n.*"), out);
        assertTrue(out.contains("[to Alice] Next: "), out);
        // Turning the coach off kills every entity with the player's tag, and the pattern needs
        // that kill to come right before the off message.
        assertTrue(out.matches("(?s).*\\[host\\] kill @e\\[tag=" + tag + "]\n\\[to Alice] \\[CreeperPvP] Cannon coach off\n.*"), out);
    }

    @Test
    void coachplanPrintsSectorsAndThePlanAndTheCoachIsRefusedOnADedicatedServer(@TempDir Path dir) throws Exception {
        // The second coachplan names a player who never joined, to get the "no such player" reply.
        String out = HostRun.server(dir, APART + "creeperpvp coachplan Alice Bot1\ncreeperpvp coachplan Alice Nobody\n"
                + "as Alice creeperpvp coach true\nstop\n", 60);

        // The output must list exactly eight sectors, numbered 0 to 7, each with some value.
        assertTrue(out.matches("(?s).*\\[CreeperPvP] coachplan sectors \\(\\d+ ms\\): 0=\\S+ 1=\\S+ 2=\\S+ 3=\\S+ 4=\\S+ 5=\\S+ 6=\\S+ 7=\\S+\n.*"), out);
        // Some sector holds a plan: name/miss/tier.
        assertTrue(out.matches("(?s).*coachplan sectors [^\n]* \\d=[^ /\n]+/[\\d.]+/t\\d.*"), out);
        // d=12.0 is the 24 ticks times 0.5 blocks a tick that Bot1 walked, and hp=20.0 is
        // untouched health.
        assertTrue(out.matches("(?s).*\\[CreeperPvP] coachplan d=12\\.0 hp=20\\.0: \\S+ miss [\\d.]+ guard \\w+ hurt [\\d.]+ wc \\d tier \\d "
                + "nearest cell [\\d.]+ from me; steps \\[CoachStep\\[.*"), out);
        assertTrue(out.contains("[CreeperPvP] coachplan: no such player"), out);
        assertTrue(out.contains("[to Alice] [CreeperPvP] Cannon coach is single player only"), out);
        // Because the coach was refused, no marker was spawned, so no kill of a cpvpc tag is ever
        // sent.
        assertFalse(out.contains("[host] kill @e[tag=cpvpc"), out);
    }
}
