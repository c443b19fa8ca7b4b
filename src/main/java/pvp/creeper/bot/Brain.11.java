package pvp.creeper.bot;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

final class Brain {

	final Hands hands;

	private class_3222 p;
	class_3222 opp;

	private final class_5819 random = class_5819.method_43047();
	static boolean recipeForward = true;
	static double recipeMaxTurn = 100.0;
	static double recipeMaxHurt = 6.0;
	static String recipeGuard = "auto";
	private boolean noWall;
	static boolean heightAware = true;
	static double recipeMaxRise = 2.0;
	private final Map<String, Integer> rejects = new TreeMap<>();
	static boolean recipeStep = true;
	static double planReach = 4.4;
	static double coachReach = 3.3;
	static double coachMaxMiss = 4.0;
	static int coachGap = 8;
	static boolean coachFront = false;
	static int guardSlack = 0;
	static int coachGuardSlack = 6;
	static double coachHpFloor = 8.0;
	static double coachTntReach = 2.6;
	static int coachMaxRaised = 1;
	static double coachMinCell = 1.9;
	static double coachMinDist = 0.0;
	private int coachTier;
	// per-sector best plan and its cost while a coach search runs; null otherwise
	private RecipePlan[] sectorBest;
	private double[] sectorErr;

	private record Guard(class_2338 wallGround, boolean shieldA, boolean shieldB, boolean step, boolean shieldTnt,
						 double hurt) {

		String describe() {
			List<String> list = new ArrayList<>();
			if (wallGround != null) { list.add("wall"); }
			if (shieldA || shieldB || shieldTnt) {
				list.add("shield" + (shieldA ? " A" : "") + (shieldB ? " B" : "") + (shieldTnt ? " TNT" : ""));
			}
			if (step) { list.add("step"); }
			return list.isEmpty() ? "none" : String.join("+", list);
		}

	}

	private record Placement(TrajectoryPreset.Shot part, class_2338 ground) {

		/**
		 * A flagged (raised) shot is placed one block above its ground.
		 */
		class_2338 on() { return part.flagged() ? ground.method_10084() : ground; }

	}

	private record RecipePlan(TrajectoryPreset r, class_2338 a, List<Placement> parts, double dir, double miss, double hurt,
							  Guard guard, double turn, int rot, boolean mirror, double cost) {}

	/// `steps` are sorted by their placement tick `due`.
	record CoachStep(TrajectoryPreset.ShotKind kind, class_2338 on, class_2338 ground, boolean raised, int due) {}

	record CoachPlan(String name, class_2338 a, List<CoachStep> steps, class_243 land, double miss,
					 int wc, String guard, double hurt, int tier) {}

	/// In "auto" guard mode, now and then swaps a wall guard for a cheap wall-free one.
	private Guard mixGuard(RecipePlan plan) {
		Guard g = plan.guard();
		// Only in "auto" mode, and only on about a quarter of calls, is a wall-free alternative
		// considered; every other case returns the planned guard unchanged.
		if (!recipeGuard.equals("auto") || (random.method_43057() >= 0.25)) { return g; }
		// noWall is raised just for this one assessment, and the finally block clears it even if
		// the assessment throws.
		noWall = true;
		Guard alt;
		try {
			alt = assessGuard(p.method_51469(), plan.a(), plan.r(), plan.rot(), plan.mirror(), plan.parts(), false, p.method_73189());
		} finally {
			noWall = false;
		}
		// The swap only happens when the planned guard actually uses a wall and the alternative's
		// hurt is at most 3.0. A NaN hurt fails that test, so the wall guard is kept.
		if ((g.wallGround() == null) || !(alt.hurt() <= 3.0)) { return g; }
		Tracker.LOG.info("[cbot] {} guard mix: {} instead of {}", hands.name, alt.describe(), g.describe());
		return alt;
	}

	private void countReject(String why) { rejects.merge(why, 1, Integer::sum); }

	private boolean hasEdgeSupport(class_3218 level, class_2338 ground, double[] off, int min) {
		double dist = Math.hypot(off[0], off[1]);
		double rx = off[0] / dist;
		double rz = off[1] / dist;
		// This turns a grid distance of `min` cells into a distance along the ray, plus half a
		// block. For example, min 2 on a diagonal (|rx| = |rz| ≈ 0.707) gives 2 / 0.707 + 0.5 ≈
		// 3.33.
		double maxDist = min / Math.max(Math.abs(rx), Math.abs(rz)) + 0.5;
		class_243 center = class_243.method_24955(ground.method_10084());
		double traveled = 0.5;
		while (traveled <= maxDist + 2.0) {
			class_2338 below = findGroundNear(level, center.method_1031(rx * traveled, 0.0, rz * traveled));
			// the edge is where the ground ends or drops by two blocks or more
			if ((below == null) || (below.method_10264() <= ground.method_10264() - 2)) {
				// An edge only counts if it is found within one block of maxDist. Ground that runs
				// on past maxDist + 2 returns false.
				return Math.abs(traveled - maxDist) <= 1.0;
			}
			traveled += 0.5;
		}
		return false;
	}

	private static int potionDue(TrajectoryPreset recipe) {
		int due = 1;
		for (TrajectoryPreset.Shot shot : recipe.shots()) {
			if (shot.kind() == TrajectoryPreset.ShotKind.CREEPER_B && recipe.wc() == 3) {
				// With wc 3 the potion must wait coachGap ticks after the latest CREEPER_B. For
				// example, a delay of 10 with a gap of 8 gives 18.
				due = Math.max(due, shot.delay() + coachGap);
			}
		}
		// The potion is never due before coachGap, even when no CREEPER_B shot applies.
		return Math.max(due, coachGap);
	}

	String coachWhy() {
		// Reasons are sorted by count, highest first, and only the top six are kept.
		return rejects.entrySet().stream()
				.sorted((entry, other) -> other.getValue() - entry.getValue()).limit(6L)
				.map(entry -> entry.getKey() + " " + entry.getValue())
				.collect(Collectors.joining(", "));
	}

	CoachPlan coachPlan(class_3222 me, class_3222 target) {
		CoachPlan best = null;
		for (CoachPlan plan : coachSectors(me, target)) {
			// Empty sectors are skipped and the lowest miss wins. The result is null when every
			// sector is empty.
			if (plan != null && (best == null || plan.miss() < best.miss())) { best = plan; }
		}
		return best;
	}

	CoachPlan[] coachSectors(class_3222 me, class_3222 target) {
		CoachPlan[] plans = new CoachPlan[8];
		// If the target is horizontally closer than coachMinDist, an array of eight nulls is
		// returned.
		if (Tracker.horizontal(target.method_73189().method_1020(me.method_73189())) < coachMinDist) { return plans; }
		// tiers from strict to loose; a sector keeps the plan of the first tier that fills it
		int[] gaps = {8, 6, 4, 4};
		int[] guardSlacks = {2, 2, 0, 0};
		double[] hpFloors = {8.0, 6.0, 4.0, 0.0};
		double[] tntReaches = {3.0, 3.0, 3.3, 4.4};
		double[] reaches = {3.3, 3.3, 3.3, 4.4};
		double[] minCells = {1.9, 1.9, 1.7, 1.5};
		// The coach fields are static and are read deep inside findPlan, so each tier overwrites
		// them. The finally block restores the caller's values even on an early return or an
		// exception.
		int savedGap = coachGap;
		int savedGuardSlack = coachGuardSlack;
		double savedHpFloor = coachHpFloor;
		double savedTntReach = coachTntReach;
		double savedReach = coachReach;
		double savedMinCell = coachMinCell;
		try {
			for (int tier = 0; tier < 4; tier++) {
				coachGap = gaps[tier];
				coachGuardSlack = guardSlacks[tier];
				coachHpFloor = hpFloors[tier];
				coachTntReach = tntReaches[tier];
				coachReach = reaches[tier];
				coachMinCell = minCells[tier];
				coachTier = tier;
				CoachPlan[] found = coachSearch(me, target);
				boolean full = true;
				for (int s = 0; s < 8; s++) {
					if (plans[s] == null) { plans[s] = found[s]; }
					full &= plans[s] != null;
				}
				// The search stops at the first tier that leaves no sector empty, so later, looser
				// tiers never replace earlier plans.
				if (full) { return plans; }
			}
			return plans;
		} finally {
			coachGap = savedGap;
			coachGuardSlack = savedGuardSlack;
			coachHpFloor = savedHpFloor;
			coachTntReach = savedTntReach;
			coachReach = savedReach;
			coachMinCell = savedMinCell;
		}
	}

	/// Bearing of the cell's centre from `from`, in eighths of a turn (0..7).
	static int sectorOf(class_243 from, class_2338 cell) {
		// atan2(z, x) in degrees is divided by 45 and rounded, so +x is 0 and +z is 2. floorMod
		// maps -1 to 7.
		return Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(cell.method_10260() + 0.5 - from.field_1350,
				cell.method_10263() + 0.5 - from.field_1352)) / 45.0), 8);
	}

	private CoachPlan[] coachSearch(class_3222 p, class_3222 opp) {
		this.p = p;
		this.opp = opp;
		List<TrajectoryPreset> pool = new ArrayList<>();
		List<TrajectoryPreset> candidates = new ArrayList<>(TrajectoryPreset.group("any"));
		candidates.addAll(TrajectoryPreset.group("dunk"));
		candidates.addAll(TrajectoryPreset.group("wc"));
		for (TrajectoryPreset recipe : candidates) {
			// Only recipes with at most three shots and at most coachMaxRaised raised shots are
			// eligible.
			if (recipe.shots().length <= 3
					&& Arrays.stream(recipe.shots()).filter(TrajectoryPreset.Shot::flagged).count() <= coachMaxRaised) {
				// every step must be at least coachGap ticks after the previous one
				List<Integer> dues = new ArrayList<>();
				// Tick 0 is part of the list, so the first step must also come at least coachGap
				// ticks after the start. A negative due tick rejects the recipe.
				dues.add(0);
				boolean ok = true;
				for (TrajectoryPreset.Shot shot : recipe.shots()) {
					int due = dueTick(new Placement(shot, class_2338.field_10980));
					ok &= due >= 0;
					dues.add(due);
				}
				if (recipe.wc() != 0) { dues.add(potionDue(recipe)); }
				Collections.sort(dues);
				for (int k = 1; k < dues.size() && ok; k++) {
					ok = dues.get(k) - dues.get(k - 1) >= coachGap;
				}
				if (ok) { pool.add(recipe); }
			}
		}
		// The reject counts are cleared on every search, so coachWhy reports only the most recent
		// tier.
		rejects.clear();
		CoachPlan[] plans = new CoachPlan[8];
		if (pool.isEmpty()) { return plans; }
		double savedReach = planReach;
		planReach = coachReach;
		coachFront = true;
		guardSlack = coachGuardSlack;
		noWall = true;
		sectorBest = new RecipePlan[8];
		sectorErr = new double[8];
		// Every sector starts at Double.MAX_VALUE, so the first plan found in a sector always
		// fills it.
		Arrays.fill(sectorErr, Double.MAX_VALUE);
		try {
			findPlan(pool, opp.method_73189(), p.method_73189());
			for (int s = 0; s < 8; s++) {
				RecipePlan best = sectorBest[s];
				// A miss exactly equal to coachMaxMiss is still accepted.
				plans[s] = best != null && !(best.miss() > coachMaxMiss) ? toCoachPlan(best) : null;
			}
		} finally {
			planReach = savedReach;
			coachFront = false;
			guardSlack = 0;
			noWall = false;
			sectorBest = null;
			sectorErr = null;
		}
		return plans;
	}

	private CoachPlan toCoachPlan(RecipePlan plan) {
		List<CoachStep> steps = new ArrayList<>();
		for (Placement placement : plan.parts()) {
			steps.add(new CoachStep(placement.part().kind(), placement.on(), placement.ground(), placement.part().flagged(),
					dueTick(placement)));
		}
		if (plan.r().wc() != 0) {
			steps.add(new CoachStep(TrajectoryPreset.ShotKind.POTION, plan.a(), plan.a(), false, potionDue(plan.r())));
		}
		// The steps are sorted by due tick, as CoachStep requires.
		steps.sort((step, other) -> Integer.compare(step.due(), other.due()));
		double[] off = plan.r().landOffset(plan.rot(), plan.mirror());
		// The landing point is the centre of the top of cell A, shifted by the recipe's rotated
		// landing offset.
		return new CoachPlan(plan.r().name(), plan.a(), steps,
				class_243.method_24955(plan.a().method_10084()).method_1031(off[0], 0.0, off[1]), plan.miss(),
				plan.r().wc(), plan.guard().shieldA() ? "shield" : plan.guard().step() ? "step" : "none", plan.hurt(),
				coachTier);
	}

	private RecipePlan findPlan(List<TrajectoryPreset> recipes, class_243 target, class_243 me) {
		class_3218 level = p.method_51469();
		class_243 eye = me.method_1031(0.0, p.method_5751(), 0.0);
		class_238 box = p.method_5829().method_997(me.method_1020(p.method_73189()));
		class_2338 origin = class_2338.method_49638(me);
		double best = Double.MAX_VALUE;
		RecipePlan plan = null;
		Integer targetGround = groundY(level, target, target.field_1351 + 0.5);
		// The burst is aimed 0.9 above the target's ground, or above its raw y when no ground is
		// found.
		double burstY = (targetGround != null ? targetGround : target.field_1351) + 0.9;
		// usable A cells in the 7x7 square around me
		class_2338[] cells = new class_2338[49];
		int badCells = 0;
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {
				class_2338 ground = findGroundNear(level, class_243.method_24955(origin.method_10069(dx, 0, dz)));
				// In front mode without sector tracking, cells whose offset points away from the
				// target (negative dot product) are dropped. During a coach search sectorBest is
				// set, so cells on every side are kept.
				if (ground != null && hasClearHeight(level, ground.method_10084(), 2)
						&& !new class_238(ground.method_10084()).method_994(box)
						&& !(eye.method_1022(reachPoint(ground)) > planReach) && (!coachFront || (sectorBest != null || !(dx
						* (target.field_1352 - me.field_1352) + dz * (target.field_1350 - me.field_1350) < 0.0))
						&& !(Tracker.horizontal(class_243.method_24955(ground).method_1020(me)) < coachMinCell))) {
					cells[(dx + 3) * 7 + dz + 3] = ground;
				} else {
					badCells++;
				}
			}
		}
		for (TrajectoryPreset recipe : recipes) {
			if (recipeForward && recipe.backward() > 0.5) { continue; }
			int dunkRun = 0;
			if (recipe.name().startsWith("dunk-")) {
				// Single digits are read at fixed positions 6 and 8 of the name.
				dunkRun = recipe.name().charAt(6) - '0';
				int dunkDepth = recipe.name().charAt(8) - '0';
				if (opp == null || Math.abs(me.field_1351 - opp.method_23318() - dunkDepth) > 1.0) {
					countReject("dunk depth");
					continue;
				}
			}
			// badCells is added once for each recipe that reaches this line, so the count scales
			// with the number of recipes.
			if (badCells > 0) { rejects.merge("A cell", badCells, Integer::sum); }
			int wrongDir = 0;
			for (int dx = -3; dx <= 3; dx++) {
				for (int dz = -3; dz <= 3; dz++) {
					class_2338 cell = cells[(dx + 3) * 7 + dz + 3];
					if (cell == null) { continue; }
					double bearing = Math.toDegrees(Math.atan2(target.field_1350 - (cell.method_10260() + 0.5),
							target.field_1352 - (cell.method_10263() + 0.5)));
					class_243 top = class_243.method_24955(cell.method_10084());
					int sector = sectorOf(me, cell);
					for (int rot = 0; rot < 4; rot++) {
						for (boolean mirror : new boolean[]{false, true}) {
							double dir = recipe.dir(rot, mirror);
							// This folds the difference into a signed angle in [-180, 180). For
							// example, dir 350 and bearing 10 give -20, which is within the
							// 25-degree limit.
							if (Math.abs(((dir - bearing) % 360.0 + 540.0) % 360.0 - 180.0) > 25.0) {
								wrongDir++;
								continue;
							}
							double[] off = recipe.landOffset(rot, mirror);
							class_243 land = top.method_1031(off[0], 0.0, off[1]);
							if (dunkRun > 0 && !hasEdgeSupport(level, cell, off, dunkRun)) {
								countReject("dunk edge");
								continue;
							}
							class_243 toMe = me.method_1020(top);
							// The 1e-06 floor avoids dividing by zero when the landing offset is
							// zero.
							double len = Math.max(1e-06, Math.hypot(off[0], off[1]));
							double along = (toMe.field_1352 * off[0] + toMe.field_1350 * off[1]) / len;
							double across = Math.abs(toMe.field_1352 * off[1] - toMe.field_1350 * off[0]) / len;
							// The bot is rejected if it stands ahead along the landing path and
							// within 1.5 blocks sideways of it.
							if (recipeForward && along > 0.5 && across < 1.5) {
								countReject("bot in path");
								continue;
							}
							double lx = land.field_1352 - me.field_1352;
							double lz = land.field_1350 - me.field_1350;
							// The cosine is clamped to [-1, 1] so that rounding cannot make acos
							// return NaN.
							double turn = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0,
									(lx * off[0] + lz * off[1]) / Math.max(1e-06, Math.hypot(lx, lz) * Math.hypot(off[0], off[1]))))));
							boolean wide = recipeForward && turn > recipeMaxTurn && !recipe.name().startsWith("scatter");
							double miss = Tracker.horizontal(land.method_1020(target));
							double burstHeight = BurstHeights.of(recipe.name());
							double rise = !Double.isNaN(burstHeight) && heightAware
									? Math.max(0.0, Math.abs(cell.method_10264() + 1 + burstHeight - burstY) - 0.5) : 0.0;
							if (rise > recipeMaxRise) {
								countReject("burst height");
								continue;
							}
							// The score adds 0.3 per extra shot, plus 3.0 per raised shot in front
							// mode. For example, miss 3 and rise 4 with two shots give 5 + 0.3 =
							// 5.3.
							double score = Math.hypot(miss, rise) + 0.3 * (recipe.shots().length - 1)
									+ (coachFront ? 3.0 * Arrays.stream(recipe.shots()).filter(TrajectoryPreset.Shot::flagged).count() : 0.0);
							// This prunes the candidate before the expensive cell checks. In
							// sector mode the comparison is against that sector's best cost,
							// otherwise against the global best.
							if (score >= (sectorBest != null ? sectorErr[sector] : best)) { continue; }
							List<Placement> parts = new ArrayList<>();
							boolean ok = true;
							for (TrajectoryPreset.Shot shot : recipe.shots()) {
								int[] rel = TrajectoryPreset.rotate(shot.dx(), shot.dz(), rot, mirror);
								class_2338 ground = cell.method_10069(rel[0], 0, rel[1]);
								if (!(isSolidTop(level, ground) && hasClearHeight(level, ground.method_10084(), shot.flagged() ? 3 : 2)
										&& !new class_238(ground.method_10084()).method_994(box)
										&& !new class_238(ground.method_10086(2)).method_994(box))) {
									countReject("part cell");
									ok = false;
									break;
								}
								if (coachFront && Tracker.horizontal(class_243.method_24955(ground).method_1020(me)) < coachMinCell) {
									countReject("too close to me");
									ok = false;
									break;
								}
								if (recipeForward && shot.kind() == TrajectoryPreset.ShotKind.TNT) {
									double mx = me.field_1352 - (cell.method_10263() + 0.5);
									double mz = me.field_1350 - (cell.method_10260() + 0.5);
									// cos(40 degrees) ≈ 0.766. A TNT part within 40 degrees of the
									// direction from A toward the bot is refused.
									if ((rel[0] * mx + rel[1] * mz) / Math.max(1e-06, Math.hypot(rel[0], rel[1]) * Math.hypot(mx, mz))
											> Math.cos(Math.toRadians(40.0))) {
										countReject("TNT on bot side");
										ok = false;
										break;
									}
								}
								Placement placement = new Placement(shot, ground);
								double reach = coachFront && shot.kind() == TrajectoryPreset.ShotKind.TNT ? coachTntReach : planReach;
								// TNT uses the tighter coachTntReach in front mode. A raised part
								// must also have its ground block within planReach.
								if (eye.method_1022(reachPoint(placement.on())) > reach
										|| shot.flagged() && eye.method_1022(reachPoint(ground)) > planReach) {
									countReject("part reach");
									ok = false;
									break;
								}
								parts.add(placement);
							}
							if (!ok) { continue; }
							if (hasClearPlacement(eye, cell, parts)) {
								countReject("sight");
								continue;
							}
							Guard guard = assessGuard(level, cell, recipe, rot, mirror, parts, wide, me);
							if (wide && !guard.shieldA()) {
								countReject("wide, no shield time");
								continue;
							}
							double hurt = guard.hurt();
							if (hurt > (coachFront
									? Math.max(1.0, Math.min(recipeMaxHurt, p.method_6032() + p.method_6067() - coachHpFloor))
									: recipeMaxHurt)) {
								countReject("own damage");
								continue;
							}
							double cost = score + 0.25 * hurt;
							// In sector mode the plan is only recorded per sector and `plan` is
							// never set, so findPlan returns null. The results are read from
							// sectorBest.
							if (sectorBest != null) {
								if (cost < sectorErr[sector]) {
									sectorErr[sector] = cost;
									sectorBest[sector] = new RecipePlan(recipe, cell, parts, dir, miss, hurt, guard, turn, rot, mirror, cost);
								}
								continue;
							}
							if (cost < best) {
								best = cost;
								plan = new RecipePlan(recipe, cell, parts, dir, miss, hurt, guard, turn, rot, mirror, cost);
							}
						}
					}
				}
			}
			if (wrongDir > 0) { rejects.merge("direction", wrongDir, Integer::sum); }
		}
		return plan;
	}

	private boolean searchFrom(List<TrajectoryPreset> candidates, class_243 pos) {
		return buildRecipe(candidates, pos, recipeStep);
	}

}
