package pvp.creeper.bot;

import net.minecraft.class_5819;

import pvp.creeper.config.Config;

final class Launch {

	/**
	 * Measured launch schedules: first-hit tick, hit count and the travel they produce, on the ground
	 * and raised.
	 */
	static final java.util.List<Schedule>
		GROUND = new java.util.ArrayList<>(),
        RAISED = new java.util.ArrayList<>();

	/** Alternative measurements, preferred when the configured creeper hit cooldown is at least 3. */
    static final java.util.List<Schedule>
        GROUND5 = new java.util.ArrayList<>(),
        RAISED5 = new java.util.ArrayList<>();

	/** Schedules to calibrate, travel left at 0, both on the ground and raised. */
    static java.util.List<Schedule> calibrationSet() {
        java.util.List<Schedule> calibration = new java.util.ArrayList<>();
        for (boolean raised : new boolean[]{false, true}) {
            // Every schedule to calibrate starts with travel 0, and each measured value gets
            // written over it.
            for (int hits : new int[]{1, 2, 3}) calibration.add(new Schedule(2, hits, false, raised, 0));
            for (int firstHit : new int[]{4, 8, 10, 12, 14, 16, 18}) calibration.add(new Schedule(firstHit, 9, false, raised, 0));
        }
        return calibration;
    }

	static {
        GROUND.add(new Schedule(2, 1, false, false, 6.20));
        GROUND.add(new Schedule(2, 2, false, false, 11.60));
        GROUND.add(new Schedule(2, 3, false, false, 14.10));
        GROUND.add(new Schedule(18, 9, false, false, 0.00));
        GROUND.add(new Schedule(16, 9, false, false, 3.50));
        GROUND.add(new Schedule(14, 9, false, false, 5.60));
        GROUND.add(new Schedule(12, 9, false, false, 9.30));
        GROUND.add(new Schedule(10, 9, false, false, 10.00));
        GROUND.add(new Schedule(8, 9, false, false, 13.90));

        RAISED.add(new Schedule(2, 1, false, true, 6.60));
        RAISED.add(new Schedule(2, 2, false, true, 12.60));
        RAISED.add(new Schedule(2, 3, false, true, 15.20));

        RAISED.add(new Schedule(18, 9, false, true, 0.00));
        RAISED.add(new Schedule(16, 9, false, true, 3.50));
        RAISED.add(new Schedule(14, 9, false, true, 6.20));
        RAISED.add(new Schedule(12, 9, false, true, 8.60));
        RAISED.add(new Schedule(10, 9, false, true, 10.60));
        RAISED.add(new Schedule(8, 9, false, true, 12.00));
        GROUND5.add(new Schedule(2, 1, false, false, 6.20));
        GROUND5.add(new Schedule(2, 2, false, false, 11.10));
        GROUND5.add(new Schedule(18, 9, false, false, 0.00));
        GROUND5.add(new Schedule(16, 9, false, false, 3.50));
        GROUND5.add(new Schedule(14, 9, false, false, 4.90));
        GROUND5.add(new Schedule(12, 9, false, false, 6.20));
        GROUND5.add(new Schedule(10, 9, false, false, 7.50));
        GROUND5.add(new Schedule(8, 9, false, false, 11.00));
        RAISED5.add(new Schedule(2, 1, false, true, 6.60));
        RAISED5.add(new Schedule(2, 2, false, true, 12.30));
        RAISED5.add(new Schedule(18, 9, false, true, 0.00));
        RAISED5.add(new Schedule(16, 9, false, true, 3.50));
        RAISED5.add(new Schedule(14, 9, false, true, 4.90));
        RAISED5.add(new Schedule(12, 9, false, true, 6.20));
        RAISED5.add(new Schedule(10, 9, false, true, 7.50));
        RAISED5.add(new Schedule(8, 9, false, true, 9.40));
    }

    static java.util.List<Schedule> table(boolean raised) {
        // The alternative table is only used when it has entries; otherwise the base table serves
        // every cooldown.
        if (Config.creeperHitCooldown >= 3) {
            java.util.List<Schedule> measured = raised ? RAISED5 : GROUND5;
            if (!measured.isEmpty()) return measured;
        }
        return raised ? RAISED : GROUND;
    }

    /** Choose the schedule whose measured travel is closest to the needed distance, among those whose
     * first hit is no earlier than `minFirstHit` and whose hit count is at most `maxHits`. The closest
     * fast schedule wins unless the closest slow one is more than a block closer, or, when it is less
     * than 1.5 blocks further off, with probability `cheapProb`. */
    static Schedule pick(double needed, boolean raised, int minFirstHit, int maxHits, class_5819 random, double cheapProb) {
        Schedule fast = null, cheap = null;
        double fastOver = Double.MAX_VALUE, cheapOver = Double.MAX_VALUE;
        for (Schedule s : table(raised)) {
            // When no schedule passes these limits, pick returns null.
            if (s.firstHit() < minFirstHit || s.hits() > maxHits) continue;
            double over = Math.abs(s.travel() - needed);
            if (fast(s)) { if (over < fastOver) { fastOver = over; fast = s; } }
            else { if (over < cheapOver) { cheapOver = over; cheap = s; } }
        }
        if (fast == null) return cheap;
        if (cheap == null) return fast;
        // A slow schedule wins outright only when it is more than a block closer to the needed
        // travel than the best fast one.
        if (cheapOver + 1.0 < fastOver) return cheap;
        // When the slow schedule is worse, it can still be picked at random while it is within 1.5
        // blocks of the fast one.
        if (cheapOver - fastOver < 1.5 && random.method_43058() < cheapProb) return cheap;
        return fast;
    }

    private static boolean fast(Schedule s) {
        return s.firstHit() <= 2; // a first hit by tick 2 counts as fast
    }

    /** Largest travel in the base table reachable with at most `maxHits` hits. */
    static double maxTravel(boolean raised, int maxHits) {
        double best = 0;
        // This always reads the base tables, even when pick would use the alternative ones.
        for (Schedule s : raised ? RAISED : GROUND)
            if (s.hits() <= maxHits) best = Math.max(best, s.travel());
        return best;
    }

	record Schedule(int firstHit, int hits, boolean sprint, boolean raised, double travel) {
		String id() {
			// For example, first hit 2 with 9 hits, raised and not sprinting, gives the id
			// "h2n9b".
			return "h" + firstHit + "n" + hits + (sprint ? "s" : "") + (raised ? "b" : "");
		}
	}
}
