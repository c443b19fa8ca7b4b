/*
 * Runs one server console script through HostRun that sets bot options (some with bad values),
 * saves a preset, changes reach, then loads presets back. Each check looks for the reply to one
 * command in the captured output, and the saved properties file is read from the working
 * directory.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

/** The bot settings under `creeperpvp bot …` and `bot preset save|load`, from the server console. */
class BotSettingsTest {
    @Test
    void settingsEchoWhatTheySetAndPresetsSaveAndLoadThem(@TempDir Path dir) throws Exception {
        // Reach is 4.5 at the save and 3.1 just after it, so the bare `reach` query after loading
        // shows whether the preset brought 4.5 back.
        String out = HostRun.server(dir, "creeperpvp bot step stap\ncreeperpvp bot step sideways\n"
                + "creeperpvp bot spacing 7\ncreeperpvp bot spacing\ncreeperpvp bot recipe 2c1t\n"
                + "creeperpvp bot recipe nosuch\ncreeperpvp bot cannonshape lob\ncreeperpvp bot recipeguard wall+shield\n"
                + "creeperpvp bot style tnt:wc\ncreeperpvp bot bow -15 6 2\ncreeperpvp bot pingms 120\n"
                + "creeperpvp bot reach 4.5\ncreeperpvp bot preset save Aggro\ncreeperpvp bot reach 3.1\n"
                + "creeperpvp bot preset load aggro\ncreeperpvp bot reach\ncreeperpvp bot preset load _base\n"
                + "creeperpvp bot reach\ncreeperpvp bot preset load nosuch\nstop\n", 60);
        assertTrue(out.contains("[CreeperPvP] Launch footwork is now stap"), out);
        // The second step command, "sideways", is rejected with the list of allowed footwork.
        assertTrue(out.contains("[CreeperPvP] Footwork must be forward, stap or hold"), out);
        // The set reply and the bare query's reply must be adjacent lines, both showing 7.
        assertTrue(out.contains("[CreeperPvP] Launch hit spacing is now 7 ticks\n[CreeperPvP] Launch hit spacing is 7 ticks"), out);
        assertTrue(out.contains("[CreeperPvP] Recipe is now 2c1t"), out);
        assertTrue(out.contains("[CreeperPvP] No recipe called nosuch"), out);
        assertTrue(out.contains("[CreeperPvP] Cannon shape is now lob"), out);
        assertTrue(out.contains("[CreeperPvP] Recipe guard is now wall+shield"), out);
        assertTrue(out.contains("[CreeperPvP] Bots now fight with: tnt:wc"), out);
        assertTrue(out.contains("[CreeperPvP] Bow creeper: pitch -15.0, draw 6, jump wait 2"), out);
        assertTrue(out.contains("[CreeperPvP] Simulated ping 120 ms round trip (0 = off)"), out);

        // the preset holds the tunable settings, the ping aside; loading it brings reach 4.5 back
        assertTrue(out.matches("(?s).*\\[CreeperPvP] Preset Aggro saved: \\d+ settings.*"), out);
        // Saved as Aggro, the file name is lower case, and the later load of "aggro" finds it.
        String preset = Files.readString(dir.resolve("presets/aggro.properties"));
        assertTrue(preset.contains("launchReach=4.5\n") && preset.contains("launchStep=stap\n")
                && preset.contains("launchSpacing=7\n") && preset.contains("recipeName=2c1t\n"), preset);
        // pingms was set to 120 before the save, yet no pingMs key is written.
        assertTrue(!preset.contains("pingMs="), preset);
        // The load reply must be followed directly by the reach query's reply.
        assertTrue(out.matches("(?s).*\\[CreeperPvP] Preset aggro loaded: \\d+ settings\n"
                + "\\[CreeperPvP] Launch reach is 4\\.5 blocks\n.*"), out);
        // _base goes back to the defaults
        assertTrue(out.matches("(?s).*\\[CreeperPvP] Preset _base loaded: \\d+ settings\n"
                + "\\[CreeperPvP] Launch reach is 2\\.9 blocks\n.*"), out);
        // Loading a preset that was never saved names the missing preset.
        assertTrue(out.contains("[CreeperPvP] No preset nosuch"), out);
    }
}
