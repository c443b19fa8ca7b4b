package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class DuelTest {
    @Test
    void aLethalHitEndsTheRoundATotemStillPopsOthersDieAndHubEndsTheDuel(@TempDir Path dir) throws Exception {
        // Bob walks 10 blocks away (the lane's tp is the host's); two TNT Alice places at her feet, 21 ticks apart,
        // take about 16 health each from Alice and Carol, who fall into the crater the first one blows; in round 2 the
        // two go on the crater's floor, y 92. A creeper is summoned in the lane, 18 blocks off.
        String lethal = "place Alice tnt 0 %d 0\nwait 21\nplace Alice tnt 0 %<d 0\nwait 22\n";
        String out = HostRun.server(dir, "join Alice\njoin Bob\njoin Carol\nsummon creeper 0.5 100 -17.5\ncreeperpvp duel Alice Nobody 2\n"
                + "creeperpvp duel Alice Bob 2\ncreeperpvp duel Bob Carol 2\nwait 1\ncreeperpvp walker Bob 0.5 0\nwait 20\n"
                + "creeperpvp walker Bob 0 0\n" + lethal.formatted(100) + "entities\ngive Alice totem_of_undying\n" + lethal.formatted(92)
                + "entities\nas Bob hub\nwait 1\nstop\n", 60);

        assertTrue(out.contains("[CreeperPvP] Duel not started: no player named Nobody"), out);
        assertTrue(out.contains("[CreeperPvP] Duel Alice vs Bob, first to 2, lane at 0 0"), out);
        assertTrue(out.contains("[CreeperPvP] Duel not started: already in a duel"), out);
        // Each round puts both at the lane's ends with the fight kit; sides swap in round 2.
        assertTrue(out.contains("[host] tp Alice -7.5 100 0.5 -90 0\n[host] clear Alice\n"
                + "[host] execute as Alice run function cpvp:dev/fight_kit\n"), out);
        assertTrue(out.contains("[to Bob] [CreeperPvP] round 1: Alice 0 - 0 Bob"), out);
        // the world where the duel runs is left as it is: the creeper is still there
        assertTrue(out.contains("entity 4 creeper Creeper pos "), out);
        // Alice's lethal hit loses the round instead of killing her; Carol, not duelling, dies.
        assertTrue(out.contains("[to Alice] [CreeperPvP] Alice lost round 1: Alice 0 - 1 Bob"), out);
        assertFalse(out.contains("Alice died"), out);
        assertTrue(out.contains("[to Carol] [CreeperPvP] Carol died - by Alice | deaths: Carol 1"), out);
        assertTrue(out.contains("[host] tp Alice 8.5 100 0.5 90 0"), out);
        assertTrue(out.contains("[to Alice] [CreeperPvP] round 2: Alice 0 - 1 Bob"), out);
        assertTrue(out.matches("(?s).*entity 1 player Alice pos \\(0\\.500, [^\n]* health 20\\.0 .*"), out);
        // In round 2 the held totem pops: Alice is left at 1 health and the round goes on.
        assertFalse(out.contains("lost round 2"), out);
        assertTrue(out.matches("(?s).*entity 1 player Alice pos \\(0\\.500, [^\n]* health 1\\.0 .*"), out);
        // /hub ends the caller's duel and sends them to the spawn (the server's own source stands there).
        assertTrue(out.contains("[to Alice] [CreeperPvP] duel over (Bob left), Bob wins: Alice 0 - 1 Bob\n"), out);
        assertTrue(out.contains("[host] tp Bob ~ ~ ~"), out);
    }
}
