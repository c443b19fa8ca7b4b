package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1665;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import pvp.creeper.config.Config;

final class Brain {
	final UUID id;
	final Hands hands;

	private interface Step {
		boolean run();
	}

	private record Plan(class_2338 creeper, class_2338 tnt, Cannon.Shot shot, double error) {
	}

	private record Guard(class_2338 wallGround, boolean shieldA, boolean shieldB, boolean step, boolean shieldTnt,
			double hurt) {
		String describe() {
			List<String> parts = new ArrayList<>();
			if (wallGround != null)
				parts.add("wall");
			if (shieldA || shieldB || shieldTnt)
				parts.add("shield" + (shieldA ? " A" : "") + (shieldB ? " B" : "") + (shieldTnt ? " TNT" : ""));
			if (step)
				parts.add("step");
			return parts.isEmpty() ? "none" : String.join("+", parts);
		}
	}

	private record Placement(Recipe.Part part, class_2338 ground) {
		// raised parts stand one block above their ground
		class_2338 on() {
			return part.raised() ? ground.method_10084() : ground;
		}
	}

	private class_3222 p;
	class_3222 opp;
	private final Deque<Step> plan = new ArrayDeque<>();
	private String doing = "idle";
	private boolean aimLocked;
	static String launchStep = "forward";
	private class_243 launchDir;
	private int nextHit, lastHit, hitsDone;
	private class_1541 web;
	private boolean moveLocked;
	private int tick, retreat;
	private class_1548 mine;
	int upTicks;
	private String closeMove = "";
	private int bowTraceUntil;
	static int bowLongGap = 3;
	static boolean bowSteer = false;
	static int bowFirstHit = 0;
	private class_243 steerBase;
	private boolean steerLogged;
	static boolean bowHold = false;
	static int bowHoldMax = 8;
	static int cannonDelay = 0;
	static boolean bowFirst = true;
	static boolean bowAfterHit = false;
	static boolean bowLong = false;
	private boolean longShot = false;
	static int bowHits = 0;
	static String recipeGuard = "auto";
	private static final double[] OPEN_HURT = { 13, 11, 9, 7, 5, 3, 2, 1 };
	private static final double[] RAISED_HURT = { 12, 5, 8, 4, 5, 2, 2, 0 };
	private boolean noWall;
	static int guardSlack = 0;
	static Cannon.Shape cannonShape = Cannon.Shape.BODY;
	static double cannonRange = 9.0;

	private void logBowTrace() {
		if (bowTraceUntil < tick)
			return;
		class_1665 nearArrow = null;
		for (class_1665 candidate : p.method_51469().method_8390(class_1665.class,
				p.method_5829().method_1014(30), arrow -> arrow.method_24921() == p)) {
			if (nearArrow == null || candidate.field_6012 < nearArrow.field_6012)
				nearArrow = candidate;
		}
		Tracker.LOG.info(
				"[cbot] {} bowtrace t{} arrow {} {} creeper {} {} me {} vel {} ground {} doing {} | pitch {} av3 {}",
				hands.name, 30 - (bowTraceUntil - tick),
				nearArrow == null ? "-" : Tracker.fmtVec(nearArrow.method_73189()),
				nearArrow == null ? "-" : Tracker.fmtVec(nearArrow.method_18798()),
				mine == null ? "-" : Tracker.fmtVec(mine.method_73189()), mine == null ? "-" : getFuse(mine),
				Tracker.fmtVec(p.method_73189()), Tracker.fmtVec(p.method_18798()), p.method_24828(),
				doing, String.format("%.2f", p.method_36455()),
				nearArrow == null ? "-"
						: String.format("%.3f,%.3f,%.3f", nearArrow.method_18798().field_1352,
								nearArrow.method_18798().field_1351, nearArrow.method_18798().field_1350));
	}

	private void startLaunch(Launch.Schedule sch, class_2338 mineGround, String tech) {
		closeMove = chooseStrafe(tech);
		class_3218 world = p.method_51469();
		doing = tech + " " + sch.id();
		aimLocked = true;
		nextHit = 0;
		// -99 means no hit yet, so the 2-tick spacing check after a hit never blocks the first
		// strike.
		lastHit = -99;
		hitsDone = 0;
		// Without an opponent the launch goes straight ahead. Otherwise it aims at where the
		// opponent is predicted to be 14 ticks on.
		launchDir = opp == null ? forwardDirection()
				: horizontalDirectionTo(p.method_33571(), predictOpponent(14));
		steerBase = null;
		steerLogged = false;
		if (tech.equals("bowcreeper"))
			mine = null;
		Tracker.stat(id, tech).used++;

		class_2338 base = mineGround;
		// A raised launch first places a block under the creeper spot when it is empty, and needs
		// 3 clear blocks above it. Otherwise the whole plan is cancelled.
		if (sch.raised()) {
			class_2338 floor = mineGround.method_10084();
			if (world.method_8320(floor).method_26215()) {
				if (!hasClearHeight(world, floor.method_10084(), 3)) {
					cancelPlan();
					return;
				}
				plan.add(() -> {
					hands.hold(p, class_1802.field_20412);
					hands.lookAt(centerOf(mineGround));
					hands.use();
					return true;
				});
				plan.add(delayStep(1));
			}
			base = floor;
		}
		final class_2338 spot = base;
		if (tech.equals("bowcreeper") && bowFirst && !bowAfterHit) {
			planBowShot(spot);
			if (bowGapTicks() > 0)
				plan.add(delayStep(bowGapTicks()));
		}
		plan.add(() -> {
			hands.hold(p, class_1802.field_8503);
			hands.lookAt(centerOf(spot));
			Tracker.expect(id, class_1548.class, tech, sch.id(), class_243.method_24955(spot.method_10084()));
			hands.use();
			mine = null;
			return true;
		});
		// The creeper spawned from the egg is looked up near the block above the spot. If none
		// shows up within 6 ticks the wait ends, and later steps must cope with mine being null.
		plan.add(waitUntil(() -> (mine = findFreshCreeper(spot.method_10084(), tech)) != null, 6));
		if (tech.equals("launch") || tech.equals("block"))
			plan.add(() -> chooseMineBranch(tech));
		if (tech.equals("bowcreeper") && !bowFirst && !bowAfterHit)
			planBowShot(spot);
		plan.add(() -> {
			hands.hold(p, class_1802.field_8528);
			if (tech.equals("bowcreeper") && bowFirstHit > 0) {
				for (int i = 0; i < 9; i++)
					if (p.method_31548().method_5438(i).method_31574(class_1802.field_8528)) {
						p.method_31548().method_61496(i);
						break;
					}
			}
			return true;
		});
		int firstHit = tech.equals("bowcreeper") && bowFirstHit > 0 ? bowFirstHit : sch.firstHit();
		int hits = tech.equals("bowcreeper") && bowAfterHit ? Math.min(sch.hits(), bowHits > 0 ? bowHits : 1)
				: sch.hits();
		String id = sch.id();
		if (sch.sprint()) {
			// Sprinting starts 3 fuse ticks before the first planned hit, so the bot is already
			// moving when hitting begins.
			plan.add(waitUntil(() -> getFuse(mine) >= firstHit - 3, 30));
			plan.add(() -> {
				moveLocked = true;
				hands.sprint(true);
				moveDirection("forward");
				return true;
			});
		}
		plan.add(waitUntil(() -> {
			if (mine == null || !mine.method_5805())
				return true;
			int fuse = seenFuse(mine);
			// Hitting stops 2 ticks before the fuse runs out.
			int detKn = getFuseTime(mine) - 2;
			if (tech.startsWith("cal:"))
				Tracker.LOG.info("[cbot] trace {} fuse {} vel {} ground {} dist {} botx {} branch {} sprint {}", id, fuse,
						Tracker.fmtVec(mine.method_18798()), mine.method_24828(),
						Tracker.fmt(Math.sqrt(p.method_5858(mine))),
						Tracker.fmt(p.method_23317()), !isInReach(mine) ? "chase" : fuse < firstHit ? "approach" : "hitting", p.method_5624());
			if (fuse >= detKn)
				return true;
			if (!isInReach(mine)) {
				hands.lookAt(mine.method_73189().method_1031(0, 0.8, 0));
				moveLocked = true;
				hands.sprint(true);
				moveDirection("forward");
				return false;
			}
			if (fuse < firstHit) {
				moveLocked = true;
				hands.lookAt(mine.method_73189().method_1031(0, 0.8, 0));
				hands.move(Math.sqrt(p.method_5858(mine)) > 1.1 ? "forward" : "");
				return false;
			}
			moveLocked = true;
			if (!closeMove.isEmpty() && tick < nextHit) {
				hands.sprint(false);
				moveDirection(closeMove);
			} else {
				switch (launchStep) {
				case "hold" -> {
					hands.sprint(false);
					hands.move("");
				}
				case "stap" -> {
					hands.sprint(tick < nextHit);
					moveDirection(tick >= nextHit ? "backward" : "forward");
				}
				default -> {
					hands.sprint(true);
					moveDirection("forward");
				}
				}
			}
			boolean untouched = !isCutRhythm() && !isWithinReachFrom(mine, mine.method_18798());
			if (hitsDone >= hits)
				return true;
			// Hits are paced by nextHit. An early hit is allowed only when the creeper would
			// otherwise drift out of reach, and even then at least 2 ticks after the last hit.
			if ((hitsDone >= (isCutRhythm() ? 5 : 99) || (tick < nextHit && (!untouched || tick - lastHit < 2)))
					|| (tech.equals("bowcreeper") && bowHold && hitsDone >= 1 && tick - lastHit < bowHoldMax
							&& hasIncomingArrow())
					|| (tech.equals("bowcreeper") && useLongBow() ? !isHitWorthwhile(mine) : !isHittable(mine)))
				return false;
			Tracker.LOG.info("[cbot] {} {} {} hit at fuse {} first {} dist {}", hands.name, tech, id, fuse, firstHit,
					Tracker.fmt(Math.sqrt(p.method_5858(mine))));
			if (tech.equals("bowcreeper") && (bowSteer || isBowTimed()) && !useLongBow())
				steerToArrow(mine);
			if (tech.equals("bowcreeper") && Config.creeperHitCooldown >= 3 && !useLongBow())
				p.method_75203();
			strikeCreeper(mine);
			hitsDone++;
			lastHit = tick;
			// With a long bow shot the gap is the fixed bowLongGap instead of the usual rhythm.
			nextHit = tick + (tech.equals("bowcreeper") && useLongBow() ? bowLongGap : nextGap());
			return false;
		}, 60));
		if (tech.equals("bowcreeper") && bowAfterHit)
			planBowCreeper();
		plan.add(() -> {
			moveLocked = false;
			launchDir = null;
			hands.move("");
			hands.sprint(false);
			return true;
		});
	}

	private void queueRebound(class_1548 mine) {
		doing = "rebound";
		aimLocked = true;
		Tracker.stat(id, "rebound").used++;
		plan.add(waitUntil(() -> !mine.method_5805() || isHittable(mine), 8));
		plan.add(() -> {
			hands.hold(p, class_1802.field_8528);
			strikeCreeper(mine);
			return true;
		});
		plan.add(delayStep(2));
	}

	private boolean planCannon(double range) {
		class_3218 world = p.method_51469();
		class_243 target = opp != null ? predictOpponent(25)
				: p.method_73189()
						.method_1019(horizontalDirectionTo(p.method_33571(),
								p.method_33571().method_1019(p.method_5720())).method_1021(cannonRange));
		Plan cannonPlan = findCannonPlan(world, target);
		if (cannonPlan == null)
			return false;
		class_2338 mineFoot = cannonPlan.creeper();
		class_2338 tntFoot = cannonPlan.tnt();
		class_243 tntCenter = centerOf(tntFoot);
		Cannon.Shot cs = cannonPlan.shot();
		class_243 aim = target;
		final int delay = cannonDelay > 0 ? cannonDelay : cs.delay();
		Tracker.LOG.info("[cbot] {} cannon pick: tnt at creeper{} lead {} ({}, bursts {} up), lands {} from the target",
				hands.name,
				"+(" + (tntFoot.method_10263() - mineFoot.method_10263()) + ","
						+ (tntFoot.method_10260() - mineFoot.method_10260()) + ")",
				delay, cannonShape.name().toLowerCase(), Tracker.fmt(cs.range()), Tracker.fmt(cannonPlan.error()));
		doing = "cannon d" + delay;
		aimLocked = true;
		moveLocked = true;
		hands.move("");
		hands.sprint(false);
		Tracker.stat(id, "cannon").used++;
		Tracker.LOG.info("[cbot] {} cannon d{} creeper at {} tnt at {} eye {} {}", hands.name, delay,
				mineFoot.method_10084().method_23854(), tntFoot.method_10084().method_23854(),
				Tracker.fmt(p.method_33571().method_1022(centerOf(mineFoot))),
				Tracker.fmt(p.method_33571().method_1022(tntCenter)));

		plan.add(() -> {
			hands.hold(p, class_1802.field_8503);
			return true;
		});
		plan.add(placeWhenAimed(mineFoot, centerOf(mineFoot), "cannon egg", () -> {
			Tracker.expect(id, class_1548.class, "cannon", class_243.method_24955(mineFoot.method_10084()));
			hands.use();
			mine = null;
		}));
		int[] misses = { 0 };
		plan.add(waitUntil(() -> {
			mine = findFreshCreeper(mineFoot.method_10084(), "cannon");
			// The nearby creepers are dumped only once, on the fifth failed lookup, to show why
			// none matched.
			if (mine == null && ++misses[0] == 5)
				for (class_1548 c : p.method_51469().method_8390(class_1548.class,
						new class_238(mineFoot.method_10084()).method_1014(3), e -> true)) {
					Tracker.Tag t = Tracker.tag(c);
					Tracker.LOG.info("[cbot] cannon findMine miss: creeper at {} tag {} hits {} ignited {}",
							c.method_24515().method_23854(),
							t == null ? "none" : t.technique + "/" + (t.owner.equals(id) ? "mine" : "other"),
							t == null ? -1 : t.hits, c.method_7000());
				}
			return mine != null;
		}, 6));
		plan.add(() -> {
			boolean held = hands.hold(p, class_1802.field_8626);
			Tracker.LOG.info("[cbot] cannon step creeper {} tnt held {}", mine == null ? "MISSING" : "spawned", held);
			return true;
		});
		plan.add(waitUntil(() -> {
			hands.lookAt(tntCenter);
			// The TNT is placed once the creeper's remaining fuse equals the chosen delay plus one
			// tick, so the TNT lights the intended number of ticks before the blast.
			return mine == null || !mine.method_5805() || getFuse(mine) >= getFuseTime(mine) - delay - 1;
		}, 30));
		plan.add(() -> {
			if (mine != null && mine.method_5805()) {
				boolean on = mine.method_5829().method_992(p.method_33571(), tntCenter).isPresent();
				hands.lookAt(tntCenter);
				Tracker.expect(id, class_1541.class, "cannon", class_243.method_24955(tntFoot.method_10084()));
				hands.use();
				web = null;
				boolean inCage = mine.method_5829().method_994(new class_238(tntFoot.method_10084()));
				Tracker.LOG.info(
						"[cbot] cannon step tnt placed, creeper blocks line {}, in tnt block {}, walked {}, fuse {}", on,
						inCage, Tracker.fmt(Tracker.horizontal(mine.method_73189().method_1020(
								class_243.method_24955(mineFoot.method_10084())))),
						getFuse(mine));
			}
			// After the TNT goes down the bot backs off for 12 ticks.
			retreat = 12;
			return true;
		});
		int want = delay;
		class_243 tntPos = class_243.method_24955(tntFoot.method_10084());
		plan.add(waitUntil(() -> {
			web = findNearestCrystal(tntPos, 2);
			if (web == null)
				return false;
			int got = mine != null && mine.method_5805() ? getFuseTime(mine) - getFuse(mine) : -1;
			Tracker.LOG.info("[cbot] cannon lead wanted {} got {} (expects {} blocks)", want, got,
					Tracker.fmt(Cannon.expectedDistance(want)));
			return true;
		}, 6));
		class_243[] lastPos = { null };
		plan.add(waitUntil(() -> {
			if (web == null || !web.method_5805()) {
				if (lastPos[0] != null)
					Tracker.LOG.info("[cbot] cannon result: wanted {} out, went {} out, missed the target by {}",
							Tracker.fmt(Tracker.horizontal(aim.method_1020(tntPos))),
							Tracker.fmt(Tracker.horizontal(lastPos[0].method_1020(tntPos))),
							Tracker.fmt(Tracker.horizontal(lastPos[0].method_1020(aim))));
				return true;
			}
			// The last position is extrapolated one tick ahead horizontally, so the logged landing
			// point includes the final tick of travel.
			lastPos[0] = web.method_73189().method_1031(web.method_18798().field_1352, 0, web.method_18798().field_1350);
			Tracker.LOG.info("[cbot] cannon trace d{} fuse {} vel {} y {} flat {}", want, web.method_6969(),
					Tracker.fmtVec(web.method_18798()), Tracker.fmt(web.method_23318()),
					Tracker.fmt(Tracker.horizontal(web.method_73189().method_1020(tntPos))));
			return false;
		}, 40));
		plan.add(() -> {
			moveLocked = false;
			return true;
		});
		return true;
	}

	private boolean useLongBow() {
		return bowLong || longShot;
	}

	// table entries are half a block apart, starting at 1.5 blocks
	private static double interpolateHurt(double[] table, double e) {
		// Maps a horizontal distance onto the table: 1.5 blocks gives index 0, 2.5 gives 2, and
		// 2.75 lands halfway between entries 2 and 3. With OPEN_HURT that is 9 + (7 - 9) * 0.5 =
		// 8.
		double f = (e - 1.5) / 0.5;
		// Anything nearer than 1.5 blocks takes the first entry, so the table never reads a
		// negative index.
		if (f <= 0)
			return table[0];
		// Past the last entry (5.0 blocks for an eight-entry table) the last value holds up to 6
		// blocks, and beyond 6 the cost is 0.
		if (f >= table.length - 1)
			return e > 6 ? 0 : table[table.length - 1];
		// Truncation is a floor here because f is already known to be positive, and i + 1 stays
		// within the table since f < length - 1.
		int i = (int) f;
		return table[i] + (table[i + 1] - table[i]) * (f - i);
	}

	private static boolean recipeAllows(String kind) {
		return recipeGuard.equals("auto") || recipeGuard.contains(kind);
	}

	private Guard assessGuard(class_3218 world, class_2338 origin, Recipe recipe, int d, boolean bigWall,
			List<Placement> defenses, boolean viaShield, class_243 from) {
		int order = 0;
		Placement selfC = null;
		for (Placement e : defenses) {
			order = Math.max(order, placementOrder(e));
			if (e.part().kind() == Recipe.PartKind.CREEPER_B)
				selfC = e;
		}
		// The slack is the ticks left in a 20-tick window once the latest defensive placement has
		// been made. Each guard below needs a minimum slack, so later placements leave fewer
		// guards open.
		int slack = 20 - order;
		class_243 me = from;
		class_243 here = class_243.method_24955(origin.method_10084());
		double bodyHoriz = Tracker.horizontal(here.method_1020(me));
		class_2338 wall = null;
		if (!viaShield && !noWall && recipeAllows("wall")) {
			// A wall needs 3 ticks plus any time spent rising (upTicks) and the configured
			// guardSlack. The shield check further down needs 7 plus the same extras.
			boolean canWall = slack >= 3 + upTicks + guardSlack;
			if (canWall) {
				class_243 face = here.method_1020(me);
				double len = Math.max(1e-6, Math.hypot(face.field_1352, face.field_1350));
				// An axis counts only if it carries more than 0.38 of the horizontal direction. A
				// diagonal then gives a diagonal neighbour block, while a mostly straight line
				// gives one axis only.
				int dx = Math.abs(face.field_1352) / len > 0.38 ? (int) Math.signum(face.field_1352) : 0;
				int dz = Math.abs(face.field_1350) / len > 0.38 ? (int) Math.signum(face.field_1350) : 0;
				class_2338 spot = findGroundNear(world,
						class_243.method_24955(class_2338.method_49638(from).method_10069(dx, 0, dz)));
				// The wall block must not overlap the bot's own box once that box is moved to the
				// position it is judged from, or the placement would land inside the player.
				boolean fits = spot != null && world.method_8320(spot.method_10084()).method_26215()
						&& !new class_238(spot.method_10084())
								.method_994(p.method_5829().method_997(from.method_1020(p.method_73189())));
				// The wall spot may not reuse any defence's ground or standing block, nor the
				// creeper origin itself, so placements never share a block.
				for (Placement e : defenses)
					fits &= !e.ground().equals(spot) && !e.on().equals(spot);
				fits &= spot != null && !spot.equals(origin);
				// The wall is kept only if its centre is within 4.4 blocks of the eye at the
				// judged position.
				if (fits && from.method_1031(0, p.method_5751(), 0).method_1022(centerOf(spot)) <= 4.4)
					wall = spot;
			}
		}
		// A wall and a shield are mutually exclusive. A shield counts only when no wall was found,
		// and it cancels the open-air hurt.
		boolean shield = wall == null && (recipeAllows("shield") || viaShield) && slack >= 7 + upTicks + guardSlack;
		double hurt = wall != null || shield ? 0.0 : interpolateHurt(OPEN_HURT, bodyHoriz);
		// A step is the fallback when neither wall nor shield applies. Each spare tick beyond the
		// first is assumed to add 0.2 blocks of distance: slack 6 adds 1.0 block before the table
		// is read.
		boolean stepA = wall == null && !shield && recipeAllows("step") && slack >= 2;
		if (stepA)
			hurt = interpolateHurt(OPEN_HURT, bodyHoriz + 0.2 * (slack - 1));
		boolean shieldB = false;
		double hurtB = 0;
		if (selfC != null) {
			// The second creeper's window is stretched by its part's extra ticks and shortened by
			// 2 when a wall is also being placed.
			int slackB = 20 + selfC.part().extra() - order - (wall != null ? 2 : 0);
			shieldB = recipeAllows("shield") && slackB >= 7 + upTicks + guardSlack;
			class_243 mineSpot = class_243.method_24955(selfC.on().method_10084());
			double horiz = Tracker.horizontal(mineSpot.method_1020(me));
			double[] curve = selfC.part().raised() ? RAISED_HURT : OPEN_HURT;
			boolean hidden = false;
			if (wall != null) {
				class_243 se = here.method_1020(me);
				class_243 sc = mineSpot.method_1020(me);
				double dot = se.field_1352 * sc.field_1352 + se.field_1350 * sc.field_1350;
				// The second creeper counts as hidden when its horizontal direction lies within 45
				// degrees of the direction to the origin behind the wall. Only a wall enables this
				// test.
				hidden = dot / Math.max(1e-6, Math.hypot(se.field_1352, se.field_1350) * Math.hypot(sc.field_1352, sc.field_1350)) > Math.cos(Math.toRadians(45));
			}
			// A hidden creeper on the ground costs nothing. A hidden raised one still costs up to
			// 2, since it can blast over the wall.
			hurtB = shieldB ? 0
					: hidden ? (selfC.part().raised() ? Math.min(2, interpolateHurt(RAISED_HURT, horiz)) : 0)
							: interpolateHurt(curve, horiz);
		}
		// For recipes named "tnt-", the main blast cost is replaced by the TNT placed before the
		// latest placement. Each is weighted by 1.33, at three quarters of its straight-line
		// distance, so nearby TNT counts as closer and heavier.
		if (recipe.name().startsWith("tnt-")) {
			hurt = 0;
			int key = order;
			for (Placement e : defenses)
				if (e.part().kind() == Recipe.PartKind.TNT && placementOrder(e) < key)
					hurt += 1.33 * interpolateHurt(OPEN_HURT,
							class_243.method_24955(e.on().method_10084()).method_1022(me) * 0.75);
		}
		// For scatter recipes, a shield over the TNT is used when allowed. Otherwise a flat 8 is
		// charged, and a TNT shield also turns off the step.
		boolean shieldTnts = recipe.name().startsWith("scatter") && recipeAllows("shield");
		double hurtTnts = recipe.name().startsWith("scatter") && !shieldTnts ? 8 : 0;
		return new Guard(wall, shield, shieldB, stepA && !shieldTnts, shieldTnts,
				hurt + hurtB + hurtTnts);
	}

}
