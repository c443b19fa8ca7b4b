package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class DuelTest {
    @Test
    void aLostRoundScoresTheOtherSideUntilFirstTo() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        Duel.Match m = new Duel.Match(a, "A", b, "B", 2, null, 0, 0);
        m.fighting = true;
        assertFalse(m.lost(a));
        assertFalse(m.fighting);
        assertFalse(m.lost(b));
        assertEquals("A 1 - 1 B", m.score());
        assertTrue(m.lost(a));
        assertEquals(2, m.scoreB);
    }
}
