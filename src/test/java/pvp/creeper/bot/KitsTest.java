/*
 * Runs one scripted server session that saves, loads, applies and clears kits, and checks what
 * each step leaves behind. It checks the replies to each kit command and the player inventories
 * printed after load and apply. It also checks the kit files written under the temporary
 * directory.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class KitsTest {
    @Test
    void savedKitLoadsBackTheSameStacksAndClearFallsBackToTheFightKit(@TempDir Path dir) throws Exception {
        // Bob saves with an empty inventory; the pearls and extra TNT given to Alice after her
        // save must be gone once her kit is loaded.
        String out = HostRun.server(dir, "join Alice\njoin Bob\ngive Alice tnt 16\ngive Alice cobweb 8\n"
                + "as Alice creeperpvp kit save\nas Bob creeperpvp kit save\n"
                + "give Alice ender_pearl 4\ngive Alice tnt 5\nas Alice creeperpvp kit load\ninventory Alice\n"
                + "give Alice golden_apple 2\nas Alice creeperpvp kit apply\ninventory Alice\n"
                + "as Alice creeperpvp kit clear\nas Alice creeperpvp kit load\nas Alice creeperpvp kit apply\ninventory Alice\nstop\n", 60);

        assertTrue(out.contains("[to Alice] [CreeperPvP] Kit saved: 2 stacks in this layout. Rounds now give you this kit."), out);
        // With zero stacks, the reply leaves out the sentence about rounds using the kit.
        assertTrue(out.contains("[to Bob] [CreeperPvP] Kit saved: 0 stacks in this layout."), out);
        assertTrue(out.contains("[to Alice] [CreeperPvP] Kit loaded"), out);
        // load and apply both put back exactly the saved slots: the pearls and apples given since are gone.
        assertTrue(out.matches("(?s)(.*\\[server\\] Alice inventory: 0=16 tnt 1=8 cobweb\n){2}.*"), out);
        assertTrue(out.contains("[to Alice] [CreeperPvP] Saved kit removed: rounds give the test-fight kit again"), out);
        // After the clear, load finds no saved kit, and apply falls back to the test-fight kit.
        assertTrue(out.contains("[to Alice] [CreeperPvP] No kit saved yet: /creeperpvp kit save"), out);
        // Without a saved kit, apply runs the shipped test-fight kit function as the player.
        assertTrue(out.matches("(?s).*\\[server] Alice inventory: 0=1 stone_sword [^\n]* 40=1 totem_of_undying\n.*"), out);
        // The kit files are named after the player in lower case, and Bob's empty save still
        // writes a file.
        assertTrue(Files.exists(dir.resolve("kits/bob.nbt")), "Bob's kit file");
        assertFalse(Files.exists(dir.resolve("kits/alice.nbt")), "Alice's kit file is removed");
    }
}
