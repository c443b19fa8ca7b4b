/*
 * Writes skin files into a skins folder of the run directory, joins four players and reads from
 * each join line which textures value and signature, if any, the player's profile got.
 */
package pvp.creeper.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvp.creeper.HostRun;

class BotSkinTest {
    @Test
    void joiningPlayerGetsTheSkinFileAsTexturesProperty(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("skins"));
        Files.writeString(dir.resolve("skins/alice.txt"), "dGV4dHVyZXMtYQ==\nc2lnbmF0dXJlLWE=\n");
        Files.writeString(dir.resolve("skins/bob.txt"), "dGV4dHVyZXMtYg==\n");
        // The file holds only spaces and empty lines, so Carol's file counts as blank.
        Files.writeString(dir.resolve("skins/carol.txt"), "  \n\n");

        String out = HostRun.server(dir, "join Alice\njoin Bob\njoin Carol\njoin Dave\nstop\n", 60);

        // Two lines: value and signature; the file name is the lowercased player name.
        assertTrue(out.contains("Alice joined the game as entity 1, textures dGV4dHVyZXMtYQ==, signature c2lnbmF0dXJlLWE="), out);
        // One line: unsigned.
        assertTrue(out.contains("Bob joined the game as entity 2, textures dGV4dHVyZXMtYg==, signature null"), out);
        // A blank file or none leaves the profile alone.
        assertTrue(out.contains("Carol joined the game as entity 3, no textures"), out);
        // Dave has no file at all, and ends up the same as Carol.
        assertTrue(out.contains("Dave joined the game as entity 4, no textures"), out);
    }
}
