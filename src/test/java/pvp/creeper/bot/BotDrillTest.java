package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

/** `creeperpvp bot do|calib|calibrate|tipped|regear|walkcheck|edgecheck|stats`, from the server console. */
class BotDrillTest {
    /**
     * The kit covers every drill: sword, shield, eggs, TNT, blocks, a crossbow and 8 slowness
     * arrows.
     */
    private static final String KIT = "give Bot1 stone_sword\ngive Bot1 shield\ngive Bot1 creeper_spawn_egg 64\n"
            + "give Bot1 tnt 64\ngive Bot1 cobblestone 64\ngive Bot1 crossbow\n"
            + "give Bot1 tipped_arrow[minecraft:potion_contents={potion:\"minecraft:slowness\"}] 8\n";

    @Test
    void drillsAgainstAnOpponent(@TempDir Path dir) throws Exception {
        // Alice walks 12 ticks at 0.5, stopping 6 blocks out along +x. regear and tipped run
        // before do, so they meet a bot with no brain.
        String out = HostRun.server(dir, "join Alice\njoin Bot1\ncreeperpvp walker Alice 0.5 0\nwait 12\n"
                + "creeperpvp walker Alice 0 0\n" + KIT + "creeperpvp bot regear Bot1\ncreeperpvp bot tipped Bot1 slow\n"
                + "creeperpvp bot do Bot1 cannon\nwait 5\ncreeperpvp bot do Bot1 bogus\n"
                + "creeperpvp bot tipped Bot1 slow\nwait 3\ncreeperpvp bot regear Bot1\ninventory Bot1\n"
                + "creeperpvp bot walkcheck Bot1 10 10\ncreeperpvp bot edgecheck Bot1\ncreeperpvp bot stats\n"
                + "creeperpvp bot stats reset\ncreeperpvp bot stats\nstop\n", 60);
        // nothing drives Bot1 yet
        assertTrue(out.contains("[CreeperPvP] Bot1 is not driven by the brain"), out);
        assertTrue(out.contains("[CreeperPvP] no brain"), out);
        // do gives Bot1 a brain and starts the cannon toward Alice
        assertTrue(out.contains("[cbot] Bot1 cannon pick: "), out);
        assertTrue(out.contains("[CreeperPvP] Bot1 doing cannon"), out);
        assertTrue(out.contains("[CreeperPvP] Bot1 could not start bogus here"), out);
        // The slowness shot is taken at the 6 blocks Alice walked.
        assertTrue(out.contains("[cbot] Bot1 slowness shot at d 6.0"), out);
        assertTrue(out.contains("[CreeperPvP] tipped slow shot started"), out);
        assertTrue(out.contains("[host] player Bot1 use continuous"), out);
        assertTrue(out.contains("[cbot] cannon step creeper spawned"), out);
        // regear runs cpvp:kits/new as Bot1: the test-fight kit
        assertTrue(out.contains("[CreeperPvP] Regeared Bot1\n[server] Bot1 inventory: 0=1 stone_sword 1=1 shield "), out);
        assertTrue(out.contains("[CreeperPvP] route 10 cells, length 14.1, straight 14.1, via "), out);
        assertTrue(out.contains("[CreeperPvP] at 0.5 100.0 0.5: least room "), out);
        // the tick before the forced cannon picks no play of its own: the cannon is all Bot1 used
        assertTrue(out.contains("[CreeperPvP] Bot1 (level 3): took 0.0 damage, 0 pops/deaths\n"
                + "[CreeperPvP]   cannon: used 1, creeper hits 0, exploded 0, within 3 blocks 0, damage 0.0\n"), out);
        // Only the output after the reset is checked here, so the earlier stats line cannot
        // satisfy this.
        String reset = out.substring(out.indexOf("[CreeperPvP] Bot stats cleared"));
        // After the reset the stats are zero again, and the line is the last before the stop.
        assertTrue(reset.contains("[CreeperPvP] Bot1 (level 3): took 0.0 damage, 0 pops/deaths\n[server] stopped"), out);
    }

    @Test
    void drillsWithNoOpponentAimStraightAhead(@TempDir Path dir) throws Exception {
        // No opponent joins. The tp to 30 100 30 must be undone by the next calibration run.
        String out = HostRun.server(dir, "join Bot1\n" + KIT + "creeperpvp bot do Bot1 launch\nwait 5\n"
                + "creeperpvp bot calib Bot1 14 2c2t\nwait 5\ntp Bot1 10.5 100 10.5\ncreeperpvp bot calibrate Bot1\n"
                + "tp Bot1 30 100 30\nwait 1\nentities\nwait 50\nstop\n", 60);
        assertTrue(out.contains("[CreeperPvP] Bot1 doing launch"), out);
        assertTrue(out.contains("[cbot] calib Bot1 2c2t started"), out);
        // calibration starts where the bot stood, facing +x; each run puts it back there, wherever it has gone
        assertTrue(out.contains("[CreeperPvP] Calibrating Bot1 facing +X; results go to the server log ([cbot] cal:)"), out);
        // The bot is back at the calibration start with no velocity.
        assertTrue(out.contains("entity 1 player Bot1 pos (10.500, 100.000, 10.500) vel (0.000, 0.000, 0.000) "), out);
        // the first run's hit knocks its creeper along +x
        assertTrue(out.matches("(?s).*\\[cbot] Bot1 cal:\\S+ \\S+ creeper exploded: travel (?!0\\.0 )[\\d.]+ .*"), out);
    }
}
