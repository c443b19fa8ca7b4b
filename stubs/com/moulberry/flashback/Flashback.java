// Stand-in for Flashback's main class (replay opening and export state), for this mod's code only.
package com.moulberry.flashback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.moulberry.flashback.exporting.ExportJobQueue;
import com.moulberry.flashback.state.EditorState;
import com.moulberry.flashback.state.EditorStateManager;

/**
 * Opens a replay file and holds the replay being watched. The stand-in client gives itself a
 * world while isInReplay() holds; this class keeps only the replay's own state.
 */
public final class Flashback {
    private static ReplayServer replayServer;

    private Flashback() {
    }

    /** Opens the replay; a missing or unreadable file throws. */
    public static void openReplayWorld(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            throw new IOException("No replay file at " + path.toAbsolutePath());
        }
        replayServer = new ReplayServer(path);
        EditorStateManager.setCurrent(new EditorState(path));
    }

    public static boolean isInReplay() {
        return replayServer != null;
    }

    public static ReplayServer getReplayServer() {
        return replayServer;
    }

    public static boolean isExporting() {
        return ExportJobQueue.isExporting();
    }
}
