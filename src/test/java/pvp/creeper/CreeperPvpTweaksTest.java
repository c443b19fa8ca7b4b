package pvp.creeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreeperPvpTweaksTest {
    @Test
    void settingsCommandsCapTheCreeperHurtTimerUntilTurnedOff(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The file is seeded so the first two bare commands echo 3 and 2.5 before they are set to
        // 0.
        Files.writeString(dir.resolve("config/creeper-pvp-tweaks.properties"),
                "creeper-hit-cooldown-ticks=3\ntnt-blast-knockback=2.5\nenabled=true\n");
        // Creeper entity 2 stands 8 blocks from Alice; she hits it twice a tick apart with the cap on, then once
        // more a tick after "enabled false". Then TNT (entity 3) sits 3 blocks past a placed TNT, mirroring Alice.
        String out = HostRun.server(dir, "creeperpvp cooldown\ncreeperpvp tntknockback\ncreeperpvp cooldown 0\n"
                + "creeperpvp tntknockback 0\njoin Alice\nsummon creeper 0.5 100 8.5\nhit Alice 2\nwait 1\nhit Alice 2\n"
                + "creeperpvp enabled false\nwait 1\nhit Alice 2\nsummon tnt 0.5 100 6.5\nplace Alice tnt 0 100 3\n"
                + "wait 20\nentities\ncreeperpvp reload\nstop\n", 60);
        assertTrue(out.contains("[CreeperPvP] Creeper hit cooldown is 3 ticks"), out);
        assertTrue(out.contains("[CreeperPvP] TNT blast knockback is 2.5x"), out);
        assertTrue(out.contains("[CreeperPvP] Creeper hit cooldown set to 0 ticks"), out);
        assertTrue(out.contains("[CreeperPvP] TNT blast knockback set to 0.0x"), out);
        assertTrue(out.contains("[CreeperPvP] Creeper tweaks off"), out);
        assertTrue(out.contains("[CreeperPvP] Reloaded: cooldown 0 ticks, enabled false"), out);
        String file = Files.readString(dir.resolve("config/creeper-pvp-tweaks.properties"));
        assertTrue(file.contains("creeper-hit-cooldown-ticks=0") && file.contains("tnt-blast-knockback=0.0")
                && file.contains("enabled=false"), file);

        // Capped at 10 the hurt timer lets the second hit land a tick later; with the tweaks off the third is ignored.
        List<Boolean> landed = new ArrayList<>();
        Matcher hit = Pattern.compile("Alice hit entity 2: health ([\\d.]+) -> ([\\d.]+)").matcher(out);
        while (hit.find()) landed.add(!hit.group(1).equals(hit.group(2)));
        assertEquals(List.of(true, true, false), landed, out);
        // With limit -1, split keeps trailing pieces, so the piece count minus 1 is the number of
        // times the message appears; it must appear exactly once.
        assertEquals(1, out.split("Creeper hit-cooldown clamp is live \\(timer capped at 10\\)", -1).length - 1, out);

        // Off, knockback 0 no longer holds the primed TNT: it is pushed like Alice, mirrored.
        Matcher tnt = Pattern.compile("entity 3 tnt \\S+ pos \\([^)]*\\) vel \\([-\\d.]+, [-\\d.]+, ([-\\d.]+)\\)").matcher(out);
        Matcher alice = Pattern.compile("entity 1 player Alice pos \\([^)]*\\) vel \\([-\\d.]+, [-\\d.]+, ([-\\d.]+)\\)").matcher(out);
        assertTrue(tnt.find() && alice.find(), out);
        // Alice must be pushed toward -z by more than 0.1 a tick.
        assertTrue(Double.parseDouble(alice.group(1)) < -0.1, out);
        // The TNT's z velocity must be Alice's negated, within 1e-3.
        assertEquals(-Double.parseDouble(alice.group(1)), Double.parseDouble(tnt.group(1)), 1e-3, out);
    }
}
