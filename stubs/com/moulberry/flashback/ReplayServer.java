// Stand-in for Flashback's replay server (the object that plays a replay back), for this mod's code only.
package com.moulberry.flashback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;

/**
 * The replay being played back. This stand-in holds one recorded tick per line of the replay
 * file, so a file of N lines lasts N ticks; a line names the players in the world at that tick
 * and their positions, `<name> <x> <y> <z>` for each.
 */
public class ReplayServer {
    private final Path path;
    private final List<String> ticks;
    private int replayTick;

    ReplayServer(Path path) throws IOException {
        this.path = path;
        this.ticks = Files.readAllLines(path);
    }

    public Path getPath() {
        return path;
    }

    public int getTotalReplayTicks() {
        return ticks.size();
    }

    public int getReplayTick() {
        return replayTick;
    }

    /** Jumps playback to the tick, kept within 0..total. */
    public void goToReplayTick(int tick) {
        replayTick = Math.max(0, Math.min(ticks.size(), tick));
    }

    /** The players at the current tick by name, with their positions (stand-in's own). */
    public Map<String, class_243> players() {
        Map<String, class_243> players = new LinkedHashMap<>();
        String[] words = replayTick < ticks.size() ? ticks.get(replayTick).trim().split("\\s+") : new String[0];
        for (int i = 0; i + 3 < words.length; i += 4) {
            players.put(words[i], new class_243(Double.parseDouble(words[i + 1]), Double.parseDouble(words[i + 2]),
                Double.parseDouble(words[i + 3])));
        }
        return players;
    }
}
