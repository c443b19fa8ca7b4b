package pvp.creeper.bot;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Arena layout: the expected block at each height, the optional pit around a center, and restoring
 * and clearing a region.
 */
final class Lanes {
	private Lanes() {
	}

    enum Env {
        DESERT,
        NETHERITE
    }

    /** The floor height; everything from here up is air. */
    static final int FLOOR = 100;
    private static final int DEPTH = 10, HEADROOM = 40;

	/**
	 * Current pit half-width and depth (pitD 0 = no pit): outside the pit the layers are read pitD
	 * higher, which lowers the floor there.
	 */
    static int pitR = 0, pitD = 0;

	/** `expected` for a column at the given offset from the pit center. */
    static class_2680 expectedAt(Env env, int dx, int dz, int y) {
        // Outside the pit square the layers are read pitD higher; with pitD 3 the block expected
        // at y 97 there is the one for y 100, which is air, so the floor sits lower.
        return pitD > 0 && (Math.abs(dx) > pitR || Math.abs(dz) > pitR)
                ? expected(env, y + pitD) : expected(env, y);
    }

    /** Expected block at a height, ignoring the pit. */
    static class_2680 expected(Env env, int y) {
        if (y >= FLOOR) return class_2246.field_10124.method_9564();
        if (env == Env.NETHERITE) return class_2246.field_22108.method_9564();
        // Layer 90 is the bottom of the region that restore and mismatches walk.
        if (y == FLOOR - DEPTH) return class_2246.field_9987.method_9564();
        return y >= 97 ? class_2246.field_10102.method_9564() : class_2246.field_9979.method_9564();
    }

    /** Force-load every chunk within the given distance of the center; returns whether all of them are
     * now in the world's force-loaded set. */
    static boolean forceLoad(class_3218 w, class_2338 center, int radius) {
        // Subtraction binds before the shift, so center x 40 with radius 20 covers chunks 1 to 3.
        int x0 = center.method_10263() - radius >> 4, x1 = center.method_10263() + radius >> 4;
        int z0 = center.method_10260() - radius >> 4, z1 = center.method_10260() + radius >> 4;
        boolean loaded = true;
        for (int cx = x0; cx <= x1; cx++) {
            for (int cz = z0; cz <= z1; cz++) {
                w.method_17988(cx, cz, true);
                // The result reports whether every chunk in the square ended up in the world's
                // force-loaded set.
                loaded &= w.method_17984().contains(class_1923.method_8331(cx, cz));
            }
        }
        return loaded;
    }

	static int restore(class_3218 w, Env env, int xMin, int zMin, int xMax, int zMax) {
		// Without an explicit center the pit is centered on the midpoint of the region.
		return restore(w, env, xMin, zMin, xMax, zMax, (xMin + xMax) / 2, (zMin + zMax) / 2);
	}

	/** Reset every block of the region from y=90 up to 139 to its expected state; returns how many
     * blocks changed. */
	static int restore(class_3218 w, Env env, int xMin, int zMin, int xMax, int zMax, int cx, int cz) {
		int changed = 0;
		class_2338.class_2339 p = new class_2338.class_2339();
		for (int y = FLOOR - DEPTH; y < FLOOR + HEADROOM; y++)
			for (int x = xMin; x <= xMax; x++)
				for (int z = zMin; z <= zMax; z++) {
					p.method_10103(x, y, z);
					var block = expectedAt(env, x - cx, z - cz, y);
					// States are compared by identity, which works because block states are shared
					// instances.
					if (w.method_8320(p) != block) {
						// Flags 18 combine the client-update and no-neighbor-update flags, so
						// resetting a block does not trigger changes in its neighbors.
						w.method_8652(p, block, 18);
						changed++;
					}
				}
		return changed;
	}

	/** How many blocks of the region differ from expected, without touching them. */
	static int mismatches(class_3218 w, Env env, int xMin, int zMin, int xMax, int zMax) {
		return mismatches(w, env, xMin, zMin, xMax, zMax, (xMin + xMax) / 2, (zMin + zMax) / 2);
	}
	static int mismatches(class_3218 w, Env env, int xMin, int zMin, int xMax, int zMax, int cx, int cz) {
		int n = 0;
		class_2338.class_2339 p = new class_2338.class_2339();
		for (int y = FLOOR - DEPTH; y < FLOOR + HEADROOM; y++)
			for (int x = xMin; x <= xMax; x++)
				for (int z = zMin; z <= zMax; z++) {
					p.method_10103(x, y, z);
					var block = expectedAt(env, x - cx, z - cz, y);
                    if (w.method_8320(p) != block) n++;
				}
		return n;
	}

    /** Remove every non-player entity above the region; returns how many were removed. */
    static int clearEntities(class_3218 w, int xMin, int zMin, int xMax, int zMax) {
        List<class_1297> dead = w.method_8333(null,
                new class_238(xMin, 88.0, zMin, xMax + 1, 160.0, zMax + 1), e -> !(e instanceof class_1657));
        for (class_1297 e : dead) e.method_31472();
        return dead.size();
    }
}
