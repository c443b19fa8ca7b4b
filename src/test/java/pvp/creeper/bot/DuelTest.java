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
        // Alice's saved kit is empty, so she holds no totem. Carol is sent to Alice's end of the lane, where two TNT
        // Alice places at her feet, 21 ticks apart, take 16 health each from both. A creeper is summoned in the lane,
        // 18 blocks off.
        String lethal = "place Alice tnt %d 100 0\nwait 21\nplace Alice tnt %1$d 100 0\nwait 22\n";
        String out = HostRun.server(dir, "join Alice\njoin Bob\njoin Carol\nsummon creeper 0.5 100 -17.5\nas Alice creeperpvp kit save\n"
                + "creeperpvp duel Alice Nobody 2\ncreeperpvp duel Alice Bob 2\ncreeperpvp duel Bob Carol 2\nwait 1\n"
                + "tp Carol -7.5 100 0.5\ninventory Bob\n" + lethal.formatted(-8) + "entities\ngive Alice totem_of_undying\n"
                + lethal.formatted(8) + "entities\nas Bob hub\nwait 1\nentities\nstop\n", 60);

        assertTrue(out.contains("[CreeperPvP] Duel not started: no player named Nobody"), out);
        assertTrue(out.contains("[CreeperPvP] Duel Alice vs Bob, first to 2, lane at 0 0"), out);
        assertTrue(out.contains("[CreeperPvP] Duel not started: already in a duel"), out);
        // Each round puts both at the lane's ends with their kit (Bob's the test-fight kit); sides swap in round 2.
        assertTrue(out.contains("[server] Bob inventory: 0=1 stone_sword 1=1 shield "), out);
        assertTrue(out.contains("[to Bob] [CreeperPvP] round 1: Alice 0 - 0 Bob"), out);
        // the world where the duel runs is left as it is: the creeper is still there
        assertTrue(out.contains("entity 4 creeper Creeper pos "), out);
        // Alice's lethal hit loses the round instead of killing her; Carol, not duelling, dies.
        assertTrue(out.contains("[to Alice] [CreeperPvP] Alice lost round 1: Alice 0 - 1 Bob"), out);
        assertFalse(out.contains("Alice died"), out);
        assertTrue(out.contains("[to Carol] [CreeperPvP] Carol died - by Alice | deaths: Carol 1"), out);
        assertTrue(out.contains("[to Alice] [CreeperPvP] round 2: Alice 0 - 1 Bob"), out);
        // Round 2 starts Alice back at full health at her new end.
        assertTrue(out.contains("entity 1 player Alice pos (8.500, 100.000, 0.500) vel (0.000, 0.000, 0.000) health 20.0 "), out);
        // In round 2 the held totem pops: Alice is left at 1 health and the round goes on.
        assertFalse(out.contains("lost round 2"), out);
        // The totem leaves her at 1 health; two 16-point hits would kill her without it.
        assertTrue(out.matches("(?s).*entity 1 player Alice pos \\(8\\.500, [^\n]* health 1\\.0 .*"), out);
        // /hub ends the caller's duel and sends them to the spawn (the server's own source stands there).
        assertTrue(out.contains("[to Alice] [CreeperPvP] duel over (Bob left), Bob wins: Alice 0 - 1 Bob\n"), out);
        // Bob is sent to the spawn by his own /hub.
        assertTrue(out.contains("entity 2 player Bob pos (0.500, 100.000, 0.500) "), out);
    }
}
