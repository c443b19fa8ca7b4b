package pvp.creeper.bot;

/**
 * Danger and eating rules for the brain: a 0..1 danger score (0.8 and above is distress), how much
 * the bot needs to eat, what to do about it, and whether health allows a pearl.
 */
final class Danger {
    private Danger() {}

    /** Below this need nothing is done about eating. */
    static final double NEED_MIN = 0.25;
    /** Health that must be left after a pearl's landing damage. */
    static final double PEARL_FLOOR = 4.0;
    /** Damage a pearl's landing deals. */
    static final double PEARL_LANDING = 5.0;

    /**
     * What the brain sees for one danger reading. Health counts absorption; recentHurt is 0..1;
     * threatTicks is -1 when nothing threatens (threatHurt is then 0); blockedAround means cover
     * stands toward the opponent.
     */
    record In(double distance, double closing, double myHp, double oppHp, double oppEggsPerMin,
              double recentHurt, int threatTicks, double threatHurt, boolean oppDrawing,
              boolean oppPressing, boolean pinned, boolean blockedAround, boolean shieldReady) {}

    enum Choice { NONE, EAT_NOW, COVER_EAT, FINISH_BLOCKED, ESCAPE_PEARL }

    private static double clamp(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /** Danger score 0..1: rises with a near, closing, healthier, busier opponent and a near blast. */
    static double of(In in) {
        // Worked example: at 10 blocks the distance term is 0.20 * (24 - 10) / 21 = 0.133. The six
        // weighted terms reach 0.85, a threat adds up to 0.30 and the flags add up to 0.25, so the
        // raw sum can pass 1 and is clamped on return.
        double d = 0.20 * clamp((24.0 - in.distance()) / 21.0)   // full at 3 blocks, none past 24
                + 0.10 * clamp(in.closing() / 0.3)                // 0.3 blocks a tick is a sprint
                + 0.15 * clamp((in.oppHp() - in.myHp()) / 20.0)
                + 0.20 * clamp((12.0 - in.myHp()) / 12.0)
                + 0.05 * clamp(in.oppEggsPerMin() / 10.0)
                + 0.15 * clamp(in.recentHurt());
        // A threat counts by the damage it would do, more the sooner it goes off (2 s and less).
        if (in.threatTicks() >= 0)
            d += 0.30 * clamp(in.threatHurt() / 10.0) * clamp((40.0 - in.threatTicks()) / 40.0);
        if (in.oppDrawing()) d += 0.05;
        if (in.oppPressing()) d += 0.10;
        if (in.pinned()) d += 0.10;
        // Cover toward the opponent and a ready shield each take some of it away.
        if (in.blockedAround()) d -= 0.10;
        if (in.shieldReady()) d -= 0.10;
        return clamp(d);
    }

    /** Need to eat, 0..1: the health missing out of 20, lowered by up to half while saturated. */
    static double need(double hp, double saturation) {
        // Example: 10 health at 20 saturation gives 0.5 * 0.5 = 0.25, which equals NEED_MIN and so
        // still acts. At 0 saturation the same health gives 0.5.
        return clamp((20.0 - hp) / 20.0 * (1.0 - clamp(saturation / 20.0) * 0.5));
    }

    /**
     * True when health minus the pearl's landing damage stays above the floor, which is kept up to
     * twice as high as the 0..1 danger rises.
     */
    static boolean pearlHpOk(double hp, double danger) {
        // The comparison is strict. At danger 0, health must be above 9; at danger 1, it must be
        // above 13.
        return hp - PEARL_LANDING > PEARL_FLOOR * (1.0 + danger);
    }

    /**
     * What to do about eating. In order: nothing below the need threshold; pearl away when behind
     * or in distress with a pearl ready; wall up and eat when the opponent is nearly finished;
     * eat in the open when the danger is low; eat behind a wall when there are blocks; else eat
     * anyway only when the need is high.
     */
    static Choice choose(double need, double danger, boolean pearlOk, boolean pearlReady,
                         boolean hasBlocks, boolean behindOrHot, boolean finishChance) {
        // The order is the priority. A ready, affordable pearl beats eating, and a finish beats
        // both open and covered eating.
        if (need < NEED_MIN) return Choice.NONE;
        if (behindOrHot && pearlOk && pearlReady) return Choice.ESCAPE_PEARL;
        if (finishChance && hasBlocks) return Choice.FINISH_BLOCKED;
        if (danger < 0.5) return Choice.EAT_NOW;
        if (hasBlocks) return Choice.COVER_EAT;
        // At 0.5 danger or more with no blocks, the bot eats only at 0.75 need, for example 5
        // health with no saturation.
        return need >= 0.75 ? Choice.EAT_NOW : Choice.NONE;
    }
}
