package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class TourneyTest {
    @Test
    void matchRunsAnAdjudgedRoundInTheFlatArenaAndWritesLiveStateAndResults(@TempDir Path dir) throws Exception {
        // aggro is saved to presets/ by the player; _base ships with the mod. BotA's totem puts it 8 points ahead.
        String out = HostRun.server(dir, "join BotA\njoin BotB\ncreeperpvp bot preset save aggro\n"
                + "creeperpvp tourney match 0 m0 BotA nosuch BotB _base 3\n"
                + "creeperpvp tourney match 0 m0 BotA aggro Nobody _base 3\n"
                + "creeperpvp tourney adj 20 2\ngive BotA totem_of_undying\n"
                + "creeperpvp tourney match 0 m1 BotA aggro BotB _base 3\n"
                + "creeperpvp tourney match 0 m2 BotA aggro BotB _base 3\n"
                + "wait 50\ncreeperpvp tourney status\ncreeperpvp tourney stop 0\ncreeperpvp tourney status\nstop\n", 90);

        assertTrue(out.contains("[server] started: worlds [minecraft:overworld, cpvp:flat]"), out);
        assertTrue(out.contains("[tourney] match not started: no preset nosuch"), out);
        assertTrue(out.contains("[tourney] match not started: bot not online: Nobody"), out);
        assertTrue(out.contains("[tourney] adjudicate at 20 ticks (0 = off), margin 2.0"), out);
        assertTrue(out.contains("[tourney] match started"), out);
        assertTrue(out.contains("[tourney] match not started: arena 0 busy with m1"), out);
        assertTrue(out.contains("[tourney] arena 0 wall built at -170 170 r 72"), out);
        // Each round places the bots in cpvp:flat and gives the kit through the shipped functions.
        assertTrue(out.contains("[host] execute in cpvp:flat run tp BotA -184.5 100 170.5 -90 0"), out);
        assertTrue(out.contains("[host] execute as BotB run function cpvp:kit"), out);
        assertTrue(out.contains("[tourney] arena 0 m1 BETWEEN: BotA(aggro) 1 - 0 BotB(_base) round 1 voids 0"), out);
        assertTrue(out.contains("[host] gamemode spectator BotB"), out);
        assertTrue(out.contains("[tourney] arena 0 m1 DONE: BotA(aggro) 1 - 0 BotB(_base) round 1 voids 0"), out);

        String live = Files.readString(dir.resolve("tourney/live.json"));
        assertTrue(live.contains("\"id\":\"m1\"") && live.contains("\"kind\":\"adjudged\""), live);
        String results = Files.readString(dir.resolve("tourney/results.jsonl"));
        assertTrue(results.contains("{\"ev\":\"round\",\"id\":\"m1\",\"arena\":0,\"round\":1,"), results);
        assertTrue(results.contains("\"loser\":\"_base\",\"cause\":\"adj:lead\""), results);
        assertTrue(results.contains("\"score\":[1,0]"), results);
        assertTrue(results.contains("{\"ev\":\"match\",\"id\":\"m1\",\"arena\":0,\"why\":\"stopped\",\"a\":\"aggro\",\"b\":\"_base\","
                + "\"sa\":1,\"sb\":0,\"winner\":\"aggro\",\"rounds\":1"), results);
    }
}
