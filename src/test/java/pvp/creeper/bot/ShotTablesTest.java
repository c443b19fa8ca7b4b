/*
 * Each blast sample must come back from samplesAt at some neighbour offset, and each preset's
 * offset vector must point within 25 degrees of its yaw.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The cannon's blast table and the recipes' presets, as the cannon and recipe searches read them. */
class ShotTablesTest {
    @Test
    void everyBlastSampleIsReachedFromSomeNeighbourOffset() {
        for (BlastTable.Sample s : BlastTable.SAMPLES) {
            assertTrue(BlastTable.NEIGHBOURS.stream().anyMatch(o -> BlastTable.samplesAt(o[0], o[1]).contains(s)),
                    "no offset reaches " + s);
        }
    }

    @Test
    void everyPresetLandsWithinTheRecipeSearchsTwentyFiveDegreesOfItsYaw() {
        for (TrajectoryPreset t : TrajectoryPreset.PRESETS) {
            double off = Math.toDegrees(Math.atan2(t.offsetY(), t.offsetX()));
            // Wraps the gap into -180..180: offset 350 and yaw 10 give 340, and (340 + 540) % 360
            // - 180 = -20, which passes.
            assertTrue(Math.abs(((off - t.yaw()) % 360.0 + 540.0) % 360.0 - 180.0) <= 25.0, t.name());
        }
    }
}
