package pvp.creeper.bot;

/**
 * Tracks an opponent's horizontal motion relative to the bot and predicts its position a few ticks
 * ahead. When lateral reversals come at a steady interval, the prediction follows that strafe
 * pattern; otherwise it leads along the smoothed velocity. Offsets are capped at 4 blocks.
 */
final class OppModel {
	private double px, pz;
	private double vx, vz;
	private boolean seen;
	private double ux, uz;
	private double latSpeed, fwdSpeed;
	private int lastSign, lastRev, tick;
	/** Whether lastRev marks a reversal rather than the start of the current run. */
	private boolean reversed;
	private final int[] gaps = new int[4];
	private int gapN;

	{
		lastRev = -1;
	}

	/** Feed one tick: the opponent's position (ox, oz) and our own position (bx, bz), which sets the forward axis. */
	void push(double ox, double oz, double bx, double bz) {
		tick++;
		if(seen) {
			// The velocity is averaged evenly between its old value and the latest step, which
			// damps single-tick jitter.
			vx = 0.5 * vx + 0.5 * (ox - px);
			vz = 0.5 * vz + 0.5 * (oz - pz);
		}
		px = ox;
		pz = oz;
		seen = true;
		double dx = bx - ox, dz = bz - oz, d = Math.hypot(dx, dz);
		// When the two positions coincide there is no forward axis, so the speeds and reversal
		// tracking keep their previous values.
		if(d < 1e-6) return;
		ux = dx / d;
		uz = dz / d;
		fwdSpeed = vx * ux + vz * uz;
		latSpeed = vx * -uz + vz * ux;
		// Lateral speeds within 0.04 of zero count as no strafe direction, so small wobbles are
		// not taken as reversals.
		int sign = latSpeed > 0.04 ? 1 : latSpeed < -0.04 ? -1 : 0;
		// After more than 12 still ticks since the last reversal (or the run's start) the
		// direction is forgotten, so the next movement starts a new run and is not counted as a
		// reversal.
		if(sign == 0) { if(tick - lastRev > 12) lastSign = 0; return; }
		if(lastSign != 0 && sign != lastSign) {
			// The last four gaps are kept in a ring buffer; the first reversal of a run only sets
			// lastRev, since there is no earlier one in it to measure from.
			if(reversed) gaps[gapN++ % gaps.length] = tick - lastRev;
			lastRev = tick;
			reversed = true;
		} else if(lastSign == 0) { lastRev = tick; reversed = false; }
		lastSign = sign;
	}

	/** Mean ticks between lateral reversals, 0 = no steady strafe seen. */
	int period() {
		int n = Math.min(gapN, gaps.length);
		if(n < 2) return 0;
		int lo = Integer.MAX_VALUE, hi = 0, sum = 0;
		for(int i = 0; i < n; i++) {
			lo = Math.min(lo, gaps[i]);
			hi = Math.max(hi, gaps[i]);
			sum += gaps[i];
		}
		double mean = (double) sum / n;
		// A strafe counts as steady only when the gap spread stays within 35% of the mean, the
		// mean is 4 to 30 ticks, and the last reversal is at most two periods old.
		if(hi - lo > 0.35 * mean || mean < 4 || mean > 30
			|| tick - lastRev > 2 * mean) return 0;
		return (int) Math.round(mean);
	}

	/** Predicted opponent position `ahead` ticks out. */
	double[] predict(int ahead) {
		if(!seen) return new double[]{px, pz};
		int period = period();
		double offX, offZ;
		if(period == 0) { // no steady strafe: damped lead along the smoothed velocity
			offX = vx * ahead * 0.6;
			offZ = vz * ahead * 0.6;
		} else {
			// lateral speed, or a nominal one in the last direction when it is too small to trust
			double lateral = latSpeed;
			if(Math.abs(lateral) < 0.1) lateral = 0.2 * lastSign;
			double latOff = 0;
			int t = tick - lastRev, dir = 1;
			// remain counts the ticks left until the next expected reversal, at least 1, after
			// which the direction flips every period ticks.
			double remain = Math.max(1, period - t);
			for(int i = 1; i <= ahead; i++) {
				latOff += dir * lateral;
				remain -= 1;
				if(remain <= 0) {
					dir = -dir;
					remain = period;
				}
			}
			double fwd = fwdSpeed * ahead * 0.6;
			offX = ux * fwd + -uz * latOff;
			offZ = uz * fwd + ux * latOff;
		}
		double off = Math.hypot(offX, offZ);
		// The offset is scaled down to length 4 and keeps its direction.
		if(off > 4) {
			offX = offX / off * 4;
			offZ = offZ / off * 4;
		}
		return new double[]{px + offX, pz + offZ};
	}

	void reset() {
		seen = false;
		vx = vz = 0;
		gapN = 0;
		lastRev = -1;
		reversed = false;
		lastSign = 0;
		tick = 0;
	}

	public static void main(String[] args) {
		OppModel m = new OppModel();
		// strafer at radius 10 from origin, strafe +-0.2/tick, reversal every 8 ticks
		double err = 0, linErr = 0;
		int n = 0;
		double x = 10, z = 0, dir = 1;
		double[][] pos = new double[400][];
		for(int i = 0; i < 400; i++) {
			if(i % 8 == 0 && i > 0) dir = -dir;
			z += 0.2 * dir;
			pos[i] = new double[]{x, z};
		}
		for(int i = 0; i < 380; i++) {
			m.push(pos[i][0], pos[i][1], 0, 0);
			if(i <= 60 || i % 3 != 0) continue;
			double[] g = m.predict(10);
			double lx = pos[i][0] + (pos[i][0] - pos[i - 4][0]) / 4.0 * 10 * 0.6;
			double lz = pos[i][1] + (pos[i][1] - pos[i - 4][1]) / 4.0 * 10 * 0.6;
			err += Math.hypot(g[0] - pos[i + 10][0], g[1] - pos[i + 10][1]);
			linErr += Math.hypot(lx - pos[i + 10][0], lz - pos[i + 10][1]);
			n++;
		}
		check(m.period() >= 6 && m.period() <= 10, "period near 8, was " + m.period());
		check(err < linErr, String.format("model %.2f < linear %.2f", err / n, linErr / n));
		// straight walk: no period, damped linear guess
		OppModel s = new OppModel();
		for(int i = 0; i < 40; i++) s.push(20 - 0.2 * i, 0, 0, 0);
		check(s.period() == 0, "no period on a straight run");
		double[] g = s.predict(10);
		// Walking at 0.2 per tick from x 20 puts the model at 12.2, and a 10-tick lead damped by
		// 0.6 moves it 1.2 further, to 11.
		check(Math.abs(g[0] - 11) < 0.2, "straight guess, x was " + g[0]);
		System.out.printf("OppModel ok: strafer error model %.2f vs linear %.2f blocks%n", err / n, linErr / n);
	}

	private static void check(boolean cond, String msg) {
		if(!cond) throw new AssertionError(msg);
	}
}
