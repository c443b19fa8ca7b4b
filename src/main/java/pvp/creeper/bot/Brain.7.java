package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_5819;

final class Brain {
  final UUID id;
  final Hands hands;
  private class_3222 p;
  class_3222 opp;
  private final class_5819 random = class_5819.method_43047();
  private final Deque<Step> plan = new ArrayDeque<>();
  private String doing = "idle";
  private boolean aimLocked, moveLocked; private int tick;
  private int strafeDir = 1, retreat;                    // strafe direction flips when blocked; retreat ticks left
  private int pearlCooldown, aggroUntil;
  private int hitCooldownUntil;
  // Match tag written into the state record; blank when no match is set.
  String matchId = ""; int matchRound; int matchArena = -1;
  private class_1548 mine;
  private final class_243[] oppTrail = new class_243[6];
  private class_243 defendAt; private class_1297 defendEntity; private int defendUntil;
  private String defendHow = ""; private boolean defendPlaced;
  private int defendStart;                                // tick the current defense started
  /** Latency to the opponent in ticks, used when no measured round-trip is known. */
  static int pingTicks = 2;
  /** Measured round-trip in ms (0 = unknown). */
  static int pingMs = 0;
  int upTicks, downTicks;
  private class_2338 waveCell; private int waveUseAt;
  static boolean pearlOn = true;
  private double pitDepth;
  static boolean branch = false;
  /** Per-decision probability of picking a uniformly random branch. */
  static double branchExplore = 0.0;
  static boolean replanSwitch = false;
  static double replanMargin = 1.0;
  static boolean edgeAware = false;
  static int comboEvery = 140;
  private int comboCooldown; private int waterCooldown;
  class_243 arenaCenter;
  double arenaHalf;
  Situation sit;
  static double wallMargin = 6.0;
  static boolean decisionLog = System.getenv("CPVP_DECISION_LOG") != null;
  private class_243 openDir;
  static boolean pearlHpSafe = true;

  private interface Step { boolean run(); }

  private boolean startHarmingShot() {
    if (!hasTipped("harming") || !Hands.has(p, class_1802.field_8102)) return false;
    Tracker.LOG.info("[cbot] {} harming shot at d {} ({})", hands.name, Tracker.fmt(Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()))), sit.summary());
    stashItems("harming");
    int[] ticks = {0};
    plan.add(() -> { moveLocked = true; hands.move(""); hands.sprint(false); hands.hold(p, class_1802.field_8102); return true; });
    // The bow is drawn for 22 ticks, with a 40-tick timeout, while aiming 3.0 ahead of the
    // opponent. If the opponent disappears, the wait ends at once.
    plan.add(waitUntil(() -> { if (opp == null) return true; hands.lookAt(lookPointAhead(3.0)); hands.useHold(); return ++ticks[0] >= 22; }, 40));
    plan.add(() -> { hands.stopAll(); return true; });
    plan.add(delayStep(3));
    plan.add(() -> { restoreStash(); moveLocked = false; return true; });
    return true;
  }

  private boolean startSlownessShot(int range) {
    if (!hasTipped("slowness") || !Hands.has(p, class_1802.field_8399)) return false;
    Tracker.LOG.info("[cbot] {} slowness shot at d {} ({})", hands.name, Tracker.fmt(Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()))), sit.summary());
    stashItems("slowness");
    int[] ticks = {0};
    plan.add(() -> { moveLocked = true; hands.move(""); hands.sprint(false); hands.hold(p, class_1802.field_8399); return true; });
    // Slowness is drawn for 24 ticks and aimed 3.15 ahead; a second use follows after the release.
    plan.add(waitUntil(() -> { if (opp == null) return true; hands.lookAt(lookPointAhead(3.15)); hands.useHold(); return ++ticks[0] >= 24; }, 40));
    plan.add(() -> { hands.stopAll(); return true; });
    plan.add(delayStep(2));
    plan.add(() -> { if (opp != null) { hands.lookAt(lookPointAhead(3.15)); hands.use(); } return true; });
    plan.add(delayStep(3));
    // After slowing, the bot stays aggressive for 100 ticks. It engages only if it has a pearl and
    // at least 3 eggs.
    plan.add(() -> { restoreStash(); moveLocked = false; aggroUntil = tick + 100;
      if (opp != null && Hands.has(p, class_1802.field_8634) && Hands.count(p, class_1802.field_8503) >= 3) tryEngage(range); return true; });
    return true;
  }

  /** Melee hit followed by a creeper launch; tried again after comboEvery ticks. */
  private void startMeleeCombo(int range) {
    comboCooldown = comboEvery;
    Tracker.LOG.info("[cbot] {} melee+creeper combo at d {} ({})", hands.name,
        Tracker.fmt(Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()))), sit.summary());
    plan.add(() -> { hands.hold(p, class_1802.field_8528); return true; });
    plan.add(delayStep(1));
    // The hit is skipped when the opponent is 4.2 blocks or more away. The launch is queued either
    // way.
    plan.add(() -> { if (opp != null && p.method_5739(opp) < 4.2) hands.attackDirect(p, opp); return true; });
    // The launch range is capped at 2.
    attemptTechnique(false, 0, Math.min(2, range), "launch");
  }

  /** Water bucket at our feet while burning; usable again after 200 ticks. */
  private void startWaterBucket() {
    waterCooldown = 200;
    Tracker.LOG.info("[cbot] {} water bucket on fire at d {}", hands.name,
        Tracker.fmt(Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()))));
    plan.add(() -> { moveLocked = true; hands.move(""); hands.sprint(false); hands.hold(p, class_1802.field_8705);
      // The bot aims one block below its feet, slightly forward, so the bucket places on the block
      // it is standing on.
      hands.lookAt(p.method_73189().method_1031(0.0, -1.0, 0.05)); return true; });      // look down at our feet
    plan.add(delayStep(2));
    plan.add(() -> { hands.lookAt(p.method_73189().method_1031(0.0, -1.0, 0.05)); hands.use(); return true; });
    plan.add(delayStep(10));
    // A second use after 10 ticks, aiming at the same spot.
    plan.add(() -> { hands.lookAt(p.method_73189().method_1031(0.0, -1.0, 0.05)); hands.use(); return true; });
    plan.add(delayStep(3));
    plan.add(() -> { moveLocked = false; return true; });
  }

  /** Moves in the wanted direction relative to facing, falling back to other walkable directions;
   *  near the arena edge, directions leading toward the center are preferred. */
  private void steerMove(String want) {
    // When walking forward is pointless because the front is already taken, strafe instead, in the
    // current strafe direction.
    if (want.equals("forward") && isFrontAhead()) want = strafeDir > 0 ? "left" : "right";
    String[] order = switch (want) {
      case "forward"  -> new String[]{"forward", strafeDir > 0 ? "left" : "right", strafeDir > 0 ? "right" : "left"};
      case "backward" -> new String[]{"backward", strafeDir > 0 ? "left" : "right", strafeDir > 0 ? "right" : "left"};
      case "left"     -> new String[]{"left", "right", "backward"};
      default         -> new String[]{"right", "left", "backward"};
    };
    if (nearWall()) {
      // If the wanted direction points away from the center, take the walkable direction that points most toward it.
      String dir = null; double gr = 0.05;
      for (String d : new String[]{"left", "right", "backward", "forward"}) {
        double g = edgeDot(d); if (g > gr && isWalkable(d)) { gr = g; dir = d; }
      }
      // The override applies only when the first choice actually points away from the center, and
      // it then replaces the whole fallback order.
      if (dir != null && edgeDot(order[0]) < 0) order = new String[]{dir};
    }
    for (String d : order) {
      if (!isWalkable(d)) continue;
      // Near the wall, fallbacks that point clearly outward (dot below -0.2) are skipped, even
      // when they are walkable.
      if (nearWall() && edgeDot(d) < -0.2) continue;
      // A sideways fallback remembers its side, so later strafes keep going the way that was last
      // open.
      if (!d.equals(want) && (d.equals("left") || d.equals("right"))) strafeDir = d.equals("left") ? 1 : -1;
      // Sprinting is only kept while moving forward.
      if (!d.equals("forward")) hands.sprint(false);
      hands.move(d);
      jumpIfBlocked(d);
      return;
    }
    // When no direction is walkable, or every one is rejected, the bot stands still.
    hands.sprint(false);
    hands.move("");
  }

  /** Distance to the nearest side of the square arena (99 if no arena is known). */
  private double arenaMargin() {
    if (arenaCenter == null) return 99.0;
    class_243 pos = p.method_73189();
    // This is the Chebyshev distance to the square's edge. For example, with half-size 20 and an
    // offset of (15, -8) from the center, the margin is 20 - 15 = 5, and it is negative outside
    // the arena.
    return arenaHalf - Math.max(Math.abs(pos.field_1352 - arenaCenter.field_1352), Math.abs(pos.field_1350 - arenaCenter.field_1350));
  }

  /** True when closer than wallMargin to the arena edge, or, without an arena and with edgeAware, to a scanned edge. */
  private boolean nearWall() {
    if (arenaCenter == null) return edgeAware && scanEdges() < wallMargin;
    class_243 pos = p.method_73189();
    return arenaHalf - Math.max(Math.abs(pos.field_1352 - arenaCenter.field_1352), Math.abs(pos.field_1350 - arenaCenter.field_1350)) < wallMargin;
  }

  /** Horizontal dot product of a movement direction with the direction toward the arena center (or the open direction). */
  private double edgeDot(String dir) {
    // Without an arena, a direction is only scored when edge scanning is on, an edge is within
    // wallMargin and an open direction is known; otherwise every direction scores 0.
    if (arenaCenter == null && !(edgeAware && scanEdges() < wallMargin && openDir != null)) return 0.0;
    double rad = Math.toRadians(p.method_36454());
    // This is the unit facing vector for the yaw in degrees: yaw 0 gives (0, 1), which points
    // along +z.
    double fx = -Math.sin(rad), fz = Math.cos(rad);
    class_243 f = switch (dir) {
      case "forward" -> new class_243(fx, 0.0, fz);
      case "backward" -> new class_243(-fx, 0.0, -fz);
      // Left is the facing vector rotated by 90 degrees in the horizontal plane, and right is its
      // negation.
      case "left" -> new class_243(fz, 0.0, -fx);
      default -> new class_243(-fz, 0.0, fx);
    };
    class_243 toward = arenaCenter == null ? openDir : horizontalDirectionTo(p.method_73189(), arenaCenter);
    return f.field_1352 * toward.field_1352 + f.field_1350 * toward.field_1350;
  }

  /** Starts a tipped-arrow shot right away: "slow" for slowness, anything else for harming. */
  String forceTipped(String range) {
    if (opp == null) return "no opponent";
    // The situation is refreshed before cancelling, because the shot starters log sit.summary()
    // and it may otherwise be stale or null.
    sit = Situation.read(p, opp, pitDepth, Math.max(0.0, p.method_23318() - opp.method_23318()),
       nearestThreat(8.0) == null ? 0 : 1, arenaMargin());
    cancelPlan();
    return (range.equals("slow") ? startSlownessShot(3) : startHarmingShot())
        ? "tipped " + range + " shot started" : "no tipped arrow or no bow/crossbow";
  }

  /** Maps the current activity label to its action class. */
  private static String kindOf(String doing) {
    if (doing.startsWith("bowcreeper")) return "bowcreeper";
    if (doing.startsWith("launch") || doing.startsWith("backstab")) {
        // A launch whose label has the form "launch h<digits>n<digits>" with an optional "s" and a
        // trailing "b" counts as the raised variant. Other launch and backstab labels stay plain
        // "launch".
        return doing.contains("b") && doing.matches("launch h\\d+n\\d+s?b") ? "launch_raised" : "launch";
    }
    if (doing.startsWith("close")) return "launch";
    if (doing.startsWith("block")) return "launch_raised";
    if (doing.startsWith("recipe")) return "recipe";
    if (doing.startsWith("tntspam")) return "tntspam";
    // "away" and "kite" take precedence over "side", and "side" over "guard". Any other pearl
    // label is "pearl_in".
    if (doing.startsWith("pearl")) return doing.contains("away") || doing.contains("kite") ? "pearl_away" : (doing.contains("side") ? "pearl_side" : (doing.contains("guard") ? "pearl_guard" : "pearl_in"));
    if (doing.startsWith("defend shield") || doing.startsWith("pit shield")) return "shield_defend";
    if (doing.startsWith("defend wall") || doing.startsWith("wall") || doing.startsWith("front")) return "block";
    if (doing.startsWith("defend")) return "defend_other";
    if (doing.startsWith("eat") || doing.startsWith("gapple")) return "eat";
    if (doing.startsWith("web")) return "web";
    if (doing.startsWith("rebound")) return "rebound";
    if (doing.startsWith("walk") || doing.startsWith("pit") || doing.startsWith("pillar")) return "reposition";
    return "wait";
  }

  /** Damage dealt, damage taken, self damage, distance, item counts and both sides' hp. */
  private double[] features() {
    double explosions = 0.0;
    double damage = 0.0;
    for (Map.Entry entry : Tracker.stats(id).entrySet()) {
      explosions += (double) ((Tracker.Stat) entry.getValue()).explosions;
      damage += ((Tracker.Stat) entry.getValue()).damage;
    }
    return new double[]{damage, Tracker.taken(id)[0], Tracker.selfTaken(id)[0],
        Tracker.horizontal(opp.method_73189().method_1020(p.method_73189())),
        Hands.count(p, class_1802.field_8503), Hands.count(p, class_1802.field_8626),
        Hands.count(p, class_1802.field_8634), Hands.count(p, class_1802.field_8463),
        sit == null ? 0.0 : sit.oppHp, sit == null ? 0.0 : sit.myHp};
  }

  /** Logs one trace line of both players' positions, velocities, facing and hp. */
  private void logTrace() {
    class_243 v = p.method_18798();
    // The opponent's velocity is averaged over the trail: the newest-minus-oldest offset across
    // the six samples, scaled by 0.2, which assumes one sample per tick over five intervals. Until
    // the trail is full it is zero.
    class_243 ovRel = oppTrail[5] == null ? class_243.field_1353
        : oppTrail[0].method_1020(oppTrail[5]).method_1021(0.2);
    // The opponent's action: S means blocking, B means drawing a bow or crossbow, E means using
    // any other item, and - means idle.
    String oa = opp.method_6039() ? "S"
        : opp.method_6115()
        ? (!opp.method_6030().method_31574(class_1802.field_8102) && !opp.method_6030().method_31574(class_1802.field_8399) ? "E" : "B")
        : "-";
    Tracker.LOG.info("[cbot] tr {} {} {} {} {} {} {} {} {} {} {} {} {} {} {} {} {} {} {}", hands.name, tick, Tracker.fmt(p.method_23317()), Tracker.fmt(p.method_23321()),
        Tracker.fmt(v.field_1352), Tracker.fmt(v.field_1350), Tracker.fmt(p.method_36454()), Tracker.fmt(p.method_6032() + p.method_6067()),
        Tracker.fmt(opp.method_23317()), Tracker.fmt(opp.method_23321()), Tracker.fmt(ovRel.field_1352), Tracker.fmt(ovRel.field_1350),
        Tracker.fmt(opp.method_36454()), Tracker.fmt(opp.method_6032() + opp.method_6067()),
        oa, opp.method_24828() ? 1 : 0, Tracker.fmt(opp.method_23318() - p.method_23318()), kindOf(doing), Tracker.fmt(arenaMargin()));
  }

  /** Durability left on the worn armor pieces. */
  static int armorLeft(class_3222 p) {
    int d = 0; for (class_1304 s : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
        class_1304.field_6172, class_1304.field_6166}) {
      // Only damageable pieces count. Each contributes its maximum durability minus the damage
      // taken so far.
      class_1799 a = p.method_6118(s); if (!a.method_7960() && a.method_7963()) d += a.method_7936() - a.method_7919(); }
    return d;
  }

  private static int countThrowables(class_3222 p) {
    return Hands.count(p, class_1802.field_8107) + Hands.count(p, class_1802.field_8087) + Hands.count(p, class_1802.field_8236);
  }

  /** Comma-separated state record: match tag, item counts, armor, cooldowns, clearance, nearby foreign creepers/TNT and the opponent's held item. */
  private String describeState(class_3218 lvl) {
    // Off-hand eggs are counted by adding 1, not by reading the stack size.
    int eggS = Hands.count(p, class_1802.field_8288) + (p.method_6079().method_31574(class_1802.field_8288) ? 1 : 0);
    boolean oppEgg = opp.method_6079().method_31574(class_1802.field_8288) || opp.method_6047().method_31574(class_1802.field_8288) ? true : false;
    // Clearance is measured from us, away from the opponent, up to 12 blocks: the room we have to
    // back off.
    double clear = rayClearance(lvl, p.method_73189(), horizontalDirectionTo(opp.method_73189(), p.method_73189()), 12.0, false);
    int creepers = 0; double creepDist = 99.0;
    for (class_1297 z : p.method_51469().method_8333(p, p.method_5829().method_1014(10.0),
        e -> e instanceof class_1548 || e instanceof class_1541)) { Tracker.Tag g = Tracker.tag(z);
      // Creepers and TNT without a tag, or tagged with another owner, count as foreign. creepDist
      // stays 99 when none are within 10 blocks.
      if (g == null || !g.owner.equals(id)) { creepers++; creepDist = Math.min(creepDist, z.method_5739(p)); } }
    class_1799 o = opp.method_6047();
    String oh = o.method_31574(class_1802.field_8503) ? "egg" : o.method_31574(class_1802.field_8626) ? "tnt" : o.method_31574(class_1802.field_8634) ? "pearl"
        : o.method_31574(class_1802.field_8102) || o.method_31574(class_1802.field_8399) ? "bow" : o.method_31574(class_1802.field_8463) ? "apple"
        : o.method_31574(class_1802.field_8255) ? "shield" : o.method_31574(class_1802.field_20412) ? "block"
        : o.method_7909() instanceof class_1792 && o.method_31573(class_3489.field_42611) ? "sword" : "other";
    return matchId + "," + matchRound + "," + matchArena + "," +
        Hands.count(p, class_1802.field_8503) + "," + Hands.count(p, class_1802.field_8626) + "," + Hands.count(p, class_1802.field_8463) + "," + Hands.count(p, class_1802.field_8634) + ","
        + armorLeft(p) + "," + armorLeft(opp) + ","
        + countThrowables(p) + "," + countThrowables(opp) + ","
        + eggS + "," + (oppEgg ? 1 : 0) + ","
        + Math.max(0, pearlCooldown) + "," + Tracker.fmt(clear) + "," + Math.max(0, hitCooldownUntil - tick) + "," + creepers + ","
        + Tracker.fmt(creepDist) + "," + oh;
  }

  /** While our own creeper is alive, picks a branch (fire, trap, cannon or pearl) and switches the plan to it. */
  private boolean decideBranch(String reason) {
    if (mine != null && mine.method_5805() && opp != null) {
      double dist = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
      boolean threat = nearestThreat(8.0) != null;
      boolean rush = oppApproachSpeed() > 0.15 && dist < 6.0;
      boolean pearlOk = pearlOn && pearlCooldown <= 0 && p.method_24828() && Hands.has(p, class_1802.field_8634)
          && (!pearlHpSafe || Danger.pearlHpOk(p.method_6032() + p.method_6067(), pearlRisk(dist)));
      // Without a measured round-trip, pingMs is 0, so the static pingTicks estimate is used.
      // Otherwise the up and down tick counts are summed.
      int ping = pingMs > 0 ? upTicks + downTicks : pingTicks;
      // A cannon plan needs at least one TNT in the inventory. When it is null, "cannon" is
      // neither offered nor chosen by the rule.
      int[] cannon = Hands.count(p, class_1802.field_8626) >= 1 ? planCannon(mine, fuseLeft(mine), ping) : null;
      List<String> open = new ArrayList<>(List.of("fire", "trap"));
      if (cannon != null) open.add("cannon");
      if (pearlOk) open.add("pearl");
      // The fixed rule: cannon if the opponent is blocking and a cannon plan exists; otherwise
      // fire when there is no nearby threat and no rush; otherwise pearl if allowed; otherwise
      // trap.
      String rule = opp.method_6039() && cannon != null ? "cannon"
          : !threat && !rush ? "fire" : pearlOk ? "pearl" : "trap";
      String choice = rule;
      boolean explored = false;
      // Exploration takes precedence over the branch switch. With branchExplore at 0 it never
      // runs, and with branch off every choice becomes "fire".
      if (branchExplore > 0.0 && random.method_43058() < branchExplore) {
        // A uniform pick over the offered branches, so "cannon" and "pearl" appear only when their
        // preconditions held above.
        choice = open.get(random.method_43048(open.size()));
        explored = true;
      } else if (!branch) {
        choice = "fire";
      }
      if (decisionLog) {
        char oppState = opp.method_6039() ? 'S' : opp.method_6115() ? 'U' : '-';
        Tracker.LOG.info("[cbot] dec {} {} branch {} rule {} explored {} open {} d {} opp {} threat {} rush {} fuse {}",
            hands.name, tick, choice, rule, explored ? 1 : 0, open,
            Tracker.fmt(dist), oppState, threat ? 1 : 0, rush ? 1 : 0, fuseLeft(mine));
      }
      switch (choice) {
        case "cannon" -> {
          plan.clear();
          // A no-op step keeps the plan non-empty, so the plan is not treated as finished before
          // the defense or retreat takes over.
          plan.add(() -> true);
          defendAt = mine.method_73189();
          defendEntity = mine;
          // The defense lasts exactly as long as our creeper's remaining fuse.
          defendUntil = tick + fuseLeft(mine);
          defendHow = "wave";
          waveCell = new class_2338(cannon[0], cannon[1], cannon[2]);
          // cannon holds a block position in slots 0 to 2 and a use delay in ticks in slot 3.
          waveUseAt = tick + cannon[3];
          defendPlaced = false;
          defendStart = tick;
          aimLocked = true;
          moveLocked = true;
          doing = "branch cannon";
        }
        case "pearl" -> {
          plan.clear();
          plan.add(() -> true);
          aimLocked = false;
          moveLocked = false;
          tryPearl();
        }
        case "trap" -> {
          plan.clear();
          plan.add(() -> true);
          aimLocked = false;
          moveLocked = false;
          retreat = 25;
          doing = "branch trap";
        }
        // The "fire" branch leaves the current plan untouched.
        default -> { }
      }
      // Returns true on every path, so callers cannot tell from the result whether a branch was
      // taken.
      return true;
    }
    return true;
  }

  /** Compares the current action class with the learned best one and may cancel the plan to switch. */
  private void checkReplan() {
    String cur = kindOf(doing);
    double dist = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
    char oppState = opp.method_6039() ? 'S'
        : opp.method_6115()
        ? (!opp.method_6030().method_31574(class_1802.field_8102) && !opp.method_6030().method_31574(class_1802.field_8399) ? 'E' : 'B')
        : '-';
    double[] obs = QNet.obs(dist, opp.method_23318() - p.method_23318(), p.method_6032() + p.method_6067(),
        opp.method_6032() + opp.method_6067(), oppState);
    String best = QNet.BCQ.best(obs);
    double qBest = QNet.BCQ.value(obs, best);
    double qCur = QNet.BCQ.value(obs, cur);
    // Only idle-like activities may be interrupted.
    boolean safe = cur.equals("reposition") || cur.equals("wait");
    // The switch needs a learned value for the current class (a NaN value means no switch) and a
    // lead larger than replanMargin. With the default of 1.0, for example, qBest 3.5 over qCur 2.4
    // switches, while qBest 3.3 does not.
    boolean doSwitch = replanSwitch && safe && !best.equals(cur) && !Double.isNaN(qCur) && qBest - qCur > replanMargin;
    if (decisionLog && !best.equals(cur)) {
      Tracker.LOG.info("[cbot] replan {} {} cur {} best {} qcur {} qbest {} safe {} switch {}",
          hands.name, tick, cur, best, Tracker.fmt(qCur), Tracker.fmt(qBest),
          safe ? 1 : 0, doSwitch ? 1 : 0);
    }
    if (doSwitch) cancelPlan();
  }

  /** Name of the highest-valued alternative action at the given distance. */
  private String bestAltAction(double dist) {
    char oppState = opp.method_6039() ? 'S'
        : opp.method_6115()
        ? (!opp.method_6030().method_31574(class_1802.field_8102) && !opp.method_6030().method_31574(class_1802.field_8399) ? 'E' : 'B')
        : '-';
    double[] obs = QNet.obs(dist, opp.method_23318() - p.method_23318(), p.method_6032() + p.method_6067(),
        opp.method_6032() + opp.method_6067(), oppState);
    String best = "-";
    // This starting value is below any expected value, so the first name examined becomes the
    // best; with no names the result stays "-".
    double bestValue = -1E09;
    for (String name : QNet.ALT.names()) {
      double value = QNet.ALT.value(obs, name);
      if (value > bestValue) {
        bestValue = value;
        best = name;
      }
    }
    return best;
  }
}
