package pvp.creeper.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class FlashExportTest {
    @Test
    void exportGoesThroughItsStagesAndQueuesTheClip(@TempDir Path dir) throws Exception {
        // The stand-in replay lasts one tick per line; each line names the players and their positions.
        Files.write(dir.resolve("fight.replay"), Collections.nCopies(500, "Alice 0 100 0 Bob 10 100 0"));
        // Stages: >100 ticks at the title screen, >100 in the world, the jump and >100 more, the export, 200 idle.
        String out = HostRun.client(dir, "wait 660\n", 120, "-Dcpvp.flashExport=fight.replay",
            "-Dcpvp.flashOut=clips/fight.mp4", "-Dcpvp.flashLen=200", "-Dcpvp.flashTail=50", "-Dcpvp.flashAuto=true");

        Path clip = dir.resolve("clips/fight.mp4").toAbsolutePath();
        // The clip ends flashTail before the replay's end and lasts flashLen: 500 - 50 = 450, 450
        // - 200 = 250.
        assertTrue(out.contains("[flashexport] queued: ticks 250-450 of 500,"), out);
        assertTrue(out.contains("[flashexport] done"), out);
        // The output path is read back as text holding the settings the export queued.
        String settings = Files.readString(clip);
        assertTrue(settings.contains("ticks=250-450\n"), settings);
        // The camera stands beside the two players, 17 blocks off their midpoint and 7.65 up.
        assertTrue(settings.contains("position=5.0 107.65 17.0\n"), settings);
        assertTrue(settings.contains("editorState=EditorState[fight.replay]\n"), settings);
        assertTrue(settings.contains("output=" + clip + "\n"), settings);
    }

    @Test
    void missingReplayIsAFailureAtStageZero(@TempDir Path dir) throws Exception {
        // 110 ticks passes the >100 ticks at the title screen, where the absent replay fails stage
        // 0.
        String out = HostRun.client(dir, "wait 110\n", 60, "-Dcpvp.flashExport=absent.replay");

        assertTrue(out.contains("[flashexport] failed at stage 0"), out);
        assertFalse(out.contains("[flashexport] queued"), out);
    }
}
