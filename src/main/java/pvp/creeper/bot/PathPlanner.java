package pvp.creeper.bot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.BiPredicate;

/** A* over grid cells: routes round everything the predicate does not call walkable.
 *  Pure: cells in and cells out. */
final class PathPlanner {
  private PathPlanner() {}

  /** The cells to walk after the start, ending on the goal; null when nothing connects them.
   *  {@code free} answers per cell; only the goal cell may be unknown. */
  static List<int[]> find(int sx, int sz, int gx, int gz, int pad, BiPredicate<Integer, Integer> free) {
    // The search never leaves the start-goal bounding box grown by pad on every side, so a detour
    // wider than pad is never found and the search returns null.
    int minX = Math.min(sx, gx) - pad, maxX = Math.max(sx, gx) + pad;
    int minZ = Math.min(sz, gz) - pad, maxZ = Math.max(sz, gz) + pad;
    // key: x in the high 32 bits, z in the low 32.
    Map<Long, Double> cost = new HashMap<>();
    Map<Long, Long> from = new HashMap<>();
    PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
    long start = key(sx, sz);
    cost.put(start, 0.0);
    open.add(new double[] {distance(sx, sz, gx, gz), sx, sz});
    int watchdog = 0;
    // A cap of 60000 expansions ends a search that cannot reach the goal; a run that hits it
    // returns null just as a proven dead end does.
    while (!open.isEmpty() && watchdog++ < 60000) {
      double[] at = open.poll();
      int x = (int) at[1];
      int z = (int) at[2];
      long here = key(x, z);
      if (x == gx && z == gz) {
        List<int[]> path = new ArrayList<>();
        // Walks the parent links back from the goal; the start itself is left out, so a start
        // equal to the goal yields an empty list.
        for (long k = here; k != start; k = from.get(k)) path.add(new int[] {(int) (k >> 32), (int) k});
        Collections.reverse(path);
        return path;
      }
      // A cell can sit in the queue several times; an entry whose stored cost is higher than the
      // best known cost was superseded and is skipped.
      if (at[0] - distance(x, z, gx, gz) > cost.get(here) + 1.0e-9) continue; // stale entry
      for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
        if (dx == 0 && dz == 0) continue;
        int nx = x + dx;
        int nz = z + dz;
        if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) continue;
        // The goal is let through even when the predicate rejects it, so a goal on an unknown cell
        // can still be reached.
        if (!free.test(nx, nz) && !(nx == gx && nz == gz)) continue;
        // A diagonal step needs both orthogonal neighbours free, so the route never slips between
        // two blocked corners.
        if (dx != 0 && dz != 0 && (!free.test(x + dx, z) || !free.test(x, z + dz))) continue; // no corner cutting
        double tentative = cost.get(here) + (dx != 0 && dz != 0 ? 1.414 : 1.0);
        long nb = key(nx, nz);
        Double known = cost.get(nb);
        if (known == null || tentative < known - 1.0e-9) {
          cost.put(nb, tentative);
          from.put(nb, here);
          open.add(new double[] {tentative + distance(nx, nz, gx, gz), nx, nz});
        }
      }
    }
    return null;
  }

  private static double distance(int x0, int z0, int x1, int z1) {
    return Math.hypot(x0 - x1, z0 - z1);
  }

  private static long key(int x, int z) {
    // Masking z keeps negative values out of the high half: key(-1, -1) is 0xFFFFFFFF_FFFFFFFF,
    // and the x part reads back with >> 32.
    return ((long) x << 32) | (z & 0xFFFFFFFFL);
  }

  /** A 40x40 floor with one hole in the middle: round the outside works, a box too tight to pass
   *  the hole finds nothing. */
  public static void main(String[] args) {
    BiPredicate<Integer, Integer> free = (x, z) -> x >= 0 && x < 40 && z >= 0 && z < 40
        && !(x >= 13 && x <= 26 && z >= 10 && z <= 29);
    // A pad of 14 lets the box reach z 6 to 34, past the hole's edges at 10 and 29, so the route
    // can pass round it.
    List<int[]> route = find(2, 20, 37, 20, 14, free);
    check(route != null, "a way round exists");
    for (int[] c : route) check(free.test(c[0], c[1]), "every cell is floor");
    // the route is longer than the straight line that does not exist
    double length = 0;
    int px = 2;
    int pz = 20;
    for (int[] c : route) {
      length += Math.hypot(c[0] - px, c[1] - pz);
      px = c[0];
      pz = c[1];
    }
    check(length > 36 && length < 60, "the route goes round the hole, length " + length);
    // a margin too tight to thread between the hole and the wall: no route at all
    check(find(2, 20, 37, 20, 8, free) == null, "no route inside a box too tight to pass the hole");
    // a wall across the whole floor: no route
    check(find(2, 20, 37, 20, 14, (x, z) -> x >= 0 && x < 40 && z >= 0 && z < 40 && x != 20) == null,
        "a wall across the whole floor: no route");
    System.out.println("PathPlanner ok (route length " + String.format(Locale.ROOT, "%.1f", length) + ")");
  }

  private static void check(boolean ok, String message) {
    if (!ok) throw new AssertionError(message);
  }
}
