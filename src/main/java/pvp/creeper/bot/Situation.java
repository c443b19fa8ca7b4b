package pvp.creeper.bot;

import java.util.Locale;

import net.minecraft.class_1294;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3468;

/**
 * Matchup read: the explicit state summary a decision keys on, built from
 * the two players and the caller's pit, threat and wall values.
 */
final class Situation {
    double myHp, oppHp;           // health + absorption
    int myTotems, myGaps;         // totems include the offhand
    double myPit;                 // own pit score, passed in
    boolean myFire;               // on fire
    boolean oppTotemHeld, oppBlocking, oppEating, oppAirborne;
    double oppSpeed;              // horizontal speed
    boolean oppSlowed;            // has slowness
    boolean oppFire;
    double oppPit;                // opponent pit score, passed in
    double dist;                  // horizontal to primary opponent
    int threats;                  // incoming threat count, passed in
    double toWall;                // distance to wall, passed in

    double lead() {
        return myHp - oppHp;
    }

    /** Opponent is open: not blocking, and airborne, eating, slowed or in a pit. */
    boolean oppOpen() {
        // The 1.5 pit cutoff also appears in calm and summary, so change all three together.
        return !oppBlocking && (oppAirborne || oppEating || oppSlowed || oppPit >= 1.5);
    }

    /** No threats inbound and no pit. */
    boolean calm() {
        return threats == 0 && myPit < 1.5;
    }

    String summary() {
        return String.format(Locale.ROOT, "hp %.0f-%.0f d %.1f threats %d wall %.0f"
                        + " opp%s%s%s%s%s",
                myHp, oppHp, dist, threats, toWall,
                oppBlocking ? " shield" : "",
                oppEating ? " eating" : "",
                oppAirborne ? " air" : "",
                oppSlowed ? " slowed" : "",
                oppPit >= 1.5 ? " pit" : "");
    }

    /** One read pass over both players. */
    static Situation read(class_3222 me, class_3222 opp,
                          double myPit, double oppPit, int threats, double toWall) {
        Situation s = new Situation();
        s.myHp = me.method_6032() + me.method_6067();
        // Adds one when the offhand also holds the item, on top of the Hands count.
        s.myTotems = Hands.count(me, class_1802.field_8288)
                + (me.method_6079().method_31574(class_1802.field_8288) ? 1 : 0);
        s.myGaps = Hands.count(me, class_1802.field_8463);
        s.myPit = myPit;
        s.myFire = me.method_5809();
        s.oppHp = opp.method_6032() + opp.method_6067();
        s.oppTotemHeld = opp.method_6079().method_31574(class_1802.field_8288)
                || opp.method_6047().method_31574(class_1802.field_8288);
        s.oppBlocking = opp.method_6039();
        // The same eating test as in Profile.sample; keep the two in step.
        s.oppEating = opp.method_6115() && opp.method_6030().method_31574(class_1802.field_8463);
        s.oppAirborne = !opp.method_24828();
        s.oppSpeed = Tracker.horizontal(opp.method_18798());
        s.oppSlowed = opp.method_6059(class_1294.field_5909);
        s.oppFire = opp.method_5809();
        s.oppPit = oppPit;
        s.dist = Tracker.horizontal(opp.method_73189().method_1020(me.method_73189()));
        s.threats = threats;
        s.toWall = toWall;
        return s;
    }

    private Situation() {
    }
    /**
     * Ring-buffered watch profile of the opponent: distance, shield and eating
     * samples over the last N samples, plus smoothed egg/pearl use rates.
     */
    static final class Profile {
        private static final int N = 60;
        private final double[] dist = new double[N];
        private final boolean[] shield = new boolean[N];
        private final boolean[] eat = new boolean[N];
        private int n;
        private int lastEggs = -1;
        private int lastPearls = -1;
        private double eggsPerMin;   // smoothed use rate from the item-used statistic
        private double pearlsPerMin; // same for pearls

        void sample(class_3222 me, class_3222 opp) {
            // n keeps counting past N while the index wraps, so after 60 samples each new one
            // overwrites the oldest.
            int i = n++ % N;
            dist[i] = Tracker.horizontal(opp.method_73189().method_1020(me.method_73189()));
            shield[i] = opp.method_6039();
            eat[i] = opp.method_6115() && opp.method_6030().method_31574(class_1802.field_8463);
            int e = used(opp, class_1802.field_8503);
            int p = used(opp, class_1802.field_8634);
            // The first sample after a reset only records the baseline, because no previous count
            // exists yet.
            if (lastEggs >= 0) {
                // A moving average with weight 1/60 toward the per-sample increase times 120. That
                // is a per-minute rate only if samples are half a second apart. For example, one
                // egg between samples targets 120, moving the average from 0 to 2.
                eggsPerMin += ((e - lastEggs) * 120.0 - eggsPerMin) / N;
                pearlsPerMin += ((p - lastPearls) * 120.0 - pearlsPerMin) / N;
            }
            lastEggs = e;
            lastPearls = p;
        }

        private static int used(class_3222 opp, class_1792 item) {
            return opp.method_14248().method_15025(class_3468.field_15372.method_14956(item));
        }

        int samples() {
            // Until the ring fills, only the first n slots hold data.
            return Math.min(n, N);
        }

        double keptDist() {
            int m = samples();
            double s = 0;
            for (int i = 0; i < m; i++) s += dist[i];
            // The mean over the window, or 0 with no samples.
            return m == 0 ? 0 : s / m;
        }

        double shieldShare() {
            return share(shield);
        }

        double eatShare() {
            return share(eat);
        }

        double eggsPerMin() {
            return eggsPerMin;
        }

        double pearlsPerMin() {
            return pearlsPerMin;
        }

        private double share(boolean[] flags) {
            int m = samples();
            int hit = 0;
            for (int i = 0; i < m; i++) if (flags[i]) hit++;
            return m == 0 ? 0 : (double) hit / m;
        }

        /** Clears the samples and rates. */
        void reset() {
            // The arrays are not cleared; with n at 0, samples() ignores old slots until they are
            // overwritten.
            n = 0;
            lastEggs = -1;
            lastPearls = -1;
            eggsPerMin = 0;
            pearlsPerMin = 0;
        }
    }
}
