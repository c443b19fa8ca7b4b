/*
 * Turns practice refills on for one player who holds a single item of each kind, and checks the
 * refilled inventory. The check after placing TNT shows the spent stack is not refilled until 8
 * ticks have passed.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class PracticeTest {
    @Test
    void refillsToFullStacksWithATotemInTheOffhandAndHoldsOff8TicksAfterSpending(@TempDir Path dir) throws Exception {
        // The 7-tick and then 2-tick waits after placing the TNT bracket the 8-tick hold-off: it
        // is still 63 after the first wait and back to 64 after the second.
        String out = HostRun.server(dir, "join Alice\ngive Alice tnt 1\ngive Alice cobweb 1\ngive Alice creeper_spawn_egg 1\n"
                + "give Alice cobblestone 1\ngive Alice ender_pearl 1\ncreeperpvp practice true\nwait 1\ninventory Alice\n"
                + "place Alice tnt 3 100 4\nwait 7\ninventory Alice\nwait 2\ninventory Alice\ncreeperpvp practice false\nstop\n", 60);

        assertTrue(out.contains("[CreeperPvP] Practice refills are now on (creeper eggs, TNT, cobweb and a totem"), out);
        // Ender pearls refill only to 16, while the other items go to 64, and the totem is put in
        // slot 40.
        assertTrue(out.contains("[server] Alice inventory: 0=64 tnt 1=64 cobweb 2=64 creeper_spawn_egg 3=64 cobblestone "
                + "4=16 ender_pearl 40=1 totem_of_undying\n"), out);
        // Placing spends one TNT: still 63 seven ticks on, topped up again once 8 ticks have passed.
        assertTrue(out.matches("(?s).*placed tnt[^\n]*\n\\[server] Alice inventory: 0=63 tnt [^\n]*\n"
                + "\\[server] Alice inventory: 0=64 tnt .*"), out);
        assertTrue(out.contains("[CreeperPvP] Practice refills are now off"), out);
    }
}
