package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_5819;

// Decision making for one bot: persona state, pearl plays and TNT spam.
final class Brain {
	private interface Step { boolean run(); }

	final UUID id;
	final Hands hands;
	private class_3222 p;
	class_3222 opp;
	private final class_5819 random = class_5819.method_43047();
	private final Deque<Step> plan = new ArrayDeque<>();

	private String doing = "idle";
	private boolean aimLocked, moveLocked;
	private int tick;
	private int retreat, pearlCooldown;
	private boolean recovering;
	private int aggroUntil;
	private final class_243[] oppTrail = new class_243[6]; // recent opponent positions, index 0 newest
	private class_243 terraceDir;
	private int interruptCooldown;
	static int flankSpamBursts = 3; // tuning: burst count started when a flank-spam pearl lands
	private boolean engageSpam; // next engage lands closer and starts a burst instead of the usual placements
	private int spamBurstLeft;
	private int spamBurstTick;
	private int spamBurstEnd;

	static double engageLand = 8.5; // tuning: landing distance from the opponent for an engage pearl
	static int engageMaxFlight = 9; // tuning: longest accepted engage pearl flight
	static int engageBurst = 1; // tuning: placements fired after the engage pearl lands
	static boolean personaOn = false; // tuning: run the persona supervisor
	static String personaName = "balanced"; // tuning: persona profile
	static double personaPace = 6.0; // tuning: pace passed to the persona's band shift
	static double personaSwing = 1.0; // tuning: swing passed to the persona's stance update
	// patience parameters, passed to Persona.row
	static double patBase = 0.5;
	static double patRegen = 0.05;
	static double patHurt = 0.0;
	static double patHit = 0.0;
	static double patLead = 0.0;
	static double patBored = 0.002;
	static double patProvoke = 0.0;
	private final Persona persona = new Persona();
	private int personaTick = -1;
	static String personaEvFrom = "balanced"; // tuning: eval row used when the persona is "custom"
	static double patGamble = 0.5; // tuning: gamble appetite
	static double patGambleChance = 0.3; // tuning: chance a qualifying gamble is taken
	static int gambleEvery = 160; // tuning: ticks between gamble rolls
	static int gambleTicks = 60; // tuning: ticks a taken gamble lasts
	static double frugalRate = 0.3; // tuning: opponent item uses per second below which they count as frugal
	private int gambleCooldown;
	private int gambleUntil;
	private double evSelf, evExpl, evDmg; // last persona-eval snapshot for feature deltas: self-taken, our explosions, our non-sword damage
	private int evMyPops, evOppPops;
	private boolean evPearlIn;
	private int personaStart;
	private final ArrayDeque<int[]> oppUseHist = new ArrayDeque<>(); // sampled [tick, opponent item uses] for the frugal feature

	static int tntSpamMax = 3; // tuning: cap on TNT placed per spam sequence
	static String tntSpamExit = "mix"; // tuning: shield|pearl|block|step|mix -- what follows the TNT. mix = random pick (shield weighted) among the affordable ones
	static boolean pearlRoom = false; // tuning: try the precomputed pearl spots first when side-pearling
	static double bandNear = 15.0, bandFar = 20.0; // tuning: fight band bounds
	Situation sit;

	private record TntSpot(class_2338 pos, double score) {}
	private record PearlSpot(double score, class_243 land, double turn) {}

	private boolean findTerrace(class_3218 world, double targetY) { // looks for a direction we can walk up step by step to targetY
		terraceDir = null;
		for (int i = 0; i < 8; i++) {
			double yaw = Math.toRadians(i * 45);
			class_243 dir = new class_243(Math.cos(yaw), 0.0, Math.sin(yaw));
			double y = p.method_23318();
			boolean walkable = true;
			for (double step = 1.0; step <= 16.0; step += 1.0) {
				Integer ground = groundYAt(world, p.method_73189().method_1019(dir.method_1021(step)), targetY);
				// A step fails when there is no ground, a rise over one block or a drop over two;
				// one failing step rules out the whole direction.
				if (ground == null || ground - y > 1.1 || y - ground > 2.1) {
					walkable = false;
					break;
				}
				y = ground;
				// Stop walking once within half a block of targetY; further steps could only drop
				// back down.
				if (ground >= targetY - 0.5) break;
			}
			if (walkable && y >= targetY - 0.5) {
				terraceDir = dir;
				return true;
			}
		}
		return false;
	}
	private double wallHeightAt(class_3218 world, class_243 pos) { // solid blocks stacked from our feet level at pos, up to 4
		class_2338 base = class_2338.method_49637(pos.field_1352, p.method_23318(), pos.field_1350);
		int height;
		// Counts solid blocks upward from our feet level, so 0 means open at feet height and 4 is
		// the cap even for taller walls.
		for (height = 0; height < 4 && !world.method_8320(base.method_10086(height)).method_26220(world, base.method_10086(height)).method_1110(); height++) {}
		return height;
	}
	private void abortBuild() {
		Tracker.LOG.info("[cbot] {} build cut: {} ({})", hands.name, doing, pearlThreatened() ? "their pearl" : "they are close");
		// 60 ticks before another interrupt, so a cut build is not cut again right away.
		interruptCooldown = 60;
		plan.clear();
		hands.stopAll();
		aimLocked = false;
		moveLocked = false;
		doing = "idle";
		// nearest of our own creepers or TNT within 6 blocks
		class_1297 nearest = null;
		double nearestDist = 6.0;
		for (class_1297 entity : p.method_51469().method_8333(p, p.method_5829().method_1014(6.0),
				e -> (e instanceof class_1548 || e instanceof class_1541) && Tracker.tag(e) != null && Tracker.tag(e).owner.equals(id))) {
			double dist = entity.method_5739(p);
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = entity;
			}
		}
		// Walling only fires when one of our own creepers or TNT is within 6 blocks and we hold
		// the block item.
		if (nearest != null && Hands.has(p, class_1802.field_20412)) tryWall(nearest);
		double horizontal = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
		// A side pearl, when it succeeds, replaces the close-range TNT play.
		if (pearlCooldown <= 0 && Hands.has(p, class_1802.field_8634) && sidePearl()) return;
		// Close-range TNT only when none of our explosives are already near and the opponent is
		// within 5.5 blocks horizontally.
		if (nearest == null && horizontal < 5.5 && Hands.has(p, class_1802.field_8626) && Hands.has(p, class_1802.field_8786))
			closeRangeTnt(horizontal);
	}
	private boolean flankPearl() {
		class_3218 world = p.method_51469();
		double yaw = Math.toRadians(opp.method_36454());
		class_243 facing = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
		class_243 across = horizontalDirectionTo(p.method_73189(), opp.method_73189());
		// Sign of the horizontal cross product of the opponent's facing and the direction from us
		// to them picks the side we stand on; the first turns swing the landing spot toward that
		// side.
		double side = facing.field_1352 * across.field_1350 - facing.field_1350 * across.field_1352 >= 0.0 ? 1.0 : -1.0;
		// Turns are tried in order and the first reachable spot wins: our side at 100 and 135
		// degrees, then the far side, then nearly behind the opponent on either side.
		double[] turns = {100.0 * side, 135.0 * side, 100.0 * -side, 160.0, -160.0};
		for (double turn : turns) {
			double rad = Math.toRadians(turn);
			class_243 dir = new class_243(facing.field_1352 * Math.cos(rad) - facing.field_1350 * Math.sin(rad), 0.0,
				facing.field_1352 * Math.sin(rad) + facing.field_1350 * Math.cos(rad));
			for (double dist : new double[]{8.5, 7.0, 10.0}) {
				class_243 spot = opp.method_73189().method_1019(dir.method_1021(dist));
				Integer ground = groundYAt(world, spot, opp.method_23318());
				if (ground != null && !(Math.abs(ground - opp.method_23318()) > 1.1)) {
					class_243 land = new class_243(spot.field_1352, ground, spot.field_1350);
					double[] aim = aimPearl(land, 30.0, -30.0);
					// aim[1] is treated as the landing miss; more than 1.5 blocks off rejects the
					// spot and the next distance or turn is tried.
					if (aim[1] <= 1.5) {
						throwPearl(land, aim, "flank", null);
						return true;
					}
				}
			}
		}
		return false;
	}
	private boolean engagePearl(int placeOption) {
		class_3218 world = p.method_51469();
		double yaw = Math.toRadians(opp.method_36454());
		class_243 facing = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
		// Direction runs from the opponent to us here, the reverse of flankPearl, so the turns
		// lean toward our own side of their facing.
		class_243 across = horizontalDirectionTo(opp.method_73189(), p.method_73189());
		double side = facing.field_1352 * across.field_1350 - facing.field_1350 * across.field_1352 >= 0.0 ? 1.0 : -1.0;
		double[] turns = {45.0 * side, 70.0 * side, 30.0 * side, -45.0 * side, -70.0 * side};
		for (double turn : turns) {
			double rad = Math.toRadians(turn);
			class_243 dir = new class_243(facing.field_1352 * Math.cos(rad) - facing.field_1350 * Math.sin(rad), 0.0,
				facing.field_1352 * Math.sin(rad) + facing.field_1350 * Math.cos(rad));
			// A flank-spam engage lands at 4.8 to 6.2 blocks; otherwise distances centre on
			// engageLand, e.g. 8.5, 10.0 and 7.5 with the default.
			for (double dist : this.engageSpam ? new double[]{4.8, 5.5, 6.2}
					: new double[]{engageLand, engageLand + 1.5, engageLand - 1.0}) {
				class_243 spot = opp.method_73189().method_1019(dir.method_1021(dist));
				Integer ground = groundYAt(world, spot, opp.method_23318());
				if (ground != null && !(Math.abs(ground - opp.method_23318()) > 1.1)) {
					class_243 land = new class_243(spot.field_1352, ground, spot.field_1350);
					double[] aim = aimPearl(land, 20.0, -30.0);
					// aim[2] is compared with engageMaxFlight, so longer engage throws are passed
					// over even if accurate.
					if (aim[1] <= 1.5 && aim[2] <= engageMaxFlight) {
						// engageSpam is copied and cleared before the throw, so one flag arms at
						// most one spam landing.
						boolean spam = this.engageSpam;
						this.engageSpam = false;
						throwPearl(land, aim, spam ? "flankspam" : "engage", () -> {
							aggroUntil = tick + 100;
							if (spam) {
								// Spam landing starts flankSpamBursts bursts 10 ticks out and ends
								// the burst window 260 ticks after landing.
								spamBurstLeft = flankSpamBursts;
								spamBurstTick = tick + 10;
								spamBurstEnd = tick + 260;
								return;
							}
							if (opp != null && Hands.has(p, class_1802.field_8503)) {
								placeCharge(false, 0, placeOption, "engage");
								// The first placement fires at once and engageBurst minus one more
								// are queued, one per plan step; with engageBurst 1 nothing is
								// queued.
								for (int k = 1; k < engageBurst; k++) {
									plan.add(() -> {
										// Each queued placement rechecks the opponent and the
										// item, since stock or target can be gone by then.
										if (opp != null && Hands.has(p, class_1802.field_8503)) placeCharge(false, 0, placeOption, "engage");
										return true;
									});
								}
							}
						});
						return true;
					}
				}
			}
		}
		return false;
	}
	private boolean sidePearl() {
		class_3218 world = p.method_51469();
		class_243 away = horizontalDirectionTo(opp.method_73189(), p.method_73189());
		if (pearlRoom) {
			int tried = 0;
			for (PearlSpot spot : pearlSpots(world, away, new double[]{90.0, -90.0, 60.0, -60.0, 120.0, -120.0},
					angle -> new double[]{14.0, 10.0, 18.0})) {
				// At most four precomputed spots are tried before falling back to the plain
				// turn-and-distance search.
				if (++tried > 4) break;
				double[] aim = aimPearl(spot.land(), 25.0, -30.0);
				if (aim[1] <= 1.5) {
					throwPearl(spot.land(), aim, "side", null);
					return true;
				}
			}
		}
		double[] turns = {90.0, -90.0, 60.0, -60.0, 120.0, -120.0};
		for (double turn : turns) {
			double rad = Math.toRadians(turn);
			class_243 dir = new class_243(away.field_1352 * Math.cos(rad) - away.field_1350 * Math.sin(rad), 0.0,
				away.field_1352 * Math.sin(rad) + away.field_1350 * Math.cos(rad));
			for (double dist : new double[]{14.0, 10.0, 18.0}) {
				// Side pearl spots are measured from us, not the opponent, turning off the
				// direction pointing away from them.
				class_243 spot = p.method_73189().method_1019(dir.method_1021(dist));
				Integer ground = groundYAt(world, spot, p.method_23318());
				if (ground != null && !(Math.abs(ground - p.method_23318()) > 1.1)) {
					class_243 land = new class_243(spot.field_1352, ground, spot.field_1350);
					double[] aim = aimPearl(land, 25.0, -30.0);
					if (aim[1] <= 1.5) {
						throwPearl(land, aim, "side", null);
						return true;
					}
				}
			}
		}
		return false;
	}
	private static int countItems(class_3222 holder, class_1792... items) {
		int n = 0;
		for (class_1792 item : items) n += holder.method_14248().method_15024(class_3468.field_15372, item);
		return n;
	}
	private boolean oppIsFrugal() { // samples the opponent's item uses; a low sustained rate after a while reads as frugal
		int used = countItems(opp, class_1802.field_8503, class_1802.field_8626, class_1802.field_8634, class_1802.field_8463);
		// A sample is taken at most every 20 ticks and 32 are kept, so the window covers about 32
		// seconds.
		if (oppUseHist.isEmpty() || tick - oppUseHist.peekLast()[0] >= 20) {
			oppUseHist.addLast(new int[]{tick, used});
			while (oppUseHist.size() > 32) oppUseHist.pollFirst();
		}
		int[] first = oppUseHist.peekFirst();
		double span = (tick - first[0]) / 20.0;
		// Frugal needs 400 ticks of persona time and a 15 second sample span; e.g. 3 uses over 20
		// seconds is 0.15 per second, below the 0.3 default.
		return tick - personaStart >= 400 && span >= 15 && (used - first[1]) / span < frugalRate;
	}
	private double lowStockRatio() { // share of the four tracked items that are running low
		// Each item adds a quarter when at or below its threshold, so the result is 0, 0.25, 0.5,
		// 0.75 or 1.
		return ((Hands.count(p, class_1802.field_8503) <= 6 ? 1 : 0) + (Hands.count(p, class_1802.field_8626) <= 2 ? 1 : 0)
			+ (Hands.count(p, class_1802.field_8463) <= 1 ? 1 : 0) + (Hands.count(p, class_1802.field_8634) <= 1 ? 1 : 0)) / 4.0;
	}
	private void updatePersona() {
		double[] base = Persona.row(personaName, new double[]{patBase, patRegen, patHurt, patHit, patLead, patBored, patProvoke});
		UUID mid = p.method_5667();
		double selfTaken = Tracker.selfTaken(mid)[0];
		double explosions = 0, so = 0;
		for (Map.Entry<String, Tracker.Stat> e : Tracker.stats(mid).entrySet()) {
			explosions += e.getValue().explosions;
			if (!e.getKey().equals("sword")) so += e.getValue().damage;
		}
		int myPops = countItems(p, class_1802.field_8288), oppPops = countItems(opp, class_1802.field_8288);
		boolean pearlIn = pearlThreatened();
		// First call only seeds the persona and the feature snapshots; no update runs until the
		// next call has deltas.
		if (personaTick < 0) {
			persona.reset(base[0]);
			personaTick = tick;
			personaStart = tick;
			oppUseHist.clear();
			evSelf = selfTaken; evExpl = explosions; evDmg = so; evMyPops = myPops; evOppPops = oppPops; evPearlIn = pearlIn;
			return;
		}
		// At least 1 so a second call in the same tick never passes zero elapsed ticks.
		int elapsed = Math.max(1, tick - personaTick);
		personaTick = tick;
		double[] f = new double[12];
		// Damage taken since the last eval, in units of 6 and capped at 1.5; e.g. 9 taken gives
		// 1.5.
		f[0] = Math.min(1.5, Math.max(0.0, selfTaken - evSelf) / 6.0);
		// A new explosion of ours sets feature 1 when our non-sword damage rose by at least 1,
		// otherwise feature 2.
		if (explosions > evExpl) f[so - evDmg >= 1.0 ? 1 : 2] = 1.0;
		f[3] = sit.oppOpen() ? 1.0 : 0.0;
		f[4] = (pearlIn && !evPearlIn) ? 1.0 : 0.0; // rising edge only
		f[5] = sit.myHp <= 8 ? 1.0 : 0.0;
		f[6] = sit.oppHp <= 8 ? 1.0 : 0.0;
		f[7] = oppPops > evOppPops ? 1.0 : 0.0;
		f[8] = myPops > evMyPops ? 1.0 : 0.0;
		f[9] = lowStockRatio();
		f[10] = sit.toWall < 6 ? 1.0 : 0.0;
		f[11] = oppIsFrugal() ? 1.0 : 0.0;
		// Snapshots are refreshed after the features are built so the next call sees deltas since
		// this one.
		evSelf = selfTaken; evExpl = explosions; evDmg = so; evMyPops = myPops; evOppPops = oppPops; evPearlIn = pearlIn;
		double[] targetRow = Persona.evRow(personaName.equals("custom") ? personaEvFrom : personaName);
		if (persona.update(elapsed, base, sit.myHp, sit.oppHp, sit.oppBlocking || sit.oppEating, personaSwing, f, targetRow))
			Tracker.LOG.info("[cbot] {} persona {} patience {} -> {}", hands.name, personaName, Tracker.fmt(persona.patience), persona.stance());
	}
	private boolean rollGamble(double oddsBar) {
		double appetite = Persona.appetite(personaName, patGamble);
		double[] roll = Persona.gamble(appetite, sit.myHp, sit.oppHp, sit.myTotems, sit.oppOpen(),
			sit.oppTotemHeld, sit.oppBlocking, oddsBar, Hands.count(p, class_1802.field_8503), sit.calm());
		// A zero roll means no gamble qualified and leaves the cooldown unset; any qualifying roll
		// starts the cooldown even if the chance then fails.
		if (roll[0] == 0.0) return false;
		gambleCooldown = gambleEvery;
		if (random.method_43058() >= Persona.gambleChance(personaName, patGambleChance)) return false;
		gambleUntil = tick + gambleTicks;
		aggroUntil = tick + gambleTicks;
		// Recovery is dropped so the gamble's aggro window takes effect.
		recovering = false;
		Tracker.LOG.info("[cbot] {} persona {} gamble {} odds {} appetite {} ({})", hands.name, personaName,
			roll[0] == 1.0 ? "chase" : "trade", Tracker.fmt(roll[1]), Tracker.fmt(appetite), sit.summary());
		return true;
	}
	private double riskMultiplier() {
		if (!personaOn) return 1.0;
		// During a gamble the risk multiplier is at least 1.8.
		return gambleUntil > tick ? Math.max(1.8, persona.riskMul()) : persona.riskMul();
	}
	private double nearBand() {
		// The persona shift moves the near band but never below 5 blocks; the far band floors at
		// 8.
		return personaOn ? Math.max(5.0, bandNear + persona.bandShift(personaPace)) : bandNear;
	}
	private double farBand() {
		return personaOn ? Math.max(8.0, bandFar + persona.bandShift(personaPace)) : bandFar;
	}
	private boolean startTntSpam() { // places TNT around the opponent's feet, then takes one of the exits
		class_3218 world = p.method_51469();
		int owned = Hands.count(p, class_1802.field_8626);
		int want = Math.min(Brain.tntSpamMax, owned);
		// Fewer than two TNT to place is not worth a sequence.
		if (want < 2) return false;
		double yaw = Math.toRadians(opp.method_36454());
		class_243 facing = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
		// me holds the opponent's position, not ours; spots are ringed around them.
		class_243 me = opp.method_73189();
		List<TntSpot> spots = new ArrayList<>();
		Set<class_2338> taken = new HashSet<>();
		for (double radius : new double[]{1.3, 2.2})
			for (int angle = 0; angle < 360; angle += 45) {
				class_243 dir = rotateYaw(facing, (float) Math.toRadians(angle));
				class_2338 ground = findGroundNear(world, me.method_1019(dir.method_1021(radius)));
				// The taken set drops ring points that snap to the same ground block.
				if (ground == null || !taken.add(ground) || !hasClearHeight(world, ground.method_10084(), 2)) continue;
				if (p.method_33571().method_1022(centerOf(ground)) > 4.4) continue; // out of reach
				if (new class_238(ground.method_10084()).method_994(p.method_5829())) continue; // would be placed inside us
				if (Tracker.horizontal(class_243.method_24955(ground).method_1020(p.method_73189())) < 1.6) continue; // too close to our feet
				// Score is the dot product with the opponent's facing; the ascending sort puts
				// spots behind them first.
				spots.add(new TntSpot(ground, facing.method_1026(dir)));
			}
		if (spots.isEmpty()) return false;
		spots.sort((a, b) -> Double.compare(a.score(), b.score()));
		int planted = Math.min(want, spots.size());
		doing = "tntspam x" + planted;
		aimLocked = true;
		Tracker.stat(id, "tntspam").used++;
		for (int i = 0; i < planted; i++) {
			class_2338 spot = spots.get(i).pos();
			plan.add(() -> {
				hands.hold(p, class_1802.field_8626);
				hands.lookAt(centerOf(spot));
				Tracker.expect(id, class_1541.class, "tntspam", class_243.method_24955(spot.method_10084()));
				hands.use();
				return true;
			});
			// A one-tick delay separates placements.
			plan.add(delayStep(1));
		}
		// exit choice
		boolean shieldOk = shieldReady();
		boolean pearlOk = pearlCooldown <= 0 && p.method_6032() >= 9f && Hands.has(p, class_1802.field_8634);
		boolean blockOk = Hands.has(p, class_1802.field_20412);
		String exit = Brain.tntSpamExit;
		if (exit.equals("mix")) {
			double r = random.method_43058();
			double wShield = shieldOk ? 0.4 : 0, wPearl = pearlOk ? 0.35 : 0, wBlock = blockOk ? 0.25 : 0;
			r *= wShield + wPearl + wBlock;
			// Weights are shield 0.4, pearl 0.35, block 0.25 over the exits available; with none
			// available the exit is a step back.
			exit = wShield + wPearl + wBlock == 0 ? "step" : r < wShield ? "shield" : r < wShield + wPearl ? "pearl" : "block";
		}
		Tracker.LOG.info("[cbot] {} tntspam: {} TNT around {} away, then {}", hands.name, planted,
			Tracker.fmt(Tracker.horizontal(me.method_1020(p.method_73189()))), exit);
		switch (exit) {
			case "shield" -> {
				// face the opponent with the shield up until no TNT is left nearby
				plan.add(waitUntil(() -> {
					hands.hold(p, class_1802.field_8255);
					hands.lookAt(opp != null ? opp.method_33571() : me.method_1031(0, 1.6, 0));
					hands.useHold();
					return findNearestCrystal(me, 7.0) == null;
				}, 100));
				plan.add(() -> { hands.stopAll(); return true; });
			}
			case "pearl" -> plan.add(() -> { // falls back to retreating if the pearl can't be thrown
				if (!(opp != null && pearlCooldown <= 0 && Hands.has(p, class_1802.field_8634) && canPearlNow()))
					retreat = 14;
				return true;
			});
			case "block" -> plan.add(() -> {
				class_1541 kill = findNearestCrystal(me, 7.0);
				if (kill == null || !tryWall(kill)) retreat = 10;
				return true;
			});
			default -> plan.add(() -> { retreat = 14; return true; });
		}
		return true;
	}
	private double oppApproach() { // opponent's horizontal speed toward us, averaged over the trail
		// Zero until the trail has filled all six slots.
		if (opp == null || oppTrail[5] == null) return 0;
		// Trail slots 0 and 5 are five samples apart, so scaling by 0.2 gives the average
		// displacement per sample.
		class_243 v = oppTrail[0].method_1020(oppTrail[5]).method_1021(0.2);
		class_243 toward = horizontalDirectionTo(opp.method_73189(), p.method_73189());
		return v.field_1352 * toward.field_1352 + v.field_1350 * toward.field_1350;
	}
}
