// Stand-in for Fabric Loader's FabricLoader, for this mod's code and the stand-in host only.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.knot.Knot;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** config/ under the working directory, created when missing. */
    public Path getConfigDir() {
        Path dir = Path.of("config").toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** The instances of the entrypoints fabric.mod.json lists under key (made once, on first ask). */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return Knot.entrypoints(key).stream().map(type::cast).toList();
    }
}
