package pvp.creeper.bot;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of explosion samples by distance and level, each with a power, a reach and a spread.
 */
final class BlastTable {
    /**
     * One measured point; distance is in blocks from the blast and level runs 1 to 10 within each
     * distance.
     */
    record Sample(double distance, int level, double power, double reach, double spread) {}

    enum HitZone { BODY, LOB, ROLLER, ANY }

    record Spot(int dx, int dz, Sample sample, double penalty, double score) {}

    /**
     * Grouped by distance, levels 1 to 10 in order. Lookups match the distance rounded to a tenth
     * (within 0.05), so a new distance must be the rounded length of some integer offset, such as
     * 1.4 for a diagonal (sqrt 2 is about 1.414).
     */
    static final Sample[] SAMPLES = {
        new Sample(1.0, 1, 12.1, 2.4, 3.7), new Sample(1.0, 2, 10.6, 3.4, 4.2), new Sample(1.0, 3, 9.5, 3.8, 4.3),
        new Sample(1.0, 4, 8.6, 3.8, 4.2), new Sample(1.0, 5, 8.0, 3.5, 3.9), new Sample(1.0, 6, 7.7, 3.1, 3.4),
        new Sample(1.0, 7, 7.4, 2.6, 2.9), new Sample(1.0, 8, 7.3, 1.9, 2.3), new Sample(1.0, 9, 7.4, 0.9, 1.5),
        new Sample(1.0, 10, 7.4, 0.0, 0.8),
        new Sample(1.4, 1, 11.8, 0.6, 2.5), new Sample(1.4, 2, 10.7, 1.4, 2.9), new Sample(1.4, 3, 9.8, 1.8, 3.0),
        new Sample(1.4, 4, 9.0, 1.8, 2.9), new Sample(1.4, 5, 8.5, 1.7, 2.6), new Sample(1.4, 6, 8.0, 1.4, 2.3),
        new Sample(1.4, 7, 7.7, 0.9, 1.9), new Sample(1.4, 8, 7.5, 0.3, 1.4), new Sample(1.4, 9, 7.2, 0.0, 0.9),
        new Sample(1.4, 10, 5.8, 0.0, 0.5),
        new Sample(2.0, 1, 10.2, 0.0, 1.8), new Sample(2.0, 2, 9.8, 0.0, 2.0), new Sample(2.0, 3, 9.1, 0.0, 2.0),
        new Sample(2.0, 4, 8.5, 0.0, 1.9), new Sample(2.0, 5, 8.0, 0.0, 1.7), new Sample(2.0, 6, 7.6, 0.0, 1.5),
        new Sample(2.0, 7, 7.1, 0.0, 1.2), new Sample(2.0, 8, 6.3, 0.0, 0.9), new Sample(2.0, 9, 5.6, 0.0, 0.6),
        new Sample(2.0, 10, 4.2, 0.0, 0.5),
        new Sample(2.2, 1, 9.4, 0.0, 1.6), new Sample(2.2, 2, 9.0, 0.0, 1.8), new Sample(2.2, 3, 8.6, 0.0, 1.8),
        new Sample(2.2, 4, 8.0, 0.0, 1.7), new Sample(2.2, 5, 7.6, 0.0, 1.5), new Sample(2.2, 6, 7.0, 0.0, 1.3),
        new Sample(2.2, 7, 6.3, 0.0, 1.1), new Sample(2.2, 8, 5.6, 0.0, 0.8), new Sample(2.2, 9, 4.9, 0.0, 0.6),
        new Sample(2.2, 10, 3.5, 0.0, 0.5),
        new Sample(2.8, 1, 7.4, 0.0, 1.3), new Sample(2.8, 2, 7.2, 0.0, 1.4), new Sample(2.8, 3, 6.7, 0.0, 1.4),
        new Sample(2.8, 4, 6.5, 0.0, 1.3), new Sample(2.8, 5, 5.9, 0.0, 1.2), new Sample(2.8, 6, 5.5, 0.0, 1.1),
        new Sample(2.8, 7, 4.8, 0.0, 0.9), new Sample(2.8, 8, 4.1, 0.0, 0.7), new Sample(2.8, 9, 3.4, 0.0, 0.6),
        new Sample(2.8, 10, 2.5, 0.0, 0.5),
        new Sample(3.0, 1, 7.0, 0.0, 1.3), new Sample(3.0, 2, 6.8, 0.0, 1.3), new Sample(3.0, 3, 6.4, 0.0, 1.3),
        new Sample(3.0, 4, 6.0, 0.0, 1.3), new Sample(3.0, 5, 5.6, 0.0, 1.1), new Sample(3.0, 6, 4.9, 0.0, 1.0),
        new Sample(3.0, 7, 4.6, 0.0, 0.9), new Sample(3.0, 8, 3.9, 0.0, 0.7), new Sample(3.0, 9, 3.2, 0.0, 0.6),
        new Sample(3.0, 10, 2.4, 0.0, 0.5),
        new Sample(3.2, 1, 6.7, 0.0, 1.2), new Sample(3.2, 2, 6.2, 0.0, 1.3), new Sample(3.2, 3, 5.8, 0.0, 1.3),
        new Sample(3.2, 4, 5.7, 0.0, 1.2), new Sample(3.2, 5, 5.0, 0.0, 1.1), new Sample(3.2, 6, 4.7, 0.0, 1.0),
        new Sample(3.2, 7, 4.0, 0.0, 0.9), new Sample(3.2, 8, 3.7, 0.0, 0.7), new Sample(3.2, 9, 3.0, 0.0, 0.5),
        new Sample(3.2, 10, 2.3, 0.0, 0.5),
        new Sample(3.6, 1, 5.4, 0.0, 1.1), new Sample(3.6, 2, 5.0, 0.0, 1.2), new Sample(3.6, 3, 4.6, 0.0, 1.1),
        new Sample(3.6, 4, 4.3, 0.0, 1.1), new Sample(3.6, 5, 4.0, 0.0, 1.0), new Sample(3.6, 6, 3.7, 0.0, 0.9),
        new Sample(3.6, 7, 3.4, 0.0, 0.8), new Sample(3.6, 8, 2.9, 0.0, 0.7), new Sample(3.6, 9, 2.6, 0.0, 0.5),
        new Sample(3.6, 10, 1.9, 0.0, 0.5),
        new Sample(4.0, 1, 4.3, 0.0, 1.1), new Sample(4.0, 2, 4.2, 0.0, 1.1), new Sample(4.0, 3, 3.9, 0.0, 1.1),
        new Sample(4.0, 4, 3.6, 0.0, 1.0), new Sample(4.0, 5, 3.3, 0.0, 1.0), new Sample(4.0, 6, 2.9, 0.0, 0.9),
        new Sample(4.0, 7, 2.6, 0.0, 0.8), new Sample(4.0, 8, 2.4, 0.0, 0.7), new Sample(4.0, 9, 1.9, 0.0, 0.5),
        new Sample(4.0, 10, 1.6, 0.0, 0.5)
    };

    /** Non-zero offsets within four blocks whose distance has a sample in the table. */
    static final List<int[]> NEIGHBOURS = new ArrayList<>();

    static {
        // Visits the 9 by 9 square around the origin. Only offsets whose length lands within 0.05
        // of a table distance are kept, so sqrt 5 (about 2.236) matches 2.2 and sqrt 8 (about
        // 2.83) matches 2.8.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                double distance = Math.sqrt(dx * dx + dz * dz);
                for (Sample s : SAMPLES) {
                    if (Math.abs(s.distance() - distance) < 0.05) {
                        NEIGHBOURS.add(new int[] {dx, dz});
                        // Several samples share each distance, so stopping at the first match adds
                        // every offset only once.
                        break;
                    }
                }
            }
        }
    }

    private BlastTable() {}

    /** How far the sample's reach lies outside the range the zone wants. */
    static double zonePenalty(Sample sample, HitZone zone) {
        // Zero means the reach is already acceptable, and the value grows linearly with how far it
        // misses.
        return switch (zone) {
            case BODY -> {
                // BODY accepts reach from 0.4 to 1.8. For example, a reach of 3.8 gives 2.0 and a
                // reach of 0.0 gives 0.4.
                if (sample.reach() < 0.4) {
                    yield 0.4 - sample.reach();
                }
                yield sample.reach() > 1.8 ? sample.reach() - 1.8 : 0;
            }
            // LOB wants a reach of at least 2.5, so only a few samples at distance 1.0 score zero
            // here.
            case LOB -> Math.max(0, 2.5 - sample.reach());
            // ROLLER wants a reach of at most 0.3. Every sample with a distance of 2.0 or more has
            // reach 0, so all of them pass.
            case ROLLER -> Math.max(0, sample.reach() - 0.3);
            case ANY -> 0;
        };
    }

    /** All samples whose distance matches the offset's distance. */
    static List<Sample> samplesAt(int dx, int dz) {
        // Uses the same 0.05 tolerance as NEIGHBOURS. An offset outside that set yields an empty
        // list.
        double distance = Math.sqrt(dx * dx + dz * dz);
        List<Sample> samples = new ArrayList<>();
        for (Sample s : SAMPLES) {
            if (Math.abs(s.distance() - distance) < 0.05) {
                samples.add(s);
            }
        }
        return samples;
    }

    /** Power at distance 1.0 for the given level, or 0 when the level has no sample. */
    static double baseValue(int level) {
        for (Sample s : SAMPLES) {
            // Exact comparison works here because both sides are the literal 1.0.
            if (s.distance() == 1.0 && s.level() == level) {
                return s.power();
            }
        }
        return 0.0;
    }
}
