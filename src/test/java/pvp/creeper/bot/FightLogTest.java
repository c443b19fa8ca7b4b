package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class FightLogTest {
    private static Set<Path> files(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) return new HashSet<>();
        try (Stream<Path> s = Files.list(dir)) { return new HashSet<>(s.toList()); }
    }

    @Test
    void oneFileHoldsTheMarksAndDamageWhileOn() throws Exception {
        Path dir = Path.of("fightlog");
        Set<Path> before = files(dir);
        class_3222 alex = new class_3222(null, null, new GameProfile(UUID.randomUUID(), "Alex"));
        class_3222 steve = new class_3222(null, null, new GameProfile(UUID.randomUUID(), "Steve"));
        FightLog.on = false;
        FightLog.mark("while off");
        FightLog.on = true;
        FightLog.tick(null, 42);
        FightLog.mark("start \"one\"");
        FightLog.damage(alex, new class_1282("explosion", null, steve), 3.5F);
        FightLog.close();
        FightLog.on = false;
        Set<Path> made = files(dir);
        made.removeAll(before);
        assertEquals(1, made.size());
        Path file = made.iterator().next();
        List<String> lines = Files.readAllLines(file);
        Files.delete(file);
        if (before.isEmpty()) Files.deleteIfExists(dir);
        assertEquals(2, lines.size());
        assertEquals("{\"t\":42,\"ev\":\"mark\",\"text\":\"start 'one'\"}", lines.get(0));
        assertEquals("{\"t\":42,\"ev\":\"damage\",\"victim\":\"Alex\",\"amount\":3.50,"
                + "\"attacker\":\"Steve\",\"cause\":\"explosion\"}", lines.get(1));
        assertTrue(file.getFileName().toString().matches("fight-\\d{4}-\\d{6}\\.jsonl"));
    }
}
