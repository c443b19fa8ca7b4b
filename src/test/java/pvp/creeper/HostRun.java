package pvp.creeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in server or client through its launcher in a working directory, with a console script. */
public final class HostRun {
    private HostRun() {
    }

    /** Runs the server with the script on its console (and any -D options); returns stdout and stderr once it has exited with 0. */
    public static String server(Path dir, String script, int timeoutSeconds, String... options) throws Exception {
        return run("KnotServer", dir, Map.of(), script, timeoutSeconds, options);
    }

    /** Runs the server as {@link #server} does, with these environment variables set. */
    public static String server(Path dir, Map<String, String> env, String script, int timeoutSeconds, String... options)
            throws Exception {
        return run("KnotServer", dir, env, script, timeoutSeconds, options);
    }

    /** Runs the client with the given -D options; returns stdout and stderr once it has exited with 0. */
    public static String client(Path dir, String script, int timeoutSeconds, String... options) throws Exception {
        return run("KnotClient", dir, Map.of(), script, timeoutSeconds, options);
    }

    private static String run(String main, Path dir, Map<String, String> env, String script, int timeoutSeconds,
                              String... options) throws Exception {
        List<String> command = new ArrayList<>();
        // The child uses the same Java as the test JVM.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // Options go before -cp so that -D settings reach the child JVM, not its main class.
        command.addAll(List.of(options));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("net.fabricmc.loader.impl.launch.knot." + main);
        // stderr is merged into stdout, so the one returned string holds both.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // The given variables are added to the inherited environment.
        builder.environment().putAll(env);
        Process process = builder.start();
        // Output is drained on another thread while the script is written, so a full pipe cannot
        // stall the child.
        CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
            try {
                return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Closing stdin after the script gives the console end of input.
        try (OutputStream in = process.getOutputStream()) {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        // On timeout the child is killed and the test fails with whatever output was read.
        if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail(main + " still running after " + timeoutSeconds + " s:\n" + output.get(10, TimeUnit.SECONDS));
        }
        String text = output.get(10, TimeUnit.SECONDS);
        // A nonzero exit fails the test with the full output.
        assertEquals(0, process.exitValue(), text);
        return text;
    }
}
