/*
 * Runs one scripted server session through the tourney commands and checks the console and the
 * files under tourney/. Two match starts are refused, one for an unknown preset and one for an
 * offline bot, and adjudication is set to 20 ticks with margin 2. m1 then starts and m2 is refused
 * while m1 holds arena 0, and m1 is adjudged 1 - 0 after its first round and stopped. The bots'
 * positions, their kits and the absence of any leash pull are checked along the way.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class TourneyTest {
    @Test
    void matchRunsAnAdjudgedRoundInTheFlatArenaAndWritesLiveStateAndResults(@TempDir Path dir) throws Exception {
        // aggro is saved to presets/ by the player; _base ships with the mod. BotB's saved kit is empty, so BotA with the
        // test-fight kit (totems, armour) is well ahead.
        String out = HostRun.server(dir, "join BotA\njoin BotB\nas BotB creeperpvp kit save\n"
                + "creeperpvp bot preset save aggro\n"
                + "creeperpvp tourney match 0 m0 BotA nosuch BotB _base 3\n"
                + "creeperpvp tourney match 0 m0 BotA aggro Nobody _base 3\n"
                + "creeperpvp tourney adj 20 2\n"
                + "creeperpvp tourney match 0 m1 BotA aggro BotB _base 3\n"
                + "creeperpvp tourney match 0 m2 BotA aggro BotB _base 3\n"
                + "wait 5\nentities\ninventory BotA\ninventory BotB\nwait 45\ncreeperpvp tourney status\n"
                + "creeperpvp tourney stop 0\ncreeperpvp tourney status\nstop\n", 90);

        assertTrue(out.contains("[server] started: worlds [minecraft:overworld, cpvp:flat]"), out);
        assertTrue(out.contains("[tourney] match not started: no preset nosuch"), out);
        assertTrue(out.contains("[tourney] match not started: bot not online: Nobody"), out);
        // The margin is echoed as a double, so the typed 2 shows as 2.0.
        assertTrue(out.contains("[tourney] adjudicate at 20 ticks (0 = off), margin 2.0"), out);
        assertTrue(out.contains("[tourney] match started"), out);
        // m2 asks for arena 0 while m1 still holds it, so it is refused and the occupant is named.
        assertTrue(out.contains("[tourney] match not started: arena 0 busy with m1"), out);
        assertTrue(out.contains("[tourney] arena 0 wall built at -170 170 r 72"), out);
        // Each round places the bots in cpvp:flat at the arena and gives each its kit through the shipped cpvp:kit.
        assertTrue(out.matches("(?s).*entity 1 player BotA pos \\(-18\\d\\.\\d+, [^\n]* world cpvp:flat .*"), out);
        // The x prefixes, -18 for BotA and -15 for BotB, put them on either side of the wall
        // centre at -170.
        assertTrue(out.matches("(?s).*entity 2 player BotB pos \\(-15\\d\\.\\d+, [^\n]* world cpvp:flat .*"), out);
        assertTrue(out.matches("(?s).*\\[server] BotA inventory: 0=1 stone_sword [^\n]* 39=1 diamond_helmet .*"), out);
        // The newline right after the colon means BotB holds nothing.
        assertTrue(out.contains("[server] BotB inventory:\n"), out);
        // The first status shows BETWEEN after round 1; after tourney stop 0 the second shows DONE
        // with the same 1 - 0.
        assertTrue(out.contains("[tourney] arena 0 m1 BETWEEN: BotA(aggro) 1 - 0 BotB(_base) round 1 voids 0"), out);
        assertTrue(out.contains("[tourney] arena 0 m1 DONE: BotA(aggro) 1 - 0 BotB(_base) round 1 voids 0"), out);

        String live = Files.readString(dir.resolve("tourney/live.json"));
        assertTrue(live.contains("\"id\":\"m1\"") && live.contains("\"kind\":\"adjudged\""), live);
        String results = Files.readString(dir.resolve("tourney/results.jsonl"));
        assertTrue(results.contains("{\"ev\":\"round\",\"id\":\"m1\",\"arena\":0,\"round\":1,"), results);
        // The loser is named by preset, _base, and the cause marks an adjudged lead.
        assertTrue(results.contains("\"loser\":\"_base\",\"cause\":\"adj:lead\""), results);
        assertTrue(results.contains("\"score\":[1,0]"), results);
        // the leash had no call to pull either bot back
        assertFalse(out.contains("left arena"), out);
        assertFalse(results.matches("(?s).*\"escapes\":[1-9].*"), results);
        // why is stopped because tourney stop 0 ended the match after one round; the winner is
        // named by preset.
        assertTrue(results.contains("{\"ev\":\"match\",\"id\":\"m1\",\"arena\":0,\"why\":\"stopped\",\"a\":\"aggro\",\"b\":\"_base\","
                + "\"sa\":1,\"sb\":0,\"winner\":\"aggro\",\"rounds\":1"), results);
    }
}
