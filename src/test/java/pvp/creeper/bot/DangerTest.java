/*
 * Checks the static functions of Danger. Danger.of turns a Danger.In into a score whose two ends
 * are exactly 0.0 and 1.0. Danger.need depends on health and saturation. Danger.choose picks a
 * Danger.Choice from two numbers and five flags, and Danger.pearlHpOk gates a pearl on health and
 * danger. The `in` helper fixes the inputs these tests don't vary, so each case changes only
 * distance, both health values, threat ticks, threat hurt, pressing and shield.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DangerTest {
    /**
     * The positional arguments must match Danger.In's record order, so reordering that record
     * silently changes what every call here means.
     */
    private static Danger.In in(double distance, double myHp, double oppHp, int threatTicks, double threatHurt,
                                boolean pressing, boolean shield) {
        return new Danger.In(distance, 0.3, myHp, oppHp, 10, 1.0, threatTicks, threatHurt, true, pressing,
                true, false, shield);
    }

    @Test
    void scoreStaysInRangeAndMarksDistress() {
        // All-calm inputs reach exactly the lower end, 0.0, and the worst case reaches exactly
        // 1.0, so the exact-equality checks cover both ends.
        double calm = Danger.of(new Danger.In(30, -0.2, 20, 10, 0, 0, -1, 0, false, false, false, true, true));
        double worst = Danger.of(in(1, 2, 20, 0, 20, true, false));
        assertEquals(0.0, calm);
        assertEquals(1.0, worst);
        // A near blast and a pressing opponent tip a hurt player into distress; a shield and no
        // threat keep them below it.
        assertTrue(Danger.of(in(4, 8, 20, 5, 10, true, false)) >= 0.8);
        assertTrue(Danger.of(in(4, 8, 20, -1, 0, false, true)) < 0.8);
    }

    @Test
    void needFallsWithHealthAndSaturation() {
        // Full health with no saturation needs nothing; at 15 health, 20 saturation pulls the need
        // under the 0.25 that zero saturation stays at or above.
        assertEquals(0.0, Danger.need(20, 0));
        assertTrue(Danger.need(15, 0) >= 0.25);
        assertTrue(Danger.need(15, 20) < 0.25);
        assertTrue(Danger.need(4, 20) > Danger.need(10, 20));
    }

    @Test
    void chooseNothingBelowNeed() {
        // A first value of 0.2 gives NONE even with every flag true, while the calm case below
        // gives EAT_NOW at 0.3.
        assertEquals(Danger.Choice.NONE, Danger.choose(0.2, 0.9, true, true, true, true, true));
    }

    @Test
    void choosePearlWhenBehindWithPearl() {
        assertEquals(Danger.Choice.ESCAPE_PEARL, Danger.choose(0.5, 0.9, true, true, true, true, true));
        // The choice stays ESCAPE_PEARL when the third and fifth flags go false, so neither of
        // those two flags decides the pearl here.
        assertEquals(Danger.Choice.ESCAPE_PEARL, Danger.choose(0.5, 0.9, true, true, false, true, false));
    }

    @Test
    void chooseFinishBlockedWithBlocks() {
        assertEquals(Danger.Choice.FINISH_BLOCKED, Danger.choose(0.5, 0.9, false, true, true, true, true));
    }

    @Test
    void chooseEatInTheOpenWhenCalm() {
        assertEquals(Danger.Choice.EAT_NOW, Danger.choose(0.3, 0.2, false, false, true, false, false));
    }

    @Test
    void chooseCoverWhenDangerousWithBlocks() {
        assertEquals(Danger.Choice.COVER_EAT, Danger.choose(0.5, 0.7, false, false, true, false, false));
    }

    @Test
    void chooseByNeedWhenDangerousWithoutBlocks() {
        // With all five flags false, the first value alone decides: 0.8 eats now and 0.5 does
        // nothing.
        assertEquals(Danger.Choice.EAT_NOW, Danger.choose(0.8, 0.7, false, false, false, false, false));
        assertEquals(Danger.Choice.NONE, Danger.choose(0.5, 0.7, false, false, false, false, false));
    }

    @Test
    void pearlNeedsHealthAboveTheFloorAfterItsLandingMoreInDanger() {
        // At zero danger, 4.1 health is too low and 10 is enough; a danger of 0.5 then makes 10
        // too low as well.
        assertFalse(Danger.pearlHpOk(4.1, 0.0));
        assertTrue(Danger.pearlHpOk(10, 0.0));
        assertFalse(Danger.pearlHpOk(10, 0.5));
    }
}
