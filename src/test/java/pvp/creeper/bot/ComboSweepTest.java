package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class ComboSweepTest {
    @Test
    void replayKeepsTheRecordedCellsAndSweepRunsOnTheSetLanes(@TempDir Path dir) throws Exception {
        // There is a blank line between the first two records, yet the replay reads 3 of them, so
        // blank lines are skipped.
        Files.writeString(dir.resolve("setups.jsonl"),
                "{\"id\":4,\"nC\":2,\"b\":{\"dx\":1,\"dz\":0,\"dy\":1,\"dt\":8},\"t\":[{\"dx\":0,\"dz\":-2,\"dy\":1,\"lead\":8}],"
                + "\"e\":{\"kind\":\"creeper\",\"dx\":-8,\"dy\":0,\"dz\":0,\"vx\":0.3,\"vy\":0,\"vz\":0,\"fuse\":10}}\n\n"
                + "{\"id\":9,\"nC\":1,\"t\":[{\"dx\":2,\"dz\":0,\"dy\":0,\"lead\":3}],"
                + "\"e\":{\"kind\":\"tnt\",\"dx\":-2,\"dy\":0,\"dz\":0,\"vx\":0,\"vy\":0.2,\"vz\":0,\"fuse\":15}}\n"
                + "{\"id\":12,\"nC\":0,\"t\":[],\"e\":{\"kind\":\"tnt\",\"dx\":0,\"dy\":0,\"dz\":0,\"vx\":0,\"vy\":0,\"vz\":0,\"fuse\":15}}\n");
        // foo is not a lane mode and is rejected. A missing setups file is reported, and the
        // script carries on. A bare combosweep reports progress, and combosweep 0 stops the sweep.
        String out = HostRun.server(dir, "creeperpvp combolanes foo 48\ncreeperpvp combolanes desert 32\n"
                + "creeperpvp comboreplay missing.jsonl\ncreeperpvp comboreplay setups.jsonl\nwait 50\n"
                + "creeperpvp combosweep 1\nwait 2\ncreeperpvp combosweep\nwait 43\ncreeperpvp combosweep 0\nstop\n", 60);

        assertTrue(out.contains("[CreeperPvP] Mode must be both, desert, netherite or legacy"), out);
        assertTrue(out.contains("[CreeperPvP] Combo lanes: desert, spacing 32"), out);
        assertTrue(out.contains("[CreeperPvP] Could not read the setups: missing.jsonl"), out);
        assertTrue(out.contains("[CreeperPvP] Combo replay started: 0 of 3 (0 lane resets, 0 blocks restored)"), out);
        // The replayed samples keep their cells and leads; creeper A blows at its 20-tick fuse after spawning at tick 10,
        // creeper B 8 ticks later, and the replayed enemy TNT (spawned at tick 10, fuse 15) ends at tick 25. The ignited
        // enemy creeper keeps its replayed velocity (vx 0.3) and slides 0.74 along x before it blows at tick 20.
        assertTrue(out.contains("[cbot] combo {\"id\":4,\"env\":\"desert\",\"nC\":2,\"nT\":1,\"wc\":0,\"aBlast\":30,\"aKilled\":false,"
                + "\"b\":{\"dx\":1,\"dz\":0,\"dy\":1,\"dt\":8,\"blast\":38,\"killed\":false},\"t\":[{\"dx\":0,\"dz\":-2,\"dy\":1,\"lead\":8,\"flat\":"), out);
        // The end x is the start plus the slide: -8 + 0.74 = -7.26.
        assertTrue(out.contains(",\"enemy\":{\"ex\":-7.26,\"ey\":0.00,\"ez\":0.00,\"end\":20}}"), out);
        // The enemy TNT's upward vy of 0.2 still leaves it at ey 0.00 when it ends.
        assertTrue(out.matches("(?s).*\\[cbot] combo \\{\"id\":9,\"env\":\"desert\",\"nC\":1,\"nT\":1,[^\n]*"
                + "\"enemy\":\\{\"ex\":-2\\.00,\"ey\":0\\.00,\"ez\":0\\.00,\"end\":25}}\n.*"), out);
        // with no creeper and no TNT, the sample stays open until its enemy has gone off
        assertTrue(out.contains("[cbot] combo {\"id\":12,\"env\":\"desert\",\"nC\":0,\"nT\":0,\"wc\":0,\"aBlast\":-1,"
                + "\"aKilled\":false,\"t\":[],\"enemy\":{\"ex\":0.00,\"ey\":0.00,\"ez\":0.00,\"end\":25}}"), out);
        assertTrue(out.contains("[cbot] combo sweep done"), out);
        // The first reset of a lane rewrites its 31x31 columns, 10 blocks each (3 lanes for the replay). The sweep's
        // 8 samples (1-2 creepers x 1-4 TNT) take 8 lanes: 5 fresh ones, and the replay's three, where the 477 blocks of
        // ground its blasts broke are off baseline (the two blocks it placed were blown away). The counts add up over runs.
        assertTrue(out.contains("[CreeperPvP] Combo sweep started: 0 of 8 (3 lane resets, 28830 blocks restored)"), out);
        // Running totals: 28830 from the replay, plus 5 fresh lanes x 9610 = 48050, plus 477 =
        // 77357. That is 3 + 8 = 11 lane resets.
        assertTrue(out.contains("[CreeperPvP] Combo sweep at 0 of 8 (11 lane resets, 77357 blocks restored); run with 0 to stop it"), out);
        // Sweep samples are numbered from 0.
        assertTrue(out.matches("(?s).*\\[cbot] combo \\{\"id\":0,\"env\":\"desert\",\"nC\":1,\"nT\":1,\"wc\":0,\"aBlast\":30,.*"), out);
        assertTrue(out.contains("[CreeperPvP] Combo sweep stopped"), out);
    }
}
