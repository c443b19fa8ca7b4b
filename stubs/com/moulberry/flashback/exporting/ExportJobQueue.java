// Stand-in for Flashback's ExportJobQueue, for this mod's code only.
package com.moulberry.flashback.exporting;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Export jobs waiting their turn. While drainingQueue is set, tick() (called by the stand-in
 * client every tick) takes the next job, writes its settings as text to its output path and
 * then counts as exporting for EXPORT_TICKS ticks; the queue stops draining once it is empty.
 */
public final class ExportJobQueue {
    /** How many client ticks one export lasts in the stand-in. */
    public static final int EXPORT_TICKS = 100;

    public static List<ExportSettings> queuedJobs = new ArrayList<>();
    public static boolean drainingQueue;

    private static ExportSettings current;
    private static int ticksLeft;

    private ExportJobQueue() {
    }

    public static boolean isExporting() {
        return current != null;
    }

    public static void tick() {
        if (current != null) {
            if (--ticksLeft > 0) {
                return;
            }
            System.out.println("[flashback] export finished: " + current.getOutput());
            current = null;
        }
        if (!drainingQueue) {
            return;
        }
        if (queuedJobs.isEmpty()) {
            drainingQueue = false;
            return;
        }
        ExportSettings job = queuedJobs.remove(0);
        Path output = job.getOutput();
        try {
            if (output.getParent() != null) {
                Files.createDirectories(output.getParent());
            }
            Files.writeString(output, job.toText());
        } catch (IOException e) {
            System.out.println("[flashback] export failed: " + output + ": " + e);
            return;
        }
        System.out.println("[flashback] exporting to " + output);
        current = job;
        ticksLeft = EXPORT_TICKS;
    }
}
