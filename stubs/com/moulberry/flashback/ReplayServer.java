// Stand-in for Flashback's replay server (the object that plays a replay back), for this mod's code only.
package com.moulberry.flashback;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The replay being played back. This stand-in counts one recorded tick per line of the replay
 * file (its '\n' bytes, plus a last line without one), so a file of N lines lasts N ticks.
 */
public class ReplayServer {
    private final Path path;
    private final int totalTicks;
    private int replayTick;

    ReplayServer(Path path, int totalTicks) {
        this.path = path;
        this.totalTicks = totalTicks;
    }

    static int countTicks(Path path) throws IOException {
        int lines = 0;
        int last = '\n';
        try (InputStream in = Files.newInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                for (int i = 0; i < n; i++) {
                    if (buffer[i] == '\n') {
                        lines++;
                    }
                }
                last = buffer[n - 1];
            }
        }
        return last == '\n' ? lines : lines + 1;
    }

    public Path getPath() {
        return path;
    }

    public int getTotalReplayTicks() {
        return totalTicks;
    }

    public int getReplayTick() {
        return replayTick;
    }

    /** Jumps playback to the tick, kept within 0..total. */
    public void goToReplayTick(int tick) {
        replayTick = Math.max(0, Math.min(totalTicks, tick));
    }
}
