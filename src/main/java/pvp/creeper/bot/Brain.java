package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleFunction;
import java.util.stream.Collectors;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1661;
import net.minecraft.class_1665;
import net.minecraft.class_1684;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5819;
import net.minecraft.class_9334;
import pvp.creeper.bot.TrajectoryPreset.Shot;
import pvp.creeper.bot.TrajectoryPreset.ShotKind;
import pvp.creeper.config.Config;
import pvp.creeper.mixin.CreeperFuseAccessor;
import pvp.creeper.mixin.EntityRegenAccessor;
import pvp.creeper.mixin.LivingDamageAccessor;

/**
 * Combat brain for one bot: tracks the opponent, a queued plan and the state of any active defense
 * against a blast.
 */
final class Brain {
    final UUID id;
    final Hands hands;
    int level;
    private class_3222 p;
    class_3222 opp;
    private final class_5819 random = class_5819.method_43047();

    /** Queued actions, run one after another. */
    private final Deque<Step> plan = new ArrayDeque<>();
    /** What the bot is doing right now. */
    private String doing = "idle";
    /** While set, nothing but the running plan steers the view. */
    private boolean aimLocked;
    /** Manual control: steering sends no movement of its own. */
    boolean manual;
    /** While set, nothing but the running plan moves the body. */
    private boolean moveLocked;
    private int tick;
    private int pearlCooldown;
    private class_1548 mine;
    // active defense against an incoming explosion
    private class_243 defendAt;
    private class_1297 defendEntity;
    private int defendUntil;
    // shield, step, wall or wave
    private String defendHow = "";
    private class_2338 defendWall;
    private boolean defendPlaced;
    private int defendStart; // tick the current defense started

    /** Latency to the opponent in ticks, used when no measured round-trip is known. */
    static int pingTicks = 2;
    /** Measured round-trip in ms (0 = unknown). */
    static int pingMs = 0;
    static double reactExtra = 0.0;
    static double reactSigma = 0.4;
    // one-way latency halves, used instead of pingTicks when pingMs is set
    int upTicks;
    int downTicks;

    static boolean defendOn = true;
    /** Combat style: "all", "bow" or a "tnt" variant. */
    static String style = "all";
    static boolean waveBounce = true;
    static boolean waveTnt = false;
    private class_2338 waveCell;
    private int waveUseAt;
    static double defendMiss = 0.15;
    static boolean perfect = false;
    // threats already rolled for a miss, and those that were missed
    private final Set<UUID> rolled = new HashSet<>();
    private final Set<UUID> missed = new HashSet<>();
    static double defendBlockMix = 0.2;
    static boolean pearlOn = true;
    static double explore = 0.0; // chance of a random pit choice (0 = never)
    static boolean eatFinish = true;
    static int eatFinishLeft = 10;
    static boolean pearlDodge = false;
    static double pearlDodgeHurt = 4.0;
    static int pearlDodgeLead = 14;
    static double pearlDodgeChance = 1.0;
    static boolean pearlDodgeFit = false;
    static boolean closeProc = false;
    /** at or under this distance the close strafe applies. */
    static double closeDist = 9.0;
    static double closeDodgeChance = 0.35;
    static int closeEvery = 50;
    /** longest flight (ticks) a close pearl may take. */
    static int closeMaxFlight = 12;
    private int closeCooldown;
    static boolean shieldTillGone = false;
    static boolean defendTable = false;
    static boolean defendWallFirst = false;
    static boolean craterAware = false;
    static int craterPearlKeep = 16;
    static boolean craterWalk = false;

    private int stepTurn; // degrees added to the step direction while running round a crater
    static boolean decisionLog = System.getenv("CPVP_DECISION_LOG") != null;
    // damage in the open from a creeper blast, by distance
    private static final double[] OPEN_HURT = {13.0, 11.0, 9.0, 7.0, 5.0, 3.0, 2.0, 1.0};
    static boolean pearlHpSafe = true;
    static boolean shieldChain = false;
    static boolean ownLaunchGuard = true;

    // uplink jitter per command in ms (0 = off); Hands draws it
    static int pingJitterMs = 0;
    // act early by the ping instead of on what is seen (see seenFuse)
    static boolean pingComp = false;
    // TNT web plays (tryWeb, tryWebFlank) in fights
    static boolean webOn = true;
    // style all fires the wind charged cannon only from this distance out
    static double wcMinRange = 21.0;
    // bow creeper pokes in style all
    static boolean bowInFights = false;
    // gapples only this far from the opponent (0 = anywhere)
    static double gapDist = 0.0;
    // launch hit rhythm: spam (every gap) or cut (early hits only while the creeper would drift off)
    static String launchRhythm = "spam";
    // ticks between launch hits, 0 = the config's hit cooldown
    static int launchSpacing = 0;
    // drop use commands while a planned item is missing
    static boolean outOfItemGuard = false;
    // least ticks between match style switches
    static int styleDwell = 200;
    // match style switching (none, mix, react, hp, cycle) and the preset behind each style
    static String switchMode = "none";
    static String styleDrain, styleAggro, styleTrap, styleBow;

    // tunables of this brain, applied around its tick (null = the global ones)
    Presets.Snapshot knobs;
    StyleSwitch styles;
    String presetName = "";
    // tick of the last threat seen; below -9000 counts as never
    int lastThreatTick = -9999;

    Brain(UUID id, Hands hands, int level) {
        this.id = id;
        this.hands = hands;
        this.level = level;
    }

    private record Threat(class_1297 e, class_243 at, int ticks, double hurt) {}

    // the nearby creeper or TNT expected to hurt the most when it goes off
    private Threat findThreat() {
        Threat worst = null;
        class_238 box = p.method_5829().method_1014(12.0);
        for (class_1297 e : p.method_51469().method_8333(p, box,
                entity -> entity instanceof class_1548 || entity instanceof class_1541)) {
            Tracker.Tag tag = Tracker.tag(e);
            if (tag != null && tag.owner.equals(id) && !tag.technique.equals("other")) {
                // our own creepers only count when a launch-type one is about to go off on us
                boolean launchType = tag.technique.equals("launch") || tag.technique.equals("block")
                        || tag.technique.equals("backstab") || tag.technique.equals("bowcreeper");
                boolean onLine = false;
                // Our own creeper only becomes a threat at 12 ticks or less of fuse, and when it
                // is the one we are launching with, at 7 ticks or less, so an active launch is not
                // cancelled early.
                if (ownLaunchGuard && launchType && e instanceof class_1548 dm
                        && fuseRemaining(dm) <= 12
                        && (e != mine || !doing.startsWith("launch") || fuseRemaining(dm) <= 7)) {
                    // The creeper is projected to its blast tick; within 4.5 blocks of our feet it
                    // is treated like an enemy one.
                    onLine = predictPos(e, Math.max(0, fuseRemaining(dm))).method_1022(p.method_73189()) < 4.5;
                }
                if (!onLine) continue;
            }
            int fuse = e instanceof class_1548 cm ? fuseRemaining(cm) : ((class_1541) e).method_6969();
            // Anything more than 40 ticks from going off is ignored, so a fresh TNT or a creeper
            // just starting its fuse does not trigger a defense.
            if (fuse > 40) continue;
            class_243 at = predictPos(e, Math.max(0, fuse));
            // a creeper that can still move is assumed to walk toward us while its fuse runs
            if (e instanceof class_1548 cs && !cs.method_5987()) {
                class_243 av = p.method_73189().method_1020(at);
                double ad = Math.hypot(av.field_1352, av.field_1350);
                if (ad > 0.6) {
                    // The walk is capped at 0.25 blocks per fuse tick and stops 0.6 blocks short
                    // of us; e.g. 5 blocks away with 8 ticks left moves it 2 blocks closer.
                    double mv = Math.min(ad - 0.6, 0.25 * fuse);
                    at = at.method_1031(av.field_1352 / ad * mv, 0.0, av.field_1350 / ad * mv);
                }
            }
            double d = at.method_1022(p.method_73189());
            // TNT reads the open table at 0.75 of the distance and scales it by 1.33, making it
            // reach further and hit harder than a creeper. Example: TNT 4 blocks away looks up the
            // value at 3, which is 7, and gives about 9.3.
            double h = e instanceof class_1541 ? 1.33 * interpolateHurt(OPEN_HURT, d * 0.75) : interpolateHurt(OPEN_HURT, d);
            // Beyond 8 blocks for TNT or 6 for a creeper the hurt is forced to zero, whatever the
            // table gives.
            if (d > (e instanceof class_1541 ? 8 : 6)) h = 0;
            // Ties keep the earlier entity, so the first-found threat wins when hurts are equal.
            if (worst == null || h > worst.hurt()) worst = new Threat(e, at, fuse, h);
        }
        return worst;
    }

    /**
     * Returns true while the bot is busy defending this tick, which tells the caller to skip
     * normal play. An active defense is continued or ended first; only when none is active is a
     * new threat picked.
     */
    private boolean tryDefend() {
        if (defendOn && !style.equals("hit")) {
            if (defendAt != null) {
                // The threat still counts for 10 ticks past its expected blast, since the
                // predicted fuse may run late.
                boolean threats = defendEntity != null && defendEntity.method_5805()
                        && tick <= defendUntil + 10;
                if (shieldTillGone && defendEntity != null && defendEntity.method_5805()
                        && tick <= defendUntil + 80
                        && defendEntity.method_73189().method_1022(p.method_73189()) <= 8.0) {
                    threats = true;
                }
                // after a shield, take the next incoming threat straight away
                if (shieldChain && tick > defendUntil + 1 && !threats && defendHow.equals("shield")) {
                    Threat next = findThreat();
                    if (next != null && next.hurt() >= 2.0 && next.ticks() <= 40) {
                        defendAt = next.at();
                        defendEntity = next.e();
                        defendUntil = tick + next.ticks();
                        Tracker.LOG.info("[cbot] {} defend shield: next threat, {} ticks",
                                hands.name, next.ticks());
                        tickDefend();
                        return true;
                    }
                }
                // A chained shield is held 4 ticks past the blast instead of 1, leaving room to
                // chain before it is dropped.
                if (tick > defendUntil + (shieldChain && defendHow.equals("shield") ? 4 : 1)
                        && !threats) {
                    if (!defendHow.equals("wall")) hands.stopAll(); // wall must keep block in hand
                    Tracker.LOG.info("[cbot] {} defend {} done", hands.name, defendHow);
                    defendAt = null;
                    aimLocked = moveLocked = false;
                    return false;
                }
                // switch to bouncing the creeper off a wave when one fits
                if (level >= 3 && waveBounce && opp != null && !defendHow.equals("wave")
                        && !defendPlaced && defendEntity instanceof class_1548 c && c.method_5805()
                        && Hands.has(p, class_1802.field_8626)) {
                    int lag = pingMs > 0 ? upTicks + downTicks : pingTicks;
                    int[] spot = findSpot(c, fuseRemaining(c), lag);
                    if (spot != null) {
                        waveCell = new class_2338(spot[0], spot[1], spot[2]);
                        waveUseAt = tick + spot[3];
                        // The deadline is reset to the creeper's live fuse, which may differ from
                        // the figure predicted when the defense began.
                        defendUntil = tick + fuseRemaining(c);
                        hands.stopAll();
                        defendHow = "wave";
                        Tracker.LOG.info("[cbot] {} defend: switching to a wave bounce, {} ticks left",
                                hands.name, fuseRemaining(c));
                    }
                }
                tickDefend();
                return true;
            }
            // Recipe and cannon actions are not interrupted by a new defense.
            if (doing.startsWith("recipe") || doing.startsWith("cannon")) return false;
            Threat threat = findThreat();
            if (threat == null || threat.hurt() < 2.0) return false;
            lastThreatTick = tick;
            if (threat.e() instanceof class_1548 bc && opp != null && !manual
                    && fuseRemaining(bc) >= 3 && canStrike(bc)) {
                return false;
            }
            // mid-way through a golden apple: finish it when there is time or the hit is survivable
            if (eatFinish && !manual && p.method_6115() && p.method_6030().method_31574(class_1802.field_8463)) {
                // A golden apple takes 32 ticks to eat. It is finished if the remaining ticks plus
                // 7 plus lag fit inside the fuse, or if at most eatFinishLeft ticks remain and the
                // blast leaves more than 2 hp.
                int left = 32 - p.method_6048();
                double health = p.method_6032() + p.method_6067();
                if (left + 7 + (pingMs > 0 ? upTicks + downTicks : pingTicks) <= threat.ticks()
                        || left <= eatFinishLeft && threat.hurt() < health - 2.0) {
                    return false;
                }
            }
            // Both sets are cleared together once 500 threats are held, which bounds memory;
            // threats after that get a fresh miss roll.
            if (rolled.size() > 500) {
                rolled.clear();
                missed.clear();
            }
            // each threat is rolled for a miss once; a missed one stays missed
            if (!rolled.add(threat.e().method_5667())) {
                if (missed.contains(threat.e().method_5667())) return false;
            } else if (!perfect && random.method_43057() < (level >= 3 ? defendMiss : 2.3 * defendMiss)) {
                missed.add(threat.e().method_5667());
                Tracker.LOG.info("[cbot] {} defend: did not catch the {} ({} hp)",
                        hands.name, threat.e() instanceof class_1541 ? "TNT" : "creeper",
                        Tracker.fmt(threat.hurt()));
                return false;
            }
            int react = perfect ? 0 : level >= 3 ? random.method_43048(3) : 2 + random.method_43048(5);
            if (!perfect && reactExtra > 0.0) {
                // The extra reaction delay is log-normal, centred on reactExtra, and rounded to
                // whole ticks.
                react += (int) Math.round(reactExtra * Math.exp(reactSigma * random.method_43059()));
            }
            class_243 pos = p.method_73189();
            // A wall is only considered when the blast is less than 1.2 blocks above our feet,
            // because it is one block tall at our level.
            boolean level0 = threat.at().field_1351 - pos.field_1351 < 1.2;
            List<String> options = new ArrayList<>();
            int lag = pingMs > 0 ? upTicks + downTicks : pingTicks;
            // The shield needs 6 ticks plus lag and reaction to come up; a wall needs only 2, and
            // a step is always offered as the fallback.
            if (threat.ticks() >= 6 + lag + react && shieldReady()) options.add("shield");
            class_2338 wall = null;
            if (!(Tracker.horizontal(threat.e().method_18798()) > 0.3)
                    && threat.ticks() >= 2 + lag + react && level0 && Hands.has(p, class_1802.field_20412)) {
                class_243 toward = threat.at().method_1020(pos);
                double len = Math.max(1e-06, Math.hypot(toward.field_1352, toward.field_1350));
                // A diagonal component counts once its share of the direction passes 0.38, so the
                // wall cell can be diagonal.
                int dx = Math.abs(toward.field_1352) / len > 0.38 ? (int) Math.signum(toward.field_1352) : 0;
                int dz = Math.abs(toward.field_1350) / len > 0.38 ? (int) Math.signum(toward.field_1350) : 0;
                class_2338 base = findGroundNear(p.method_51469(),
                        class_243.method_24955(p.method_24515().method_10069(dx, 0, dz)));
                // The wall cell must be empty, clear of both us and the threat, and more than 0.8
                // blocks sideways from the blast point.
                if ((dx != 0 || dz != 0) && base != null
                        && p.method_51469().method_8320(base.method_10084()).method_26215()
                        && !new class_238(base.method_10084()).method_994(p.method_5829())
                        && !new class_238(base.method_10084()).method_994(threat.e().method_5829())
                        && Tracker.horizontal(class_243.method_24955(base.method_10084())
                        .method_1020(threat.at())) > 0.8) {
                    wall = base;
                    options.add("wall");
                }
            }
            options.add("step");
            if (level >= 3 && waveBounce && opp != null && threat.e() instanceof class_1548 wc
                    && Hands.has(p, class_1802.field_8626)) {
                int[] spot = findSpot(wc, threat.ticks(), lag + react);
                if (spot != null) {
                    // A wave is put first in the list, so the default pick takes it unless the
                    // random mix chooses index 1.
                    options.add(0, "wave");
                    waveCell = new class_2338(spot[0], spot[1], spot[2]);
                    waveUseAt = tick + spot[3];
                }
            }
            if (waveTnt && level >= 3 && waveBounce && opp != null && threat.e() instanceof class_1541 tnt
                    && tnt.method_5805() && Hands.has(p, class_1802.field_8626)) {
                int[] spot = findSpot(tnt, threat.ticks(), lag + react);
                if (spot != null) {
                    options.add(0, "wave");
                    waveCell = new class_2338(spot[0], spot[1], spot[2]);
                    waveUseAt = tick + spot[3];
                    Tracker.LOG.info("[cbot] {} wave bounce on their TNT: {} ticks left, our TNT beside it at {}",
                            hands.name, threat.ticks(), waveCell.method_10084().method_23854());
                }
            }
            // standing inside the blast crater: pearl out, wall up or run round it
            boolean inCrater = craterAware && Tracker.horizontal(threat.at().method_1020(pos))
                    < (threat.e() instanceof class_1541 ? 3.5 : 2.5);
            boolean keepPearls = inCrater && Hands.count(p, class_1802.field_8634) <= craterPearlKeep
                    && options.contains("wall");
            double walkOut = (threat.e() instanceof class_1541 ? 3.5 : 2.5) + 0.8
                    - Tracker.horizontal(threat.at().method_1020(pos));
            // The walk-out is compared to the reachable distance at 0.26 blocks per tick, reduced
            // by a 0.87 margin, over the ticks left after lag and reaction.
            boolean walk = inCrater && craterWalk && walkOut <= (threat.ticks() - lag - react) * 0.26 * 0.87;
            if (inCrater && !keepPearls && !walk && level >= 3 && opp != null && !manual && pearlOn
                    && pearlCooldown <= 0 && p.method_24828() && Hands.has(p, class_1802.field_8634)
                    && threat.ticks() >= pearlDodgeLead + lag + react && (!pearlHpSafe
                    || Danger.pearlHpOk(p.method_6032() + p.method_6067(),
                    assessDanger(Tracker.horizontal(opp.method_73189().method_1020(pos)))))) {
                if (!plan.isEmpty()) cancelPlan();
                if (closePearl(threat.at(), 3)) {
                    closeCooldown = closeEvery;
                    Tracker.LOG.info("[cbot] {} crater dodge: pearl out of the {} crater, {} ticks",
                            hands.name, threat.e() instanceof class_1541 ? "TNT" : "creeper", threat.ticks());
                    return true;
                }
            }
            if (pearlDodge && level >= 3 && style.equals("all") && opp != null && !manual && pearlOn
                    && pearlCooldown <= 0 && p.method_24828() && Hands.has(p, class_1802.field_8634)
                    && threat.hurt() >= pearlDodgeHurt && threat.ticks() >= pearlDodgeLead + lag + react
                    && (!pearlHpSafe || Danger.pearlHpOk(p.method_6032() + p.method_6067(),
                    assessDanger(Tracker.horizontal(opp.method_73189().method_1020(pos)))))
                    && random.method_43058() < pearlDodgeChance) {
                if (!plan.isEmpty()) cancelPlan();
                if (closePearlWithin(threat.at(), 3,
                        pearlDodgeFit ? Math.min(closeMaxFlight, threat.ticks() - lag - react - 3) : closeMaxFlight)) {
                    closeCooldown = closeEvery;
                    Tracker.LOG.info("[cbot] {} pearl dodge: {} {} going off in {} ticks ({} hp if open)",
                            hands.name, threat.e() instanceof class_1541 ? "TNT" : "creeper",
                            Tracker.fmt(threat.at().method_1022(pos)), threat.ticks(),
                            Tracker.fmt(threat.hurt()));
                    return true;
                }
            }
            if (closeProc && level >= 3 && style.equals("all") && opp != null && threat.ticks() >= 14 + lag + react
                    && Tracker.horizontal(opp.method_73189().method_1020(pos)) <= closeDist
                    && pearlCooldown <= 0 && p.method_6032() >= 9.0F && Hands.has(p, class_1802.field_8634)
                    && random.method_43058() < closeDodgeChance * riskMultiplier()) {
                if (!plan.isEmpty()) cancelPlan();
                if (closePearl(threat.at(), 3)) {
                    closeCooldown = closeEvery;
                    return true;
                }
            }
            String s = shieldChain && options.get(0).equals("shield") ? "shield"
                    : options.get(options.size() > 1 && random.method_43057()
                    < (options.contains("wall") ? Math.min(0.9, defendBlockMix + wallMixBonus()) : 0.2) ? 1 : 0);
            if (defendTable && !s.equals("wave") && !options.get(0).equals("wave")) {
                s = pickFromTable(options, threat.ticks(), threat.hurt(), s);
            }
            if (defendWallFirst && options.contains("wall") && !s.equals("wave") && threat.ticks() >= 11
                    && threat.hurt() >= 8.0) {
                s = "wall";
            }
            // Inside a crater a wall overrides every earlier choice except the walk below.
            if (inCrater && options.contains("wall")) s = "wall";
            stepTurn = 0;
            if (walk) {
                s = "step";
                stepTurn = random.method_43056() ? 30 : -30;
                Tracker.LOG.info("[cbot] {} crater walk: run round the {} crater, {} out in {} ticks",
                        hands.name, threat.e() instanceof class_1541 ? "TNT" : "creeper",
                        Tracker.fmt(walkOut), threat.ticks() - lag - react);
            }
            if (explore > 0.0 && options.size() > 1 && random.method_43058() < explore) {
                s = options.get(random.method_43048(options.size()));
                if (decisionLog) {
                    Tracker.LOG.info("[cbot] dec {} {} explore defend pick {} of {} fuse {} hurt {}",
                            hands.name, tick, s, options, threat.ticks(), Tracker.fmt(threat.hurt()));
                }
            }
            if (!plan.isEmpty()) cancelPlan();
            defendAt = threat.at();
            defendEntity = threat.e();
            defendUntil = tick + threat.ticks();
            defendHow = s;
            defendWall = wall;
            defendPlaced = false;
            // Actions start after the server-to-client lag plus the reaction delay, copying how a
            // player would react late.
            defendStart = tick + (pingMs > 0 ? downTicks : pingTicks) + react;
            aimLocked = true;
            moveLocked = true;
            doing = "defend " + s;
            Tracker.stat(id, "defend " + s).used++;
            Tracker.LOG.info("[cbot] {} defend {} against {} going off in {} ticks {} away, {} hp if open",
                    hands.name, s, threat.e() instanceof class_1541 ? "TNT" : "creeper",
                    threat.ticks(), Tracker.fmt(threat.at().method_1022(pos)),
                    Tracker.fmt(threat.hurt()));
            tickDefend();
            return true;
        }
        if (defendAt != null) {
            hands.stopAll();
            defendAt = null;
            aimLocked = moveLocked = false;
        }
        return false;
    }

    // fixed preference order by fuse band (a/b/c) and expected damage (x/y/z)
    private static String pickFromTable(List<String> avail, int fuses, double incoming, String fallback) {
        String band = fuses <= 10 ? "a" : fuses <= 20 ? "b" : "c";
        String mag = incoming < 4 ? "x" : incoming < 8 ? "y" : "z";
        String[] order = switch (band + mag) {
            case "az" -> new String[]{"shield", "step", "wall"};
            case "bz" -> new String[]{"wall", "step", "shield"};
            case "cz" -> new String[]{"wall", "shield", "step"};
            case "cx" -> new String[]{"wall", "step", "shield"};
            default -> new String[]{"step", "wall", "shield"};
        };
        for (String o : order) if (avail.contains(o)) return o;
        return fallback;
    }

    private int totemAgain;

    // Reacts to an incoming blast: wave TNT first, then shield, a blocking wall or stepping away.
    private void tickDefend() {
        if (tick < defendStart) return;
        if (defendHow.equals("wave")) {
            hands.move("");
            hands.hold(p, class_1802.field_8626);
            hands.lookAt(centerOf(waveCell));
            if (!defendPlaced && tick >= waveUseAt) {
                hands.use();
                defendPlaced = true;
                Tracker.LOG.info("[cbot] {} defend: wave bounce TNT at {}", hands.name, waveCell.method_10084().method_23854());
            }
            if (defendPlaced) {
                // Ticks left before the blast decide the follow-up; rt is the round trip in ticks,
                // from measured up/down ticks when a ping in ms is set, else the fixed pingTicks.
                int left = defendUntil - tick;
                int rt = pingMs > 0 ? upTicks + downTicks : pingTicks;
                class_2338 wall = null;
                if (defendEntity != null) {
                    class_243 d = defendEntity.method_73189().method_1020(p.method_73189());
                    double flat = Math.max(1e-6, Math.hypot(d.field_1352, d.field_1350));
                    // An axis counts only when it carries over 0.38 of the flat distance, so a
                    // mostly diagonal threat gives a diagonal wall cell and a near-straight one
                    // gives a single axis.
                    int wx = Math.abs(d.field_1352) / flat > 0.38 ? (int) Math.signum(d.field_1352) : 0;
                    int wz = Math.abs(d.field_1350) / flat > 0.38 ? (int) Math.signum(d.field_1350) : 0;
                    class_2338 spot = findGroundNear(p.method_51469(), class_243.method_24955(p.method_24515().method_10069(wx, 0, wz)));
                    // The wall block goes above the ground spot, so that cell must be empty,
                    // overlap neither this player nor the threat, and must not be the wave TNT
                    // cell.
                    if ((wx != 0 || wz != 0) && spot != null && p.method_51469().method_8320(spot.method_10084()).method_26215()
                            && !new class_238(spot.method_10084()).method_994(p.method_5829())
                            && !new class_238(spot.method_10084()).method_994(defendEntity.method_5829())
                            && !spot.equals(waveCell)) wall = spot;
                }
                // Shield needs the most lead (6 ticks plus round trip), a wall 2 plus round trip;
                // with less time, or no wall spot or item, only stepping away remains.
                if (left >= 6 + rt && shieldReady()) {
                    defendHow = "shield";
                } else if (left >= 2 + rt && wall != null && Hands.has(p, class_1802.field_20412)) {
                    defendHow = "wall";
                    defendWall = wall;
                    // Reset so the wall branch places its own block instead of inheriting the TNT
                    // placement.
                    defendPlaced = false;
                } else {
                    defendHow = "step";
                }
            }
            return;
        }
        switch (defendHow) {
            case "shield" -> {
                if (!shieldReady()) {
                    hands.stopAll();
                    defendHow = "step";
                    Tracker.LOG.info("[cbot] {} defend: shield down/broken, stepping out", hands.name);
                    return;
                }
                hands.move("");
                hands.hold(p, class_1802.field_8255);
                class_243 at = defendEntity != null && defendEntity.method_5805()
                        ? defendEntity.method_73189().method_1031(0, 0.5, 0) : defendAt.method_1031(0, 0.5, 0);
                hands.lookAt(at);
                hands.useHold();
            }
            case "wall" -> {
                hands.move("");
                if (!defendPlaced) {
                    hands.hold(p, class_1802.field_20412);
                    hands.lookAt(centerOf(defendWall));
                    // Use fires only when the crosshair ray within 4.5 blocks really lands on the
                    // chosen block, so a turning view never places elsewhere.
                    if (p.method_5745(4.5, 1.0F, false) instanceof class_3965 hit
                            && hit.method_17777().equals(defendWall)) {
                        hands.use();
                        defendPlaced = true;
                    }
                }
            }
            default -> {
                class_243 d = p.method_73189().method_1020(defendAt);
                class_243 run = new class_243(d.field_1352, 0, d.field_1350);
                // Standing exactly on the blast point gives no direction; fall back to +X rather
                // than normalising a zero vector.
                if (run.method_1027() < 1e-6) run = new class_243(1, 0, 0);
                else run = run.method_1029();
                // An optional yaw offset sends the escape sideways instead of straight away from
                // the blast.
                if (stepTurn != 0) run = rotateYaw(run, (float) Math.toRadians(stepTurn));
                hands.lookAt(p.method_33571().method_1019(run.method_1021(4)));
                hands.sprint(true);
                moveDirection("forward");
            }
        }
    }

    void regear() {
        Tracker.LOG.info("[cbot] {} regears", hands.name);
        hands.raw("execute as " + hands.name + " run function cpvp:kits/new");
    }

    /**
     * The nearest primed TNT by squared distance; null when none is inside the cube of half-size
     * range.
     */
    private class_1541 findNearestTnt(class_243 from, double range) {
        List<class_1541> found = p.method_51469().method_8390(
                class_1541.class,
                new class_238(from.method_1031(-range, -range, -range),
                        from.method_1031(range, range, range)),
                e -> true);
        class_1541 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1541 c : found) {
            double d = c.method_73189().method_1025(from);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private void equipTotem() {
        // Never swaps while a plan runs, and waits 10 ticks after a swap so the hand change can
        // settle before retrying.
        if (!plan.isEmpty() || tick < totemAgain) return;
        if (p.method_6079().method_31574(class_1802.field_8288)) return;
        if (Hands.has(p, class_1802.field_8288)) {
            if (hands.hold(p, class_1802.field_8288)) {
                // move the held totem into the offhand
                hands.swapHands();
                totemAgain = tick + 10;
            }
        }
    }

    private void runPlan() {
        // Steps run in order; a step returning false stays queued and is retried next call.
        while (!plan.isEmpty()) {
            if (!plan.peek().run()) return;
            plan.poll();
        }
        doing = "idle";
        aimLocked = false;
        moveLocked = false;
    }

    private void cancelPlan() {
        plan.clear();
        // Dropping a plan mid-way puts stashed items back so a half-done step leaves no gear out
        // of place.
        restoreStash();
        aimLocked = false;
        moveLocked = false;
        doing = "idle";
    }

    /**
     * Ticks between actions: perfect mode 1, level 2 gives 7, level 1 gives 14, any other level 3.
     */
    private int actionDelay() {
        if (perfect) return 1;
        return switch (level) {
            case 2 -> 7;
            case 1 -> 14;
            default -> 3;
        };
    }

/** The bot's decisions: reads the world directly and drives the body through Hands. */
    // ---- cross-tick memory ----
    private int wallCooldown;
    private boolean recovering;
    /** until this tick the bot keeps pressing the opponent after a close pearl to their front or diagonal. */
    private int aggroUntil;
    private int gapsEaten;
    private int kiteLaunches;
    private final double[] distHist = new double[20]; // recent opponent distances (ring buffer)
    private int distSamples;

    static double pearlNear = 16.0, pearlFar = 26.0;
    /** distance of the pearl thrown across a hole. */
    static double pearlShort = 7.0;

    // ---- pit escape memory and knobs ----
    private double pitDepth;    // blocks below the surrounding ground (0 = not in a pit)
    private double pitTop;      // height of that surrounding ground
    static boolean shallowEscape = true;   // walk out of a shallow hole instead of pearling
    static boolean pitPillar = true;
    static boolean pitPearlFirst = true;
    static boolean pitLowEat = true;
    static double pitLowHp = 2.0;
    static double pitLowFar = 50.0;
    static boolean pitCharge = true;
    static double pitChargeHp = 14.0, pitChargeMax = 40.0;
    static double pitPearlDist = 22.0;
    private double shallowDepth;           // depth of a shallow hole (0.6-1.5), else 0
    private int shallowCooldown;           // ticks before another shallow climb
    private int shallowLog = -99;          // rate-limit the climb log to one per ~100 ticks
    static double pitOutMinUp = 20.0, pitOutMaxUp = 40.0, pitHighMaxUp = 60.0;
    private int climbUntil;                // a climb out is in progress until this tick
    private int pitSearchFailTick = -99;   // tick of the last failed pearl-out search
    private int pitLowEatTick = -999;      // last low-health apple in a pit (300-tick cooldown)
    private class_243 pitSearchFailAt = class_243.field_1353;
    private class_243 terraceDir;          // when set, walkOutOfPit walks toward it
    private double danger;

    /** A plan entry: runs (returns true) or waits (returns false) against live state once per tick. */
    private interface Step { boolean run(); }

    // --- styles and engage ranges ---

    /** The far engage range for the current style. */
    private double fightRange() {
        switch (style) {
            case "bow":  return 28.0;
            case "all":  return wantsAggro() ? pearlFar : farBand() + 12.0;
            case "hit":  return pearlFar;
            default:     return style.startsWith("tnt") ? 44.0 : pearlFar;
        }
    }

    /** The near engage range for the current style. */
    private double nearRange() {
        if (style.equals("all")) return wantsAggro() ? pearlNear : farBand() + 6.0;
        return style.equals("hit") ? pearlNear : fightRange();
    }

    /** The short range for the current style. */
    private double shortRange() {
        if (style.equals("all")) return wantsAggro() ? pearlShort : nearBand() + 2.0;
        return style.equals("tnt:wc") ? 18.0
                : style.startsWith("tnt") ? 14.0
                : style.equals("bow") ? 12.0 : pearlShort;
    }

    /** True when the opponent is now more than 3 blocks farther than the oldest recorded sample. */
    private boolean opponentRetreating(double d) {
        if (distSamples < distHist.length) return false;
        // distHist is a ring buffer indexed by distSamples modulo 20, so this slot is the oldest
        // of the last 20 samples, about to be overwritten; with fewer than 20 samples there is no
        // full window and the answer is false.
        return d - distHist[distSamples % distHist.length] > 3.0;
    }

    // ========================================================= pit escape ===

    /** Estimates how far below the surrounding ground the bot stands from a ring of landing
     *  probes. Sets pitTop and shallowDepth; returns 0 when not in a pit. */
    private double measurePitDepth() {
        class_3218 world = p.method_51469();
        List<Integer> heights = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(i * 22.5);
            class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
            for (double r : new double[]{6.0, 10.0, 16.0}) {
                Integer h = findLandingY(world, p.method_73189().method_1019(d.method_1021(r)),
                        p.method_23318() + 6.0);
                if (h != null) heights.add(h);
            }
        }
        // Fewer than 12 of the 48 probes found ground, so the reading is treated as unreliable and
        // the bot counts as level with its surroundings.
        if (heights.size() < 12) { pitTop = p.method_23318(); shallowDepth = 0.0; return 0.0; } // too few readings
        Collections.sort(heights);
        // The median of the sorted landing heights is taken as the rim so a few deep or tall
        // probes do not skew it; with 48 probes, index 24 is used.
        double top = heights.get(heights.size() / 2); // median landing height around = the rim
        pitTop = top;
        double depth = top - p.method_23318();
        // Depths from 0.6 up to but not including 1.5 are shallow holes to walk out of; 1.5 and
        // above are pits, so each depth falls into exactly one class.
        shallowDepth = (depth >= 0.6 && depth < 1.5) ? depth : 0.0;
        return depth >= 1.5 ? depth : 0.0;
    }

    /** A shallow hole (0.6-1.5 below the rim) is walked out of. The direction depends on the
     *  fight: toward the opponent when pursuing, the nearest rim in distress, else away. */
    private boolean tryShallowClimb(double dist) {
        if (!shallowEscape || shallowDepth < 0.6 || shallowCooldown > 0
                || !p.method_24828() || !plan.isEmpty() || opp == null) return false;
        class_3218 world = p.method_51469();
        double myHp = p.method_6032() + p.method_6067();
        double oppHp = opp.method_6032() + opp.method_6067();
        boolean distress = myHp <= 7.0 || danger >= 0.8;
        boolean pursue = !distress && myHp >= 8.0 && dist <= 18.0
                && Hands.has(p, class_1802.field_8503) && oppHp <= myHp + 6.0;
        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        class_243 pos = p.method_73189();
        class_2338 best = null; double bestScore = -1E09;
        String why = pursue ? "toward them" : distress ? "nearest rim" : "toward flat ground";
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(i * 22.5);
            class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
            double baseY = p.method_23318();
            for (int s = 1; s <= 5; s++) {
                class_243 ground = pos.method_1019(d.method_1021(s));
                Integer gy = findLandingY(world, ground, p.method_23318() + 2.0);
                // each step along the line must be within one block of the last
                if (gy == null || gy - baseY > 1.1 || baseY - gy > 1.1) break;
                baseY = gy;
                if (gy < pitTop - 0.6) continue; // still below the rim: keep following the line
                double facing = d.field_1352 * toOpp.field_1352 + d.field_1350 * toOpp.field_1350;
                // Nearer rims score higher, and the facing term tilts the choice: toward the
                // opponent when pursuing, weakly toward them in distress, and away otherwise. For
                // example, a rim two steps out straight at the opponent scores -2 + 2.5 = 0.5 when
                // pursuing.
                double score = -s * 1.0
                        + (pursue ? 2.5 * facing : distress ? 0.5 * facing : -1.5 * facing);
                if (score > bestScore) {
                    bestScore = score;
                    // The landing Y is a whole block top, so subtracting 0.5 puts the block
                    // position inside the standing block; the walk target is the centre of the
                    // block above it.
                    best = class_2338.method_49637(ground.field_1352, gy - 0.5, ground.field_1350);
                }
                break;
            }
        }
        if (best == null) return false;
        // Setting the cooldown before queuing keeps a second climb from starting while this one
        // runs, even if the plan empties early.
        shallowCooldown = 20;
        if (tick - shallowLog > 100) {
            shallowLog = tick;
            Tracker.LOG.info("[cbot] {} shallow hole {}: climbing out {} to {}",
                    hands.name, Tracker.fmt(shallowDepth), why, best.method_23854());
        }
        class_243 landing = class_243.method_24955(best.method_10084());
        doing = "climb";
        moveLocked = true;
        plan.add(waitUntil(() -> {
            hands.lookAt(new class_243(landing.field_1352, p.method_23320(), landing.field_1350));
            hands.sprint(false); hands.move("forward"); jumpIfBlocked("forward");
            // The climb ends when the bot is within 0.9 blocks horizontally of the target and no
            // more than 0.6 below its height; otherwise waitUntil gives up after 24 ticks.
            return Tracker.horizontal(landing.method_1020(p.method_73189())) < 0.9
                    && p.method_23318() >= landing.field_1351 - 0.6;
        }, 24));
        // Always releases movement, so a timed-out climb does not leave moveLocked set.
        plan.add(() -> { hands.move(""); moveLocked = false; return true; });
        return true;
    }

    /** Pit reflexes: jump the last step of a climb, eat at low health, charge out toward the
     *  opponent, walk or tower out, pearl out, or shield as a last resort. */
    private boolean handlePit(double dist) {
        class_3218 world = p.method_51469();
        // When a pit was measured, the floor reference is the higher of the rim and the current
        // height plus the measured depth, so depth stays at least pitDepth even after the bot has
        // climbed a little; with no pit, depth is 0.
        double floorY = pitDepth > 0.0 ? Math.max(pitTop, p.method_23318() + pitDepth) : p.method_23318();
        double depth = floorY - p.method_23318();
        boolean climbing = climbUntil > tick;
        // This is the last step of a climb: the bot is within a block or so of the rim and on the
        // ground, so a forward jump finishes it. Within 2 blocks of the opponent this is skipped
        // so the fight goes on.
        if (climbing && depth > 0.5 && depth <= 1.3 && p.method_24828() && dist >= 2.0) {
            doing = "pit jump";
            hands.move("forward");
            hands.jump();
            return true;
        }
        double hp = p.method_6032() + p.method_6067();
        boolean hasTotem = p.method_6079().method_31574(class_1802.field_8288)
                || Hands.count(p, class_1802.field_8288) > 0;
        boolean pearlReady = pearlOn && pearlCooldown <= 0
                && Hands.has(p, class_1802.field_8634) && p.method_24828() && opp.method_24828();
        // low health in a pit: with a totem and the opponent near, pearl out; otherwise eat first
        boolean forcePearl = false;
        if (pitLowEat && hp <= pitLowHp && depth >= 1.5 && !climbing) {
            // The negated comparison means a totem alone forces a pearl unless the opponent is at
            // least pitLowFar away; far off, eating first is preferred, at most once every 300
            // ticks.
            if (!(dist >= pitLowFar) && hasTotem) {
                forcePearl = true;
            } else if (Hands.has(p, class_1802.field_8463) && p.method_24828() && plan.isEmpty()
                    && tick - pitLowEatTick > 300) {
                pitLowEatTick = tick;
                Tracker.LOG.info("[cbot] {} pit at {} hp, they are {} away{}: one apple, then out",
                        hands.name, Tracker.fmt(hp), Tracker.fmt(dist),
                        hasTotem ? "" : " (no totem)");
                queueEat();
                return true;
            }
        }
        // healthy and within range: pearl out next to the opponent
        if (pitCharge && !forcePearl && hp >= pitChargeHp
                && dist >= 8.0 && dist <= pitChargeMax && depth >= 1.5 && !climbing && pearlReady
                && tryPitCharge(world, floorY)) return true;
        boolean terrace = depth >= 1.5 && findTerrace(world, floorY);
        // random pick between pearling and walking, at the configured rate
        if (explore > 0.0 && !forcePearl && pearlReady && depth >= 1.5 && !climbing
                && (!pearlHpSafe || Danger.pearlHpOk(hp, assessDanger(dist)))
                && random.method_43058() < explore) {
            boolean pickPearl = random.method_43056();
            if (decisionLog) {
                Tracker.LOG.info("[cbot] dec {} {} explore pit pick {} below {} d {}",
                        hands.name, tick, pickPearl ? "pearl" : "walk",
                        Tracker.fmt(depth), Tracker.fmt(dist));
            }
            if (!pickPearl && (walkOutOfPit(world, floorY) || tryTowerUp(world, depth))) return true;
            forcePearl = pickPearl;
        }
        // && binds tighter than ||, so a forced pearl only needs a ready pearl and a deep pit,
        // while pitPearlFirst also needs the fall damage check and the opponent near or
        // threatening.
        boolean pearlFirst = forcePearl && pearlReady && depth >= 1.5
                || pitPearlFirst && pearlReady && depth >= 1.5
                && (!pearlHpSafe || Danger.pearlHpOk(p.method_6032() + p.method_6067(), assessDanger(dist)))
                && (dist <= pitPearlDist || oppPearlLandsNear() || nearestThreat(12.0) != null);
        if (!pearlFirst && !climbing && depth >= 1.5 && (depth <= 2.2 || terrace)
                && p.method_24828() && Hands.has(p, class_1802.field_20412)
                && walkOutOfPit(world, floorY)) return true;
        if (pearlOn && pearlCooldown <= 0 && Hands.has(p, class_1802.field_8634) && p.method_24828()
                && opp.method_24828() && !(dist < 2.0)
                && !(depth < (climbing ? 0.9 : pearlFirst ? 1.5 : 2.0))) {
            // a search from this spot just failed: don't repeat it
            if (tick - pitSearchFailTick < 20 && p.method_73189().method_1025(pitSearchFailAt) < 1.0)
                return tryTowerUp(world, depth);
            class_243 awayFromOpp = horizontalDirectionTo(opp.method_73189(), p.method_73189());
            class_243 bestStand = null; double bestScore = Double.MAX_VALUE; double[] bestDs = null;
            for (int i = 0; i < 16; i++) {
                double a = Math.toRadians(i * 22.5);
                class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
                for (double r : new double[]{8.0, 12.0, 16.0, 20.0, 25.0, 30.0, 35.0, 40.0, 45.0, 50.0,
                        55.0, 60.0, 65.0, 70.0}) {
                    class_243 base = p.method_73189().method_1019(d.method_1021(r));
                    Integer by = findLandingY(world, base, floorY);
                    if (by == null || by < floorY - 0.5) continue;
                    class_243 stand = new class_243(base.field_1352, by, base.field_1350);
                    // Landings within 12 blocks of the opponent are skipped so the pearl does not
                    // drop the bot next to them.
                    if (Tracker.horizontal(stand.method_1020(opp.method_73189())) < 12.0) continue;
                    double[] ds = solvePearlPitch(stand, pitOutMaxUp, pitOutMinUp);
                    // ds[1] is used as the miss distance of the best throw and ds[2] as its flight
                    // time in ticks; a miss over 1.2 blocks rejects the landing.
                    if (ds[1] > 1.2) continue; // no throw lands there
                    // prefer landings away from the opponent and short flights
                    double sc = -1.0 * (d.field_1352 * awayFromOpp.field_1352
                            + d.field_1350 * awayFromOpp.field_1350) + 0.08 * ds[2];
                    if (sc < bestScore) { bestScore = sc; bestStand = stand; bestDs = ds; }
                }
            }
            if (bestStand == null) {
                // fallback: the first landing found with a higher throw, never back toward the opponent
                for (int i = 0; i < 16 && bestStand == null; i++) {
                    double a = Math.toRadians(i * 22.5);
                    class_243 d = new class_243(Math.cos(a), 0.0, Math.sin(a));
                    // Directions with a dot product below -0.3 point back toward the opponent and
                    // are never taken in the fallback.
                    if (d.field_1352 * awayFromOpp.field_1352 + d.field_1350 * awayFromOpp.field_1350 < -0.3) continue;
                    for (double r : new double[]{10.0, 15.0, 20.0, 25.0, 30.0, 35.0, 40.0, 50.0, 60.0}) {
                        class_243 base = p.method_73189().method_1019(d.method_1021(r));
                        Integer by = findLandingY(world, base, floorY);
                        if (by == null || by < floorY - 0.5) continue;
                        class_243 stand = new class_243(base.field_1352, by, base.field_1350);
                        double[] ds = solvePearlPitch(stand, pitHighMaxUp, pitOutMinUp);
                        if (ds[1] <= 1.2) { bestStand = stand; bestDs = ds; break; }
                    }
                }
            }
            if (bestStand != null) {
                // climbUntil covers the flight plus 60 ticks, so the climb-in-progress rules stay
                // active while the pearl lands and the bot settles.
                climbUntil = tick + (int) bestDs[2] + 60;
                throwPearl(bestStand, bestDs, climbing ? "pit out (from the high side)" : "pit out", null);
                queueGuardHold((int) bestDs[2]);
                // After a pearl out, the counters for launches and apples start again from zero
                // for the recovery.
                recovering = true; kiteLaunches = gapsEaten = 0;
                return true;
            }
            // no landing outside: look for a ledge in the pit walls, above the bot and below the rim
            class_2338 bestSide = null; double[] bestSideDs = null;
            class_2338 origin = p.method_24515();
            for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++)
                for (int dy = 1; dy <= 6; dy++) {
                    class_2338 block = origin.method_10069(dx, dy - 1, dz);
                    double top = block.method_10264() + 1;
                    // Only ledges at least 0.9 below the rim and 0.9 above the bot count, so the
                    // pearl gains real height without being a full exit.
                    if (top - floorY > -0.9) continue;
                    if (top <= p.method_23318() + 0.9) continue;
                    if (!isSolidTop(world, block) || !hasClearHeight(world, block.method_10084(), 2)) continue;
                    class_243 side = class_243.method_24955(block.method_10084());
                    if (Tracker.horizontal(side.method_1020(p.method_73189())) < 1.5) continue;
                    double[] ds = solvePearlPitch(side, pitHighMaxUp, pitOutMinUp);
                    if (ds[1] > 0.8) continue;
                    // The highest ledge wins; among ledges of equal height, the shorter flight
                    // wins.
                    if (bestSide == null || top > bestSide.method_10264() + 1
                            || top == bestSide.method_10264() + 1 && ds[2] < bestSideDs[2]) {
                        bestSide = block; bestSideDs = ds;
                    }
                }
            // During a climb a ledge is not pearled to, so it falls through to towering.
            if (bestSide != null && !climbing) {
                climbUntil = tick + 100;
                throwPearl(class_243.method_24955(bestSide.method_10084()), bestSideDs, "pit high side", null);
                queueGuardHold((int) bestSideDs[2]);
                return true;
            }
            if (wallCooldown <= 0) {
                wallCooldown = 20;
                Tracker.LOG.info("[cbot] {} pit: no pearl out ({} below)", hands.name, Tracker.fmt(depth));
            }
            // Recording the failed spot and tick lets the next tick skip this search; see the
            // check above.
            pitSearchFailTick = tick;
            pitSearchFailAt = p.method_73189();
            return tryTowerUp(world, depth);
        }
        if (!climbing && tryTowerUp(world, depth)) return true;
        if (!climbing && depth >= 2.0 && shieldReady()) { // last resort: block from the pit
            doing = "pit shield";
            hands.hold(p, class_1802.field_8255); hands.lookAt(opp.method_33571()); hands.useHold();
            return true;
        }
        // Within 0.9 of the rim the climb counts as done, so the normal fight logic takes over.
        if (climbing && depth < 0.9) climbUntil = 0; // reached the rim: the climb is over
        return false;
    }

    /** Pearls out of the pit to a spot beside the opponent, then launches at them. */
    private boolean tryPitCharge(class_3218 world, double floorY) {
        class_243 awayFromOpp = horizontalDirectionTo(opp.method_73189(), p.method_73189());
        for (double r : new double[]{8.0, 10.0, 7.0, 12.0}) {
            for (double angle : new double[]{35.0, -35.0, 55.0, -55.0, 0.0}) {
                class_243 spot = opp.method_73189()
                        .method_1019(rotateYaw(awayFromOpp, (float) Math.toRadians(angle)).method_1021(r));
                Integer by = findLandingY(world, spot, floorY);
                if (by == null || by < floorY - 0.5) continue;
                // Only spots within 1.6 blocks of the opponent's height are kept, so the launch
                // after landing starts on their level.
                if (Math.abs(by - opp.method_23318()) > 1.6) continue; // level with the opponent
                if (holeFraction(world, spot, 4.0, by) >= 0.4) continue;
                class_243 stand = new class_243(spot.field_1352, by, spot.field_1350);
                double[] ds = solvePearlPitch(stand, pitOutMaxUp, pitOutMinUp);
                // Flights over 45 ticks are rejected so the opponent has little time to move
                // before the bot lands.
                if (ds[1] > 1.2 || ds[2] > 45.0) continue;
                climbUntil = tick + (int) ds[2] + 60;
                throwPearl(stand, ds, "pit charge", () -> {
                    // After landing, the bot stays aggressive for 100 ticks and queues a launch if
                    // it still has the launch item.
                    aggroUntil = tick + 100;
                    if (opp != null && Hands.has(p, class_1802.field_8503)) {
                        tryLaunch(false, 0, 3, "launch");
                    }
                });
                queueGuardHold((int) ds[2]);
                recovering = false;
                return true;
            }
        }
        return false;
    }

    /** Pillars up out of a pit when blocks are at hand; holds still while a pillar is under way. */
    private boolean tryTowerUp(class_3218 world, double depth) {
        // Blocking with a shield keeps the bot from placing blocks, so it is stopped before
        // pillaring.
        if (p.method_6039() && pitPillar && depth >= 1.5) {
            hands.stopAll();
        }
        if (pitPillar && depth >= 1.5 && Hands.has(p, class_1802.field_20412)
                && (!p.method_24828() || !plan.isEmpty())) {
            return true;
        }
        if (pitPillar && depth >= 1.5 && p.method_24828() && Hands.has(p, class_1802.field_20412)
                && plan.isEmpty() && hasClearHeight(world, p.method_24515().method_10086(2), 1)) {
            Tracker.LOG.info("[cbot] {} pit: towering up ({} under the rim)", hands.name, Tracker.fmt(depth));
            queuePillar();
            climbUntil = tick + 40;
            return true;
        }
        return false;
    }

    /** Walks toward the nearest rim along an axis (or the terrace direction), placing a block
     *  to step on when a wall two high blocks the way. */
    private boolean walkOutOfPit(class_3218 world, double rimY) {
        if (p.method_6039()) {
            hands.stopAll();
        }
        class_243 bestDir = null;
        double bestDist = 99.0;
        for (int i = 0; i < 4; i++) {
            double a = Math.toRadians(i * 90);
            // Rounding gives exact axis directions, which the wall and block-placing logic below
            // expects.
            class_243 d = new class_243(Math.round(Math.cos(a)), 0.0, Math.round(Math.sin(a)));
            for (double step = 1.0; step <= 12.0; step += 0.5) {
                Integer by = findLandingY(world, p.method_73189().method_1019(d.method_1021(step)), rimY);
                // The negated check also rejects a NaN rim height. The first landing at rim level
                // along each axis counts; the nearest one overall wins.
                if (by == null || !(by >= rimY - 0.5)) continue;
                if (step < bestDist) { bestDist = step; bestDir = d; }
                break;
            }
        }
        // A terrace direction, when set, overrides the nearest rim.
        if (terraceDir != null) bestDir = terraceDir;
        if (bestDir == null) return false;
        class_243 heading = bestDir;
        doing = "walk out";
        aimLocked = true;
        moveLocked = true;
        Tracker.LOG.info("[cbot] {} pit: walking out, rim {} blocks off (depth {}, top {})",
                hands.name, Tracker.fmt(bestDist), Tracker.fmt(pitDepth), Tracker.fmt(rimY));
        // Passed between the plan steps as a one-element array, because a lambda cannot change a
        // local variable.
        boolean[] blocked = {false};
        plan.add(waitUntil(() -> {
            // Within half a block of the rim height the walk is done and the remaining steps fall
            // through.
            if (rimY - p.method_23318() < 0.5) return true;
            hands.lookAt(p.method_33571().method_1019(heading.method_1021(4.0)));
            double wall = wallHeightAt(world, p.method_73189().method_1019(heading.method_1021(0.6)));
            if (wall >= 2.0) {
                hands.move("");
                blocked[0] = true;
                return true;
            }
            hands.sprint(false);
            hands.move("forward");
            // A one-block wall is jumped; a two-block wall ends this step with blocked set so a
            // block is placed underfoot.
            if (p.method_24828() && wall == 1.0) hands.jump();
            return false;
        }, 100));
        // blocked by a high wall: jump and place a block underfoot
        plan.add(() -> {
            if (blocked[0] && Hands.has(p, class_1802.field_20412)) {
                hands.move("");
                hands.hold(p, class_1802.field_20412);
                // Looking straight down at pitch 90 makes the block go under the bot's feet during
                // the jump.
                hands.cmd("look " + Tracker.fmt(p.method_36454()) + " 90");
                hands.jump();
            }
            return true;
        });
        // Waits until the bot is in the air and near the top of the jump (vertical speed below
        // 0.1) before placing, so the block fits under it; gives up after 12 ticks.
        plan.add(waitUntil(() -> !blocked[0] || !p.method_24828() && p.method_18798().field_1351 < 0.1, 12));
        plan.add(() -> {
            if (blocked[0]) hands.use();
            return true;
        });
        plan.add(delayStep(3));
        plan.add(waitUntil(() -> {
            if (rimY - p.method_23318() < 0.5) return true;
            hands.lookAt(p.method_33571().method_1019(heading.method_1021(4.0)));
            hands.move("forward");
            if (p.method_24828()) hands.jump();
            return false;
        }, 30));
        // Always releases aim and movement, even when a step timed out.
        plan.add(() -> { hands.move(""); aimLocked = false; moveLocked = false; return true; });
        return true;
    }

// Decision making for one bot: persona state, pearl plays and TNT spam.
	/** Ticks left during which the bot keeps stepping back. */
	private int retreat;
	private final class_243[] oppTrail = new class_243[6]; // recent opponent positions, index 0 newest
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
	/** rank kite spots by room to run instead of taking the first reachable one. */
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
				Integer ground = findLandingY(world, p.method_73189().method_1019(dir.method_1021(step)), targetY);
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
		Tracker.LOG.info("[cbot] {} build cut: {} ({})", hands.name, doing, oppPearlLandsNear() ? "their pearl" : "they are close");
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
			tryWeb(horizontal);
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
				Integer ground = findLandingY(world, spot, opp.method_23318());
				if (ground != null && !(Math.abs(ground - opp.method_23318()) > 1.1)) {
					class_243 land = new class_243(spot.field_1352, ground, spot.field_1350);
					double[] aim = solvePearlPitch(land, 30.0, -30.0);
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
	private boolean engagePearl(int maxHits) {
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
				Integer ground = findLandingY(world, spot, opp.method_23318());
				if (ground != null && !(Math.abs(ground - opp.method_23318()) > 1.1)) {
					class_243 land = new class_243(spot.field_1352, ground, spot.field_1350);
					double[] aim = solvePearlPitch(land, 20.0, -30.0);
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
								tryLaunch(false, 0, maxHits, "engage");
								// The first placement fires at once and engageBurst minus one more
								// are queued, one per plan step; with engageBurst 1 nothing is
								// queued.
								for (int k = 1; k < engageBurst; k++) {
									plan.add(() -> {
										// Each queued placement rechecks the opponent and the
										// item, since stock or target can be gone by then.
										if (opp != null && Hands.has(p, class_1802.field_8503)) tryLaunch(false, 0, maxHits, "engage");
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
			for (PearlSpot spot : rankPearlSpots(world, away, new double[]{90.0, -90.0, 60.0, -60.0, 120.0, -120.0},
					angle -> new double[]{14.0, 10.0, 18.0})) {
				// At most four precomputed spots are tried before falling back to the plain
				// turn-and-distance search.
				if (++tried > 4) break;
				double[] aim = solvePearlPitch(spot.land(), 25.0, -30.0);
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
				Integer ground = findLandingY(world, spot, p.method_23318());
				if (ground != null && !(Math.abs(ground - p.method_23318()) > 1.1)) {
					class_243 land = new class_243(spot.field_1352, ground, spot.field_1350);
					double[] aim = solvePearlPitch(land, 25.0, -30.0);
					if (aim[1] <= 1.5) {
						throwPearl(land, aim, "side", null);
						return true;
					}
				}
			}
		}
		return false;
	}
	private static int countUses(class_3222 holder, class_1792... items) {
		int n = 0;
		for (class_1792 item : items) n += holder.method_14248().method_15024(class_3468.field_15372, item);
		return n;
	}
	private boolean oppIsFrugal() { // samples the opponent's item uses; a low sustained rate after a while reads as frugal
		int used = countUses(opp, class_1802.field_8503, class_1802.field_8626, class_1802.field_8634, class_1802.field_8463);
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
		double explosions = 0, nonSword = 0;
		for (Map.Entry<String, Tracker.Stat> e : Tracker.stats(mid).entrySet()) {
			explosions += e.getValue().explosions;
			if (!e.getKey().equals("sword")) nonSword += e.getValue().damage;
		}
		int myPops = countUses(p, class_1802.field_8288), oppPops = countUses(opp, class_1802.field_8288);
		boolean pearlIn = oppPearlLandsNear();
		// First call only seeds the persona and the feature snapshots; no update runs until the
		// next call has deltas.
		if (personaTick < 0) {
			persona.reset(base[0]);
			personaTick = tick;
			personaStart = tick;
			oppUseHist.clear();
			evSelf = selfTaken; evExpl = explosions; evDmg = nonSword; evMyPops = myPops; evOppPops = oppPops; evPearlIn = pearlIn;
			return;
		}
		// At least 1 so a second call in the same tick never passes zero elapsed ticks.
		int elapsed = Math.max(1, tick - personaTick);
		personaTick = tick;
		double[] f = new double[Persona.EV_COUNT];
		// Damage taken since the last eval, in units of 6 and capped at 1.5; e.g. 9 taken gives
		// 1.5.
		f[Persona.SELF_BLAST] = Math.min(1.5, Math.max(0.0, selfTaken - evSelf) / 6.0);
		// A new explosion of ours sets LAUNCH_HIT when our non-sword damage rose by at least 1,
		// otherwise LAUNCH_MISS.
		if (explosions > evExpl) f[nonSword - evDmg >= 1.0 ? Persona.LAUNCH_HIT : Persona.LAUNCH_MISS] = 1.0;
		f[Persona.OPP_OPEN] = sit.oppOpen() ? 1.0 : 0.0;
		f[Persona.PEARL_IN] = (pearlIn && !evPearlIn) ? 1.0 : 0.0; // rising edge only
		f[Persona.MY_LOW] = sit.myHp <= 8 ? 1.0 : 0.0;
		f[Persona.OPP_LOW] = sit.oppHp <= 8 ? 1.0 : 0.0;
		f[Persona.OPP_TOTEM_POP] = oppPops > evOppPops ? 1.0 : 0.0;
		f[Persona.MY_TOTEM_POP] = myPops > evMyPops ? 1.0 : 0.0;
		f[Persona.SUPPLY_LOW] = lowStockRatio();
		f[Persona.WALL] = sit.toWall < 6 ? 1.0 : 0.0;
		f[Persona.FRUGAL] = oppIsFrugal() ? 1.0 : 0.0;
		// Snapshots are refreshed after the features are built so the next call sees deltas since
		// this one.
		evSelf = selfTaken; evExpl = explosions; evDmg = nonSword; evMyPops = myPops; evOppPops = oppPops; evPearlIn = pearlIn;
		double[] targetRow = Persona.evRow(personaName.equals("custom") ? personaEvFrom : personaName);
		if (persona.update(elapsed, base, sit.myHp, sit.oppHp, sit.oppBlocking || sit.oppEating, personaSwing, f, targetRow))
			Tracker.LOG.info("[cbot] {} persona {} patience {} -> {}", hands.name, personaName, Tracker.fmt(persona.patience), persona.stance());
	}
	private boolean rollGamble(double dist) {
		double appetite = Persona.appetite(personaName, patGamble);
		double[] roll = Persona.gamble(appetite, sit.myHp, sit.oppHp, sit.myTotems, sit.oppOpen(),
			sit.oppTotemHeld, sit.oppBlocking, dist, Hands.count(p, class_1802.field_8503), sit.calm());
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
		// spots are ringed around where the opponent stands now
		class_243 them = opp.method_73189();
		List<TntSpot> spots = new ArrayList<>();
		Set<class_2338> taken = new HashSet<>();
		for (double radius : new double[]{1.3, 2.2})
			for (int angle = 0; angle < 360; angle += 45) {
				class_243 dir = rotateYaw(facing, (float) Math.toRadians(angle));
				class_2338 ground = findGroundNear(world, them.method_1019(dir.method_1021(radius)));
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
			Tracker.fmt(Tracker.horizontal(them.method_1020(p.method_73189()))), exit);
		switch (exit) {
			case "shield" -> {
				// face the opponent with the shield up until no TNT is left nearby
				plan.add(waitUntil(() -> {
					hands.hold(p, class_1802.field_8255);
					hands.lookAt(opp != null ? opp.method_33571() : them.method_1031(0, 1.6, 0));
					hands.useHold();
					return findNearestTnt(them, 7.0) == null;
				}, 100));
				plan.add(() -> { hands.stopAll(); return true; });
			}
			case "pearl" -> plan.add(() -> { // falls back to retreating if the pearl can't be thrown
				if (!(opp != null && pearlCooldown <= 0 && Hands.has(p, class_1802.field_8634) && sidePearl()))
					retreat = 14;
				return true;
			});
			case "block" -> plan.add(() -> {
				class_1541 kill = findNearestTnt(them, 7.0);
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

/**
 * Plans the bot's moves as a queue of {@link Step}s and carries them out through {@link Hands}.
 */
    /** an opponent pearl landing within this horizontal distance of us counts as near. */
    static double pearlNearUs = 20.0;

    // ===== close-range processor =====
    static boolean closeStrafe = true;
    /** 0..1: odds a pearl launch gets a sideways strafe. */
    static double launchStrafe = 0.0;
    /** which way that strafe goes: left / right / random. */
    static String launchStrafeSide = "random";
    /** kite pearls start at a random angle off straight away. */
    static boolean pearlDiagonal = true;
    /** heights matter: only land on our own or the opponent's floor, and hold back across holes. */
    static boolean holeAware = true;
    /** hold back creeper play beyond farCreeperMax. */
    static boolean reachOnly = true;
    static double farCreeperMax = 36.0;
    /** ticks of standoff across a hole before pearling over it. */
    static int holeStandoffTicks = 240;
    private int holeSince = -1;
    private int holeBetweenTick = -99;
    private boolean holeBetweenNow;
    private int creeperGateLog = -99;
    static boolean walkApproach = true;
    private int walkFailTick = -999;

    /** sideways or backward strafe for a launch, or "" for none. */
    private String launchStrafeDir(String technique) {
        if (launchStrafe > 0.0 && level >= 3 && opp != null && style.equals("all") && !technique.equals("bowcreeper")
                && random.method_43058() < launchStrafe) {
            String dir = launchStrafeSide.equals("random") ? random.method_43056() ? "left" : "right" : launchStrafeSide;
            // A strafe side scoring below −0.2 is swapped for the other side. A "backward" strafe
            // matches neither branch and always becomes "left".
            if (nearWall() && edgeDot(dir) < -0.2) {
                dir = dir.equals("left") ? "right" : "left";
            }
            return dir;
        }
        if (closeProc && closeStrafe && level >= 3 && opp != null && style.equals("all") && !technique.equals("bowcreeper")
                && !(Tracker.horizontal(opp.method_73189().method_1020(p.method_73189())) > closeDist)) {
            String dir = sit.oppSpeed > 0.08 && random.method_43056() ? "backward" : random.method_43056() ? "left" : "right";
            if (nearWall() && edgeDot(dir) < -0.2) {
                dir = dir.equals("left") ? "right" : "left";
            }
            return dir;
        }
        return "";
    }

    private boolean closePearl(class_243 avoid, int maxHits) {
        return closePearlWithin(avoid, maxHits, closeMaxFlight);
    }

    private boolean closePearlWithin(class_243 avoid, int maxHits, int maxFlight) {
        class_3218 world = p.method_51469();
        class_243 us = p.method_73189();
        class_243 them = opp.method_73189();
        class_243 away = horizontalDirectionTo(them, us);
        double yaw = Math.toRadians(opp.method_36454());
        class_243 facing = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
        boolean front = wantsAggro();
        boolean moving = sit.oppSpeed > 0.08;
        String[] kinds = {"behind", "side", "diag", "front"};
        // A moving opponent makes a spot behind us twice as likely to come first (0.65 against
        // 0.3). wantsAggro raises diag from 0.25 to 0.4 and front from 0.1 to 0.25.
        double[] weights = {moving ? 0.65 : 0.3, 0.3, front ? 0.4 : 0.25, front ? 0.25 : 0.1};

        // weighted shuffle of the spot kinds
        List<String> order = new ArrayList<>();
        List<Integer> left = new ArrayList<>(List.of(0, 1, 2, 3));
        while (!left.isEmpty()) {
            double total = 0.0;
            for (Integer k : left) {
                total += weights[k];
            }
            double roll = random.method_43058() * total;
            // If rounding leaves the roll just above zero after the last weight, the last
            // remaining kind is picked, so every pass removes one entry and the loop always ends
            // after four picks.
            int pick = left.get(left.size() - 1);
            for (Integer k : left) {
                roll -= weights[k];
                if (roll <= 0.0) {
                    pick = k;
                    break;
                }
            }
            order.add(kinds[pick]);
            left.remove(Integer.valueOf(pick));
        }

        int tried = 0;
        for (String kind : order) {
            List<class_243> spots = new ArrayList<>();
            double sign = random.method_43056() ? 1.0 : -1.0;
            for (double dist : new double[]{7.0, 9.0, 6.0, 10.0, 5.0}) {
                switch (kind) {
                    case "behind":
                        {
                            double[] angles = {0.0, 20.0 * sign, -20.0 * sign, 40.0 * sign, -40.0 * sign};
                            for (double angle : angles) {
                                spots.add(us.method_1019(rotateYaw(away, (float) Math.toRadians(angle)).method_1021(dist)));
                            }
                            break;
                        }
                    case "side":
                        {
                            double[] angles = {90.0 * sign, 70.0 * sign, 110.0 * sign, -90.0 * sign, -70.0 * sign};
                            for (double angle : angles) {
                                spots.add(us.method_1019(rotateYaw(away, (float) Math.toRadians(angle)).method_1021(dist)));
                            }
                            break;
                        }
                    case "diag":
                        {
                            // Diag spots are measured from the opponent, and the distance is
                            // capped at 8 so the spot stays close to them.
                            double[] angles = {60.0 * sign, 45.0 * sign, -60.0 * sign, -45.0 * sign};
                            for (double angle : angles) {
                                spots.add(them.method_1019(rotateYaw(away, (float) Math.toRadians(angle))
                                        .method_1021(Math.min(dist, 8.0))));
                            }
                            break;
                        }
                    default:
                        {
                            double[] angles = {0.0, 30.0 * sign, -30.0 * sign};
                            for (double angle : angles) {
                                spots.add(them.method_1019(rotateYaw(facing, (float) Math.toRadians(angle)).method_1021(dist)));
                            }
                            break;
                        }
                }
            }
            for (class_243 spot : spots) {
                // At most four landing spots that pass the floor and hole checks get a pearl
                // solution. Rejected spots do not count, but once four solutions have failed,
                // every remaining kind is given up.
                if (tried >= 4) {
                    return false;
                }
                // Spots under 4 blocks from us are skipped, and so are spots within 7 of avoid. A
                // null avoid turns that second check off.
                if (!(Tracker.horizontal(spot.method_1020(us)) < 4.0)
                        && (avoid == null || !(Tracker.horizontal(spot.method_1020(avoid)) < 7.0))) {
                    Integer floor = findLandingY(world, spot, p.method_23318());
                    // The landing must be within 1.1 blocks of our own height and have under 40%
                    // holes within 4 blocks. Otherwise a close pearl could drop us into a pit.
                    if (floor != null && !(Math.abs(floor - p.method_23318()) > 1.1)
                            && !(holeFraction(world, spot, 4.0, p.method_23318()) >= 0.4)) {
                        class_243 land = new class_243(spot.field_1352, floor, spot.field_1350);
                        tried++;
                        double[] aim = solvePearlPitch(land, 25.0, -30.0);
                        // aim[1] is taken as the miss distance, which must be at most 1.5, and
                        // aim[2] as the flight time in ticks, capped by maxFlight.
                        if (aim[1] <= 1.5 && aim[2] <= maxFlight) {
                            // Front and diag spots lie around the opponent rather than us, so
                            // landing there keeps the push going for 60 ticks through aggroUntil.
                            boolean pressing = kind.equals("front") || kind.equals("diag");
                            throwPearl(land, aim, "close " + kind, () -> {
                                if (pressing) {
                                    aggroUntil = tick + 60;
                                }
                                if (opp != null && Hands.has(p, class_1802.field_8503)) {
                                    tryLaunch(false, 0, maxHits, "close");
                                }
                            });
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** whether one of the opponent's pearls in flight will come down near us. */
    private boolean oppPearlLandsNear() {
        if (opp == null) {
            return false;
        }
        for (class_1684 pearl : p.method_51469()
                .method_8390(class_1684.class, p.method_5829().method_1014(40.0),
                thrown -> thrown.method_24921() == opp)) {
            class_243 pos = pearl.method_73189();
            class_243 vel = pearl.method_18798();
            for (int i = 0; i < 120; i++) {
                // Steps the pearl forward one tick: gravity 0.03 is applied, then the 0.99 drag,
                // then the move. The walk stops once the pearl is falling and at or under our
                // feet, or after 120 ticks, so a pearl still climbing at that point is judged
                // where it stands.
                vel = vel.method_1031(0.0, -0.03, 0.0).method_1021(0.99);
                pos = pos.method_1019(vel);
                // The check is only made while falling, so a pearl thrown from below us is not cut
                // short on its way up.
                if (vel.field_1351 < 0.0 && pos.field_1351 <= p.method_23318()) {
                    break;
                }
            }
            if (Tracker.horizontal(pos.method_1020(p.method_73189())) < pearlNearUs) {
                return true;
            }
        }
        return false;
    }

    private void queueGuardHold(int ticks) {
        if (!shieldReady()) {
            return;
        }
        class_243[] start = {null};
        plan.add(timedStep(() -> {
            if (start[0] == null) {
                start[0] = p.method_73189();
            }
            // knocked away from where the hold began: let go
            if (p.method_73189().method_1022(start[0]) > 2.0) {
                hands.stopAll();
                return true;
            }
            hands.hold(p, class_1802.field_8255);
            if (opp != null) {
                hands.lookAt(opp.method_33571());
            }
            hands.useHold();
            return false;
        }, ticks + 6));
        plan.add(() -> {
            hands.stopAll();
            return true;
        });
    }

    /** random signed angle (degrees) off straight away; wide spreads evenly over 20..95. */
    private double randomPearlAngle(boolean wide) {
        double[] bases = wide ? new double[]{20.0, 35.0, 50.0, 65.0, 80.0} : new double[]{0.0, 15.0, 30.0, 45.0, 60.0};
        double[] weights = wide ? new double[]{0.2, 0.2, 0.2, 0.2, 0.2} : new double[]{0.29, 0.3, 0.2, 0.13, 0.08};
        double roll = random.method_43058();
        int i = 0;
        // The last bucket takes any leftover roll, so weights that do not add up exactly to 1
        // still land on a valid index.
        while (i < weights.length - 1 && roll > weights[i]) {
            roll -= weights[i];
            i++;
        }
        // Each bucket spreads over 15 degrees above its base. Wide mode therefore covers 20..95
        // evenly, and narrow mode 0..75, leaning toward small angles.
        double angle = bases[i] + random.method_43058() * 15.0;
        return random.method_43056() ? angle : -angle;
    }

    /** where a horizontal ray from a point first meets a circle around center, or null if it misses or is under 2 blocks away. */
    private static class_243 rayCircleEntry(class_243 from, class_243 dir, class_243 center, double radius) {
        class_243 flat = new class_243(dir.field_1352, 0.0, dir.field_1350).method_1029();
        double dx = from.field_1352 - center.field_1352;
        double dz = from.field_1350 - center.field_1350;
        double along = dx * flat.field_1352 + dz * flat.field_1350;
        // Ray and circle in the flat plane: t² + 2·along·t + (|d|² − r²) = 0. The entry point is
        // the smaller root. For example, starting 10 blocks out and aiming at the center with r =
        // 4 gives along = −10, disc = 100 − 84 = 16, t = 10 − 4 = 6.
        double disc = along * along - (dx * dx + dz * dz - radius * radius);
        if (disc < 0.0) {
            return null;
        }
        double t = -along - Math.sqrt(disc);
        // A negative t means the circle is behind the ray or we are already inside it. Entries
        // under 2 blocks ahead are also treated as a miss.
        if (t < 2.0) {
            return null;
        }
        return new class_243(from.field_1352 + flat.field_1352 * t, center.field_1351,
                from.field_1350 + flat.field_1350 * t);
    }

    /** whether a landing spot lies on our floor or the opponent's. */
    private boolean onOurFloor(class_243 spot, boolean anyHeight) {
        if (holeAware && !anyHeight) {
            return Math.abs(spot.field_1351 - p.method_23318()) <= 1.5
                    || opp != null && Math.abs(spot.field_1351 - opp.method_23318()) <= 1.5;
        }
        return true;
    }

    /** whether a gap of 3+ missing samples lies on the line to the opponent; cached for 6 ticks. */
    private boolean holeBetween(double dist) {
        if (opp == null) {
            return false;
        }
        // The result is reused for 6 ticks because each fresh check samples findLandingY every 2 blocks
        // along the line.
        if (tick - holeBetweenTick < 6) {
            return holeBetweenNow;
        }
        holeBetweenTick = tick;
        class_3218 world = p.method_51469();
        class_243 us = p.method_73189();
        class_243 them = opp.method_73189();
        int gap = 0;
        int widest = 0;
        // Sampling starts 3 blocks out and stops 2 short of the opponent, so the floors right
        // under each player are not counted.
        for (double along = 3.0; along < dist - 2.0; along += 2.0) {
            double x = us.field_1352 + (them.field_1352 - us.field_1352) * along / dist;
            double z = us.field_1350 + (them.field_1350 - us.field_1350) * along / dist;
            Integer floor = findLandingY(world, new class_243(x, p.method_23318(), z), p.method_23318());
            // Any sample with no floor, or a floor more than 2.5 below us, adds to the current
            // gap. A solid sample resets it to 0. Three gap samples in a row span about 6 blocks.
            gap = floor != null && !(floor < p.method_23318() - 2.5) ? 0 : gap + 1;
            widest = Math.max(widest, gap);
        }
        holeBetweenNow = widest >= 3;
        return holeBetweenNow;
    }

    /** whether creeper play is held back right now (too far, in a hole, hole between); pearls across a long hole standoff. */
    private boolean creeperHeldBack(String what, boolean close) {
        if (opp != null && !manual) {
            double horizontal = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
            String reason = null;
            if (reachOnly && !close && farCreeperMax > 0.0 && horizontal > farCreeperMax) {
                reason = "too far";
            } else if (holeAware && pitDepth >= 1.5 && horizontal > 6.0 && p.method_23318() - opp.method_23318() < 1.5
                    && (!(opp.method_23318() <= pitTop - 1.5) || !(horizontal <= 14.0)
                    || pitPillar && Hands.has(p, class_1802.field_20412))) {
                reason = "in a hole";
            } else if (holeAware && !close && horizontal > 9.0 && p.method_23318() - opp.method_23318() < 1.5
                    && holeBetween(horizontal)) {
                reason = "a hole between";
            }
            // The standoff timer runs only while the reason is "a hole between". Any other
            // outcome, including no reason at all, resets it to −1.
            if ("a hole between".equals(reason)) {
                if (holeSince < 0) {
                    holeSince = tick;
                } else if (tick - holeSince > holeStandoffTicks && (!walkApproach || tick - walkFailTick < 240)
                        && pearlOn && pearlCooldown <= 0 && plan.isEmpty() && p.method_24828()
                        && Hands.has(p, class_1802.field_8634) && p.method_6032() >= 8.0F) {
                    holeSince = tick;
                    Tracker.LOG.info("[cbot] {} standoff across a hole for {}+ ticks: pearl across (d {})",
                            hands.name, holeStandoffTicks, Tracker.fmt(horizontal));
                    tryPearl(pearlShort, "cross");
                }
            } else {
                holeSince = -1;
            }
            // Log lines are rate limited to one per 100 ticks. The -99 start value lets the first
            // one through.
            if (reason != null && tick - creeperGateLog > 100) {
                creeperGateLog = tick;
                Tracker.LOG.info("[cbot] {} {} held back: {} (d {})",
                        hands.name, what, reason, Tracker.fmt(horizontal));
            }
            return reason != null;
        }
        return false;
    }

    /** how many blocks one can run from a point along a direction; with jumpGaps, gaps up to 4 wide are crossed. */
    private double runLength(class_3218 world, class_243 from, class_243 dir, double max, boolean jumpGaps) {
        double y = from.field_1351;
        for (int i = 1; i <= (int) max; i++) {
            class_243 spot = from.method_1019(dir.method_1021(i));
            Integer floor = findLandingY(world, spot, y);
            boolean clear = hasClearHeight(world, class_2338.method_49638(spot), 3);
            boolean ok = floor != null && Math.abs(floor - y) <= 1.5 && clear;
            // Jumping a gap needs clear headroom and a floor that is missing or more than 1.5
            // below. A gap is crossed only if solid footing within 1.5 of our height turns up 1–4
            // steps further on.
            if (!ok && jumpGaps && clear && (floor == null || floor < y - 1.5)) {
                for (int ahead = 1; ahead <= 4 && !ok; ahead++) {
                    Integer farFloor = findLandingY(world, from.method_1019(dir.method_1021(i + ahead)), y);
                    ok = farFloor != null && Math.abs(farFloor - y) <= 1.5;
                }
            }
            if (!ok) {
                return i - 1;
            }
            // Over a jumped gap the height carries on unchanged, so later steps are measured
            // against the last real floor, not the gap's bottom.
            y = floor != null && Math.abs(floor - y) <= 1.5 ? floor : y;
        }
        return max;
    }

    /** share of sample points within radius whose floor is missing or over 2 blocks below floorY. */
    private double holeFraction(class_3218 world, class_243 center, double radius, double floorY) {
        int samples = 0;
        int holes = 0;
        for (double dx = -radius; dx <= radius; dx += 2.0) {
            for (double dz = -radius; dz <= radius; dz += 2.0) {
                if (!(dx * dx + dz * dz > radius * radius)) {
                    samples++;
                    Integer floor = findLandingY(world, center.method_1031(dx, 0.0, dz), floorY);
                    if (floor == null || floor < floorY - 2.0) {
                        holes++;
                    }
                }
            }
        }
        // A radius under 0 leaves no samples, and the result is 0 rather than a division by zero.
        return samples == 0 ? 0.0 : (double) holes / samples;
    }

    /** candidate landing spots around the away direction, best score first. */
    private List<PearlSpot> rankPearlSpots(class_3218 world, class_243 away, double[] angles,
            DoubleFunction<double[]> distancesFor) {
        class_243 us = p.method_73189();
        // The hole penalty is 3.0 per unit of hole fraction when we already stand in terrain with
        // 30%+ holes within 7 blocks, and 0.8 otherwise.
        double holePenalty = holeFraction(world, us, 7.0, p.method_23318()) >= 0.3 ? 3.0 : 0.8;
        List<PearlSpot> spots = new ArrayList<>();
        for (double angle : angles) {
            double rad = Math.toRadians(angle);
            class_243 dir = new class_243(away.field_1352 * Math.cos(rad)
                    - away.field_1350 * Math.sin(rad), 0.0,
                    away.field_1352 * Math.sin(rad) + away.field_1350 * Math.cos(rad));
            double run = runLength(world, us, dir, 30.0, true);
            for (double dist : distancesFor.apply(angle)) {
                class_243 spot = us.method_1019(dir.method_1021(dist));
                Integer floor = findLandingY(world, spot, p.method_23318());
                if (floor != null && !(Math.abs(floor - p.method_23318()) > 1.1)) {
                    double turn = Math.abs(angle);
                    // The run term is capped at 0.8 once the open run reaches the distance plus 4.
                    // For example, a run of 12 toward a 20-block spot scores 0.8·12/24 = 0.4.
                    // Angles of 55–125° get 0.25 extra, and up to 0.2 of noise breaks ties.
                    double score = 0.8 * Math.min(1.0, run / (dist + 4.0))
                            - holePenalty * holeFraction(world, spot, 5.0, p.method_23318())
                            + (turn >= 55.0 && turn <= 125.0 ? 0.25 : 0.0) + random.method_43058() * 0.2;
                    spots.add(new PearlSpot(score,
                            new class_243(spot.field_1352, floor, spot.field_1350), angle));
                }
            }
        }
        spots.sort((spot, other) -> Double.compare(other.score(), spot.score()));
        return spots;
    }

    /** pearl away from the opponent. */
    private boolean pearlKiteAway() {
        class_3218 world = p.method_51469();
        class_243 away = horizontalDirectionTo(opp.method_73189(), p.method_73189());
        double start = pearlDiagonal ? randomPearlAngle(true) : 0.0;
        if (pearlRoom) {
            int tried = 0;
            for (PearlSpot spot : rankPearlSpots(world, away,
                    new double[]{start, -start, 0.0, 30.0, -30.0, 60.0, -60.0, 90.0, -90.0, 120.0, -120.0, 160.0, -160.0},
                    angle -> Math.abs(angle) > 90.0 ? new double[]{35.0, 30.0, 40.0}
                    : new double[]{20.0, 16.0, 25.0, 12.0})) {
                // Only the five best-ranked spots are solved. After that it falls back to the
                // fixed angle sweep below.
                if (++tried > 5) {
                    break;
                }
                double[] aim = solvePearlPitch(spot.land(), 25.0, -30.0);
                if (aim[1] <= 1.5) {
                    throwPearl(spot.land(), aim, "kite away", null);
                    return true;
                }
            }
        }
        for (double angle : new double[]{start, -start, 0.0, 30.0, -30.0, 60.0, -60.0, 120.0, -120.0, 160.0, -160.0}) {
            double rad = Math.toRadians(angle);
            class_243 dir = new class_243(away.field_1352 * Math.cos(rad)
                    - away.field_1350 * Math.sin(rad), 0.0,
                    away.field_1352 * Math.sin(rad) + away.field_1350 * Math.cos(rad));
            // Spots behind the opponent's side (past 90°) take longer throws of 30–40 so the pearl
            // clears past them.
            for (double dist : Math.abs(angle) > 90.0 ? new double[]{35.0, 30.0, 40.0} : new double[]{20.0, 16.0, 25.0, 12.0}) {
                class_243 spot = p.method_73189().method_1019(dir.method_1021(dist));
                Integer floor = findLandingY(world, spot, p.method_23318());
                if (floor != null && !(Math.abs(floor - p.method_23318()) > 1.1)) {
                    class_243 land = new class_243(spot.field_1352, floor, spot.field_1350);
                    double[] aim = solvePearlPitch(land, 25.0, -30.0);
                    if (aim[1] <= 1.5) {
                        throwPearl(land, aim, "kite away", null);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** pearl straight onto the opponent, hit on landing, then guard unless only hitting. */
    private boolean pearlIntoPit(class_3218 world) {
        class_243 target = opp.method_73189();
        double[] aim = pearlAimAt(target);
        // Onto-the-opponent throws allow a miss of only up to 1.2, tighter than the 1.5 used for
        // kite spots.
        if (aim[1] > 1.2) {
            return false;
        }
        throwPearl(target, aim, "pit onto them", () -> {
            if (opp != null && opp.method_5805() && p.method_5739(opp) < 4.0) {
                hands.attackDirect(p, opp);
            }
        });
        if (!style.equals("hit") && shieldReady()) {
            int[] held = {0};
            plan.add(timedStep(() -> {
                hands.hold(p, class_1802.field_8255);
                if (opp != null) {
                    hands.lookAt(opp.method_33571());
                }
                hands.useHold();
                // The guard is let go after 15 ticks of holding, or when the 20-tick step ends,
                // whichever comes first.
                return ++held[0] >= 15;
            }, 20));
            plan.add(() -> {
                hands.stopAll();
                return true;
            });
        }
        return true;
    }

/** One decision making procedure for one of our own players. */
    private int cannonCooldown;
    private class_243 pearlFrom;
    private int pearlFlightUntil;
    private int bowCooldown;
    private int pokesSinceBow;
    private int bowHitsNow;

    static double pearlMaxUp = 45.0;
    private double diagTurn;
    static double pressureMargin = 6.0;
    private class_2338 front;

    private final Map<Integer, class_1799> stashed = new HashMap<>();
    static boolean aggroSituational = false;
    static double aggroSlack = 4.0;

    static int bowRest = 40;
    static boolean bowFar = false;
    static double bowFarMin = 19.0;
    static boolean bowNoHarm = false;
    private boolean longShot = false;

    static double bowMinD = 19.0;
    static double bowMaxD = 27.0;
    static int bowAfterPokes = 2;
    static double bowChance = 0.35;
    static int pearlEvery = 40;
    static int pearlFlightPad = 20;

    /** Throw an ender pearl at a point beside where the opponent will be. Returns success. */
    private boolean tryPearl(double want, String reason) {
        class_3218 world = p.method_51469();

        // predict the opponent at our flight time and throw at the empty space beside them
        class_243 vel = oppTrail[5] != null ? oppTrail[0].method_1020(oppTrail[5]).method_1021(0.2) : class_243.field_1353;
        class_243 lead = new class_243(vel.field_1352, 0.0, vel.field_1350);
        int flight = 15;
        class_243 aim = null;
        double[] chosen = null;
        // Three passes let the landing point and the flight time settle on each other: each pass
        // predicts the opponent at the last solved flight plus the look delay, then solves again.
        for (int it = 0; it < 3; it++) {
            // The lead is flight plus upTicks plus 2 samples ahead, matching the delay before the
            // throw and the pearl's time in the air.
            class_243 predicted = opp.method_73189().method_1019(lead.method_1021(flight + upTicks + 2));
            class_243 toMe = p.method_73189().method_1020(predicted);
            class_243 flat = new class_243(toMe.field_1352, 0.0, toMe.field_1350);
            // If the opponent is predicted right on top of us there is no direction to step aside
            // in, so no throw is tried.
            if (flat.method_1027() < 0.0001) return false;
            flat = flat.method_1029();

            aim = null;
            // The diagonal offset is drawn only on the first pass and kept in diagTurn, so later
            // passes refine the same side instead of drawing a new random angle.
            double diag = it == 0 ? (pearlDiagonal && !reason.equals("pit") ? randomPearlAngle(false) : 0) : diagTurn;
            diagTurn = diag;
            // a fan of yaws around the straight line when pitting or hole aware
            double[] yaws = reason.equals("pit") || holeAware
                ? new double[]{0, 45, -45, 90, -90, 135, -135} : new double[]{0};
            // The first yaw whose throw misses by at most 2.5 is taken at once; otherwise the
            // first yaw that had any landing is kept as a fallback, not the closest miss.
            for (double yaw : yaws) {
                double a = Math.toRadians(yaw);
                // This rotates the flat direction toward us about the vertical axis by the yaw, so
                // yaw 0 puts the spot between the opponent and us at distance want.
                class_243 dir = new class_243(flat.field_1352 * Math.cos(a) - flat.field_1350 * Math.sin(a), 0,
                    flat.field_1352 * Math.sin(a) + flat.field_1350 * Math.cos(a));
                class_243 spot = predicted.method_1019(dir.method_1021(want));
                // A nonzero diagonal replaces the spot with a point at distance want from the
                // predicted opponent, found along a line from us turned diag away from straight; a
                // null result keeps the rotated spot.
                if (diag != 0) {
                    class_243 arc = rayCircleEntry(p.method_73189(),
                        rotateYaw(flat.method_1021(-1.0), (float) Math.toRadians(diag)), predicted, want);
                    if (arc != null) spot = arc;
                }
                Integer ground = findLandingY(world, spot, predicted.field_1351);
                if (ground == null) continue;
                if (reason.equals("pit") && ground < predicted.field_1351 - 1) {
                    continue; // never pit them by dropping into something deeper
                }
                // The landing must be level with the predicted opponent; the pit flag is passed so
                // that level can be judged differently for pits.
                if (!onOurFloor(new class_243(spot.field_1352, ground, spot.field_1350), reason.equals("pit"))) continue;
                class_243 aimPoint = new class_243(spot.field_1352, ground, spot.field_1350);

                double[] solution = pearlAimAt(aimPoint);
                if (solution[1] <= 2.5) {
                    aim = aimPoint;
                    chosen = solution;
                    break;
                }
                if (aim == null) {
                    aim = aimPoint;
                    chosen = solution;
                }
            }
            if (aim == null) return false;
            // The next pass predicts with the flight time of the throw just chosen, in ticks.
            flight = (int) chosen[2];
        }

        // no pearl that lands close enough, do not waste the throw
        if (chosen == null || chosen[1] > 2.5) {
            Tracker.LOG.info("[cbot] {} pearl: no throw reaches {} (best off by {})",
                    hands.name, Tracker.fmtVec(aim), chosen == null ? "-" : Tracker.fmt(chosen[1]));
            // A short backoff so a failed search is not repeated every tick.
            pearlCooldown = 20; // brief backoff
            return false;
        }
        throwPearl(aim, chosen, reason, null);
        return true;
    }

    /** Queue the steps that throw a pearl at aim with the solved {pitch, miss, ticks}, then run then. */
    private void throwPearl(class_243 aim, double[] spec, String reason, Runnable then) {
        doing = "pearl";
        aimLocked = true;
        // log the resource state at the decision
        Tracker.LOG.info("[cbot] {} pearl at hp {} abs {} totems {} why {}",
                hands.name, Tracker.fmt(p.method_6032()), Tracker.fmt(p.method_6067()),
                Hands.count(p, class_1802.field_8288)
                + (p.method_6079().method_31574(class_1802.field_8288) ? 1 : 0), reason);
        // budget the cooldown so the next pearl cannot overlap this one's flight
        pearlCooldown = reason.startsWith("pit") ? Math.max(21, (int) spec[2] + 2)
            : Math.max(pearlEvery, (int) spec[2] + pearlFlightPad);
        Tracker.stat(id, "pearl").used++;

        class_243 eye = p.method_33571();
        double yaw = Math.atan2(aim.field_1350 - eye.field_1350, aim.field_1352 - eye.field_1352);
        // Yaw 0 in the look command faces +Z while atan2 here measures from +X, hence the 90
        // degree shift; the pitch is the solved value as is.
        String look = String.format(Locale.ROOT, "look %.2f %.2f",
                Math.toDegrees(yaw) - 90.0, spec[0]);
        double away = opp == null ? -1 : Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        final class_243[] thrownFrom = {null};
        // The steps run in order from the plan queue; movement and sprint stop so our own motion
        // does not change the throw from the one that was solved.
        plan.add(() -> {
            moveLocked = true;
            hands.move("");
            hands.sprint(false);
            hands.hold(p, class_1802.field_8634);
            hands.cmd(look);
            return true;
        });
        // give the look command time to apply before throwing
        plan.add(delayStep(1 + upTicks));
        plan.add(() -> {
            hands.hold(p, class_1802.field_8634);
            hands.use();
            // The throw position is recorded at the moment of use, so the wait below measures the
            // teleport from where the pearl actually left.
            thrownFrom[0] = p.method_73189();
            pearlFrom = p.method_73189();
            // The flight window ends 3 ticks after the predicted landing.
            pearlFlightUntil = tick + (int) spec[2] + 3;
            Tracker.LOG.info("[cbot] {} pearl ({}): opponent {} away, aimed at {} (pitch {}, {} ticks, predicted off {})",
                hands.name, reason, Tracker.fmt(away), Tracker.fmtVec(aim), Tracker.fmt(spec[0]),
                        (int) spec[2], Tracker.fmt(spec[1]));
            return true;
        });
        if (then != null) {
            // wait until we have left the throw spot, i.e. the pearl landed, then act
            plan.add(waitUntil(() -> thrownFrom[0] != null
                    && p.method_73189().method_1022(thrownFrom[0]) > 2.0,
                (int) spec[2] + 8));
            plan.add(() -> { then.run(); return true; });
        } else {
            plan.add(delayStep(2));
        }
        // This last step always releases both locks, whichever branch came before it.
        plan.add(() -> { aimLocked = false; moveLocked = false; return true; });
    }

    private double[] pearlAimAt(class_243 target) {
        // pearlMaxUp caps how far up the search may aim; -30 as minUp means the search goes down
        // to 30 degrees below level.
        return pearlAimWithin(target, pearlMaxUp);
    }

    private double[] pearlAimWithin(class_243 target, double maxUp) {
        return solvePearlPitch(target, maxUp, -30.0);
    }

    /** Simulates pearl throws over the pitch range and returns {pitch, miss distance, flight ticks}
     *  of the best one; a throw that hits a block side counts as a miss of 99. */
    private double[] solvePearlPitch(class_243 target, double maxUp, double minUp) {
        // A miss of 999 is larger than any simulated miss, so callers reject this result by the
        // same 2.5 check.
        if (!canPearlTo(target, 4.0)) {
            return new double[]{0.0, 999.0, 0.0};
        }
        class_243 eye = p.method_33571();
        double yaw = Math.atan2(target.field_1350 - eye.field_1350, target.field_1352 - eye.field_1352);
        double[] best = {0.0, Double.MAX_VALUE, 0.0};
        double bestScore = Double.MAX_VALUE;
        // Negative pitch is upward in the look convention, so the loop runs from aiming up by
        // maxUp to aiming down by -minUp in half-degree steps.
        for (double pitch = -maxUp; pitch <= -minUp; pitch += 0.5) {
            double rad = Math.toRadians(pitch);
            // Throw speed is 1.5 along the look, plus our horizontal motion only, not our vertical
            // motion.
            class_243 vel = new class_243(Math.cos(yaw) * Math.cos(rad), -Math.sin(rad),
                    Math.sin(yaw) * Math.cos(rad)).method_1021(1.5)
                    .method_1031(p.method_18798().field_1352, 0.0, p.method_18798().field_1350);
            class_243 pos = eye.method_1031(0.0, -0.1, 0.0);
            int ticks = 100;
            boolean sideHit = false;
            for (int t = 0; t < 100; t++) {
                // Each tick adds gravity of 0.03 and then applies drag of 0.99 before moving.
                vel = vel.method_1031(0.0, -0.03, 0.0).method_1021(0.99);
                class_243 next = pos.method_1019(vel);
                class_3965 hit = raycastSpread(pos, next);
                if (hit.method_17783() == class_239.class_240.field_1332) {
                    pos = hit.method_17784();
                    ticks = t + 1;
                    // Only a hit on the top face of a block is a landing; hitting any side marks
                    // the throw as a miss.
                    sideHit = hit.method_17780() != class_2350.field_11036;
                    break;
                }
                // passed the target height while falling: cut the step at that height
                if (next.field_1351 <= target.field_1351 && vel.field_1351 < 0.0) {
                    // The step is scaled by the fraction of the drop that lies above the target
                    // height, so pos ends exactly at that height.
                    pos = pos.method_1019(vel.method_1021((pos.field_1351 - target.field_1351)
                            / (pos.field_1351 - next.field_1351)));
                    ticks = t + 1;
                    break;
                }
                pos = next;
            }
            double miss = sideHit ? 99.0
                    : Math.hypot(pos.field_1352 - target.field_1352, pos.field_1350 - target.field_1350)
                    + Math.abs(pos.field_1351 - target.field_1351);
            // Each tick of flight adds 0.05 to the score, so of two throws with near-equal misses
            // the faster one wins; a 20-tick throw costs 1.0 more than a flight of the same miss
            // that lands at once.
            double score = miss + 0.05 * ticks;
            if (score < bestScore) {
                bestScore = score;
                best = new double[]{pitch, miss, ticks};
            }
        }
        return best;
    }

    private class_3965 raycastSpread(class_243 from, class_243 to) {
        class_3965 best = null;
        double bestD = Double.MAX_VALUE;
        // cast the centre ray and four offset rays and keep the nearest block hit,
        // so a corner clip is not missed
        double r = 0.13;
        // The offset of 0.13 puts the extra rays around the centre, two above and two below,
        // spread along x and z.
        for (double[] off : new double[][]{{0, 0, 0}, {r, r, 0}, {-r, r, 0}, {0, -r, r}, {0, -r, -r}}) {
            class_243 o = new class_243(off[0], off[1], off[2]);
            class_3965 hit = p.method_51469().method_17742(new class_3959(from.method_1019(o), to.method_1019(o),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            if (hit.method_17783() == class_239.class_240.field_1332) {
                double d = hit.method_17784().method_1025(from.method_1019(o));
                if (d < bestD) {
                    bestD = d;
                    best = hit;
                }
            }
        }
        // If no ray hits, the centre cast is returned so callers always get a result and can read
        // its miss type.
        return best != null ? best : p.method_51469().method_17742(new class_3959(from, to,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
    }

    private static Integer findLandingY(class_3218 world, class_243 pos, double nearY) {
        class_2338.class_2339 m = new class_2338.class_2339();
        int x = (int) Math.floor(pos.field_1352);
        int z = (int) Math.floor(pos.field_1350);
        // scan down from 4 blocks above nearY: the top solid block with headroom above
        for (int y = (int) Math.floor(nearY) + 4; y > (int) Math.floor(nearY) - 12; y--) {
            m.method_10103(x, y, z);
            if (isSolidTop(world, m) && hasClearHeight(world, m.method_10084(), 2)) return y + 1;
        }
        return null;
    }

    // the configured style's attack at range
    private void tryStyleAttack(double dist) {
        if (!Hands.has(p, class_1802.field_8503) && !style.startsWith("tnt")) return;
        switch (style) {
            case "hit" -> {
                if (dist <= Launch.maxTravel(false, 3) + 2.5)
                    tryLaunch(false, 0, 3, "launch");
            }
            case "bow" -> {
                if (dist >= 6 && dist <= 26 && bowCooldown <= 0
                        && Hands.has(p, class_1802.field_20412) && Hands.has(p, class_1802.field_8102)) {
                    tryLaunch(true, 0, 9, "bowcreeper");
                    // The cooldown is set only if the attempt queued steps, between bowRest and
                    // bowRest plus half of it.
                    if (!plan.isEmpty()) bowCooldown = bowRest + random.method_43048(bowRest / 2 + 1);
                }
            }
            default -> {
                // cannon family: "tnt:<band>" picks one band, else the band follows the distance
                if (cannonCooldown <= 0 && Hands.has(p, class_1802.field_8626) && dist >= 5) {
                    // With no band in the style, distances over wcMinRange use the "wc" band and
                    // nearer ones use any band.
                    String band = !style.contains(":") ? (dist > wcMinRange ? "wc" : "any")
                            : style.substring(style.indexOf(':') + 1);
                    List<TrajectoryPreset> presets = TrajectoryPreset.findPresets(band);
                    if (presets.isEmpty()) break;
                    // The cooldown is set only once presets exist, so an empty band does not delay
                    // the next try.
                    cannonCooldown = 40;
                    searchFrom(presets, predictedOppPos());
                }
            }
        }
    }

    // whether a standing front block is 0.8 to 3.2 blocks away toward the opponent
    private boolean isFacingFront() {
        if (front == null || opp == null) return false;
        class_3218 world = p.method_51469();
        if (world.method_8320(front).method_26215()) return false;
        if (!isSolidTop(world, front.method_10074())) return false;
        class_243 toFront = class_243.method_24955(front).method_1020(p.method_73189());
        double horiz = Math.hypot(toFront.field_1352, toFront.field_1350);
        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        double facing = (toFront.field_1352 * toOpp.field_1352 + toFront.field_1350 * toOpp.field_1350)
                / Math.max(1e-6, horiz);
        // The front block counts only within 55 degrees of the line to the opponent and 0.8 to 3.2
        // blocks away horizontally.
        return horiz >= 0.8 && horiz <= 3.2 && facing > Math.cos(Math.toRadians(55));
    }

    // stack a column of blocks in front of us toward the opponent
    private boolean buildFront(int step) {
        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        class_2338 standSpot = findStandSpot(toOpp, 1.5);
        class_3218 world = p.method_51469();
        // The space above the stand spot must be empty and must not overlap our own box, or
        // placing a block there would fail.
        if (standSpot == null
                || !world.method_8320(standSpot.method_10084()).method_26215()
                || new class_238(standSpot.method_10084()).method_994(p.method_5829())) return false;
        front = standSpot.method_10084();
        doing = "front block";
        aimLocked = true;
        // each new block goes on top of the previous one
        for (int i = 0; i < step; i++) {
            class_2338 place = standSpot.method_10086(i);
            plan.add(() -> {
                hands.hold(p, class_1802.field_20412);
                hands.lookAt(centerOf(place));
                hands.use();
                return true;
            });
            plan.add(delayStep(1));
        }
        // After the loop front points to the cell above the top block placed, not the top block
        // itself.
        class_2338 topmost = standSpot.method_10086(step);
        plan.add(() -> { front = topmost; aimLocked = false; return true; });
        return true;
    }

    // launch toward the opponent off the front block
    private boolean launchFromFront(int delay) {
        class_3218 world = p.method_51469();
        // The front column needs a solid top under it, and that block must not be the one block
        // type excluded here.
        if (!isSolidTop(world, front.method_10074())
                || world.method_8320(front.method_10074()).method_27852(class_2246.field_10445)) return false;
        if (!hasClearHeight(world, front.method_10084(), 3)
                || p.method_33571().method_1022(centerOf(front)) > 4.4) return false;

        class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        if (pathBlocked(front.method_10084(), toOpp)) return false;
        class_243 predicted = predictOpponent(18);
        // The launch distance is measured from the cell above the front to where the opponent is
        // predicted 18 ticks ahead.
        double target = Tracker.horizontal(predicted.method_1020(class_243.method_24955(front.method_10084())));
        Launch.Schedule schedule = Launch.pick(target, true, 0, delay, random, 0.3);
        if (schedule == null) return false;
        startLaunch(schedule, front.method_10074(), "block");
        return !plan.isEmpty();
    }

    private boolean hasCreeperEgg() { return Hands.has(p, class_1802.field_8503); }

    private boolean wantsAggro() {
        if (opp == null) return false;
        // the aggro window is still open
        if (aggroUntil > tick) return true;
        // health plus absorption on both sides
        double ours = p.method_6032() + p.method_6067();
        double theirs = opp.method_6032() + opp.method_6067();
        // a persona supplies the stance
        if (personaOn) {
            switch (persona.stance()) {
                case "rush" -> {
                    // Rush falls through to the checks below when its test fails, while careful
                    // always decides by itself.
                    if (ours >= 8 && ours >= theirs) return true;
                }
                case "careful" -> { return theirs < 7 && ours >= 10; }
                case "squeeze" -> { if (ours >= theirs - 2) return true; }
                default -> { } // other stances: use the checks below
            }
        }
        if (aggroSituational && sit != null) {
            // opponent open, things calm, not too far behind and within reach
            if (sit.oppOpen() && sit.calm() && sit.lead() >= -aggroSlack && sit.dist <= 18) return true;
            // When situational aggro is on, an unsettled situation always vetoes aggro.
            if (!sit.calm()) return false;
        }
        // Aggro means we lead by at least pressureMargin, or they are under 7 and we are at 10 or
        // more.
        return theirs + pressureMargin <= ours || (theirs < 7 && ours >= 10);
    }

    private static boolean hasNamedItemMatching(class_1799 stack, String needle) {
        return stack.method_31574(class_1802.field_8087)
            && String.valueOf((Object) stack.method_58694(class_9334.field_49651)).contains(needle);
    }

    // arm a bow creeper poke at range
    private boolean tryBowCreeper(double dist, boolean launchTaken) {
        boolean far = bowFar && Config.creeperHitCooldown >= 3 && dist >= bowFarMin;
        // When gateIfSkilled applies, its offsets narrow the range; the far variant loses less at
        // the long end.
        if (dist < bowMinD + gateIfSkilled(-5) || dist > bowMaxD + gateIfSkilled(far ? -4 : -6)
                || !launchTaken && pokesSinceBow < bowAfterPokes
                || !launchTaken && random.method_43058() >= bowChance
                || bowCooldown > 0 || !Hands.has(p, class_1802.field_8102) || !hasArrows()
                || !Hands.has(p, class_1802.field_20412)) return false;
        // no-harm mode needs plain arrows or slowness ones
        if (bowNoHarm && !Hands.has(p, class_1802.field_8107) && !inventoryHasNamed("slowness")) return false;
        // The cooldown and poke count are reset when the poke is armed, before the steps run.
        bowCooldown = 100;
        pokesSinceBow = 0;
        longShot = far;
        // Far shots or shots at 23 blocks and more use 3 hits, nearer ones 2.
        int hits = far || dist >= 23 ? 3 : 2;
        doing = "bowcreeper";
        // stop first, then fire once standing still on the ground
        plan.add(() -> { moveLocked = true; hands.move(""); hands.sprint(false); return true; });
        plan.add(waitUntil(() -> Tracker.horizontal(p.method_18798()) < 0.03 && p.method_24828(), 10));
        plan.add(() -> {
            moveLocked = false;
            if (opp != null) {
                // bowHitsNow holds the hit count only during this technique call and goes back to
                // 0 right after.
                bowHitsNow = hits;
                tryLaunch(true, 0, 9, "bowcreeper");
                bowHitsNow = 0;
            }
            return true;
        });
        return true;
    }

    private boolean hasArrows() {
        return Hands.has(p, class_1802.field_8107) || Hands.has(p, class_1802.field_8087);
    }

    private boolean inventoryHasNamed(String needle) {
        for (int i = 0; i < 36; i++)
            if (hasNamedItemMatching(p.method_31548().method_5438(i), needle)) return true;
        return false;
    }

    // take arrows, except the ones matching keepNamed, out of the inventory until restored
    private void stashItems(String keepNamed) {
        // Any earlier stash is put back first so the same slots are never stashed twice and lost.
        restoreStash();
        class_1661 inv = p.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            boolean stash = st.method_31574(class_1802.field_8107)
                    || st.method_31574(class_1802.field_8087) && !hasNamedItemMatching(st, keepNamed);
            if (stash) {
                // A copy is kept so the slot can be emptied and the stack put back later.
                stashed.put(i, st.method_7972());
                inv.method_5447(i, class_1799.field_8037);
            }
        }
    }

    private void restoreStash() {
        for (Map.Entry<Integer, class_1799> e : stashed.entrySet()) {
            // If the slot was filled meanwhile, the stack is added anywhere in the inventory
            // instead of overwriting.
            if (p.method_31548().method_5438(e.getKey()).method_7960())
                p.method_31548().method_5447(e.getKey(), e.getValue());
            else
                p.method_31548().method_7394(e.getValue());
        }
        stashed.clear();
    }

    // a pitch whose point mass flight passes the target height at the horizontal range
    private static double bestPitchFor(class_243 eye, class_243 target, double speed) {
        double range = Math.hypot(target.field_1352 - eye.field_1352, target.field_1350 - eye.field_1350);
        double dy = target.field_1351 - eye.field_1351;
        double bestPitch = 0;
        double bestErr = 1e9;
        // The search only takes an error that is at least 0.05 better, so among near-equal pitches
        // the lowest wins; positive pitch is upward here.
        for (double pitch = -30; pitch <= 60.0; pitch += 0.25) {
            double rad = Math.toRadians(pitch);
            double vx = speed * Math.cos(rad);
            double vy = speed * Math.sin(rad);
            double x = 0;
            double y = 0;
            for (int tick = 0; tick < 200; tick++) {
                x += vx;
                y += vy;
                vx *= 0.99;
                vy *= 0.99;
                // The mass model uses drag 0.99 and gravity 0.05 per tick, applied after moving.
                vy -= 0.05;
                if (x >= range) {
                    double err = Math.abs(y - dy);
                    if (err < bestErr - 0.05) {
                        bestErr = err;
                        bestPitch = pitch;
                    }
                    break;
                }
            }
        }
        return bestPitch;
    }

    // a look point toward where the opponent will be when a shot of this speed arrives
    private class_243 lookPointAhead(double speed) {
        class_243 eye = p.method_33571();
        class_243 vel = oppTrail[5] != null ? oppTrail[0].method_1020(oppTrail[5]).method_1021(0.2) : class_243.field_1353;
        class_243 target = opp.method_5829().method_1005();
        // The flight time is the horizontal distance over 90 percent of the speed, to allow for
        // drag.
        double flight = Math.hypot(target.field_1352 - eye.field_1352, target.field_1350 - eye.field_1350) / (speed * 0.9);
        class_243 predicted = target.method_1031(vel.field_1352 * flight, 0, vel.field_1350 * flight);
        double pitch = bestPitchFor(eye, predicted, speed);
        class_243 dir = new class_243(predicted.field_1352 - eye.field_1352, 0,
                predicted.field_1350 - eye.field_1350).method_1029();
        double rad = Math.toRadians(pitch);
        // The look point is 30 blocks out along the solved pitch, so looking at it gives that
        // pitch and yaw.
        return eye.method_1031(dir.field_1352 * Math.cos(rad) * 30.0, Math.sin(rad) * 30.0,
                dir.field_1350 * Math.cos(rad) * 30.0);
    }

  private int strafeDir = 1;                    // strafe side, 1 left and -1 right; flips when blocked
  private int hitCooldownUntil;
  // Match tag written into the state record; blank when no match is set.
  String matchId = ""; int matchRound; int matchArena = -1;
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
  static double wallMargin = 6.0;
  private class_243 openDir;

  private boolean startHarmingShot() {
    if (!inventoryHasNamed("harming") || !Hands.has(p, class_1802.field_8102)) return false;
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

  private boolean startSlownessShot(int maxHits) {
    if (!inventoryHasNamed("slowness") || !Hands.has(p, class_1802.field_8399)) return false;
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
      if (opp != null && Hands.has(p, class_1802.field_8634) && Hands.count(p, class_1802.field_8503) >= 3) engagePearl(maxHits); return true; });
    return true;
  }

  /** Melee hit followed by a creeper launch; tried again after comboEvery ticks. */
  private void startMeleeCombo(int maxHits) {
    comboCooldown = comboEvery;
    Tracker.LOG.info("[cbot] {} melee+creeper combo at d {} ({})", hands.name,
        Tracker.fmt(Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()))), sit.summary());
    plan.add(() -> { hands.hold(p, class_1802.field_8528); return true; });
    plan.add(delayStep(1));
    // The hit is skipped when the opponent is 4.2 blocks or more away. The launch is queued either
    // way.
    plan.add(() -> { if (opp != null && p.method_5739(opp) < 4.2) hands.attackDirect(p, opp); return true; });
    // The launch is capped at 2 hits.
    tryLaunch(false, 0, Math.min(2, maxHits), "launch");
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
  String forceTipped(String kind) {
    if (opp == null) return "no opponent";
    // The situation is refreshed before cancelling, because the shot starters log sit.summary()
    // and it may otherwise be stale or null.
    sit = Situation.read(p, opp, pitDepth, Math.max(0.0, p.method_23318() - opp.method_23318()),
       nearestThreat(8.0) == null ? 0 : 1, arenaMargin());
    cancelPlan();
    return (kind.equals("slow") ? startSlownessShot(3) : startHarmingShot())
        ? "tipped " + kind + " shot started" : "no tipped arrow or no bow/crossbow";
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
    for (Map.Entry<String, Tracker.Stat> entry : Tracker.stats(id).entrySet()) {
      explosions += entry.getValue().explosions;
      damage += entry.getValue().damage;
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

  private static int countArrows(class_3222 p) {
    return Hands.count(p, class_1802.field_8107) + Hands.count(p, class_1802.field_8087) + Hands.count(p, class_1802.field_8236);
  }

  /** Comma-separated state record: match tag, item counts, armor, cooldowns, clearance, nearby foreign creepers/TNT and the opponent's held item. */
  private String describeState(class_3218 lvl) {
    // An off-hand totem is counted by adding 1, not by reading the stack size.
    int totems = Hands.count(p, class_1802.field_8288) + (p.method_6079().method_31574(class_1802.field_8288) ? 1 : 0);
    boolean oppTotem = opp.method_6079().method_31574(class_1802.field_8288) || opp.method_6047().method_31574(class_1802.field_8288);
    // Clearance is measured from us, away from the opponent, up to 12 blocks: the room we have to
    // back off.
    double clear = runLength(lvl, p.method_73189(), horizontalDirectionTo(opp.method_73189(), p.method_73189()), 12.0, false);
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
        + countArrows(p) + "," + countArrows(opp) + ","
        + totems + "," + (oppTotem ? 1 : 0) + ","
        + Math.max(0, pearlCooldown) + "," + Tracker.fmt(clear) + "," + Math.max(0, hitCooldownUntil - tick) + "," + creepers + ","
        + Tracker.fmt(creepDist) + "," + oh;
  }

  /** While our own creeper is alive, picks a branch (fire, trap, cannon or pearl) and switches the plan to it. */
  private boolean decideBranch(String reason) {
    if (mine != null && mine.method_5805() && opp != null) {
      double dist = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
      boolean threat = nearestThreat(8.0) != null;
      boolean rush = oppApproach() > 0.15 && dist < 6.0;
      boolean pearlOk = pearlOn && pearlCooldown <= 0 && p.method_24828() && Hands.has(p, class_1802.field_8634)
          && (!pearlHpSafe || Danger.pearlHpOk(p.method_6032() + p.method_6067(), assessDanger(dist)));
      // Without a measured round-trip, pingMs is 0, so the static pingTicks estimate is used.
      // Otherwise the up and down tick counts are summed.
      int ping = pingMs > 0 ? upTicks + downTicks : pingTicks;
      // A cannon plan needs at least one TNT in the inventory. When it is null, "cannon" is
      // neither offered nor chosen by the rule.
      int[] cannon = Hands.count(p, class_1802.field_8626) >= 1 ? findSpot(mine, fuseRemaining(mine), ping) : null;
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
            Tracker.fmt(dist), oppState, threat ? 1 : 0, rush ? 1 : 0, fuseRemaining(mine));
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
          defendUntil = tick + fuseRemaining(mine);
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
          pearlKiteAway();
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

    private int strafeTimer;

    /** Closer than this (horizontally) the opponent counts as "close". */
    static double eatCutDist = 18.0;
    /** Low on health: run away from the opponent. */
    static boolean lowKeep = true;
    static double lowKeepHp = 12.0;

    /** Approach rhythm: dash in, back out to rhythmOut, then wait before the next dash. */
    static boolean rhythm = false;
    static double rhythmHold = 13.0;
    static double rhythmIn = 6.0;
    static double rhythmOut = 12.0;
    /** Dash in only while the opponent is open, and back off once things are no longer calm. */
    static boolean rhythmTimed = false;
    /** Whether the rhythm drives movement at all. */
    static boolean rhythmMove = true;
    /** The wait between dashes, randomized each cycle. */
    static int rhythmWaitMin = 20;
    static int rhythmWaitMax = 60;
    private int rhythmPhase;
    private int rhythmUntil;
    static boolean frontLine = true;

    private String epSkill;
    private int epStart;
    private double[] epStartState;
    private Situation epSit;
    private int edgeScanTick = -99;
    private double edgeMin = 99;

    private int nextLaunchAt;
    static boolean eatGuard = true;
    static boolean eatWallOn = true;
    static double approachMin = 16.0;
    static boolean heightSeek = false;
    static double heightGain = 1.0;

    private void logShadowChoices() {
        double d = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        // Opponent state: S blocking, B using a bow or crossbow, E using another item, - idle.
        char ost = opp.method_6039() ? 'S'
            : opp.method_6115()
            ? !opp.method_6030().method_31574(class_1802.field_8102)
            && !opp.method_6030().method_31574(class_1802.field_8399) ? 'E' : 'B' : '-';
        double[] obs = QNet.obs(d, opp.method_23318() - p.method_23318(),
            p.method_6032() + p.method_6067(),
            opp.method_6032() + opp.method_6067(), ost);
        StringBuilder sb = new StringBuilder();
        String best = "?";
        // Both searches start at -1e9, so the first skill scored always replaces the placeholder.
        double bq = -1e9;
        for (String s : QNet.skills()) {
            double q = QNet.q(obs, s);
            sb.append(' ').append(s).append('=').append(Tracker.fmt(q));
            if (q > bq) {
                bq = q;
                best = s;
            }
        }
        String chosen = kindOf(doing);
        String best2 = "-";
        double b2 = -1e9;
        for (String s : QNet.ALT.names()) {
            double q = QNet.ALT.value(obs, s);
            if (q > b2) {
                b2 = q;
                best2 = s;
            }
        }
        String best3 = QNet.BCQ.best(obs);
        Tracker.LOG.info("[cbot] shadow {} {} chose {} best {} best2 {} best3 {} d {} hp {} {} |{}",
            hands.name, tick, chosen, best, best2, best3, Tracker.fmt(d),
            Tracker.fmt(p.method_6032() + p.method_6067()),
            Tracker.fmt(opp.method_6032() + opp.method_6067()), sb);
    }

    /**
     * Episode ledger. When the doing kind changes, log the finished episode
     * with its starting state and what changed during it, then start a new one.
     */
    private void recordEpisode() {
        String kind = kindOf(doing);
        // An episode of the same kind stays open until it has run 400 ticks, and it is then logged
        // and restarted even if the kind has not changed.
        if (epSkill != null && kind.equals(epSkill) && tick - epStart < 400) {
            return;
        }
        // Short bowcreeper episodes are not closed yet.
        if ("bowcreeper".equals(epSkill) && tick - epStart < 50) {
            return;
        }
        // Wait episodes, and the first call when no start state exists yet, are not logged; a new
        // episode still begins.
        if (epSkill != null && epStartState != null && !epSkill.equals("wait")) {
            double[] d = features();
            Situation s = epSit;
            // The deltas are current features minus the starting snapshot. The start state is read
            // by index: 3 holds distance, 8 and 9 hold the two health values, and 4 to 7 hold the
            // item counts.
            Tracker.LOG.info("[cbot] ep {} skill {} start {} dur {} d {} dy {} hp {} {} oppstate {}{}{}{} thr {} wall {} pit {} eggs {} tnt {} pearls {} gaps {} | dealt {} taken {} self {} dd {} ohp {} mhp {}",
                hands.name, epSkill, epStart, tick - epStart, Tracker.fmt(epStartState[3]),
                Tracker.fmt(s == null ? 0.0 : s.oppPit),
                Tracker.fmt(epStartState[9]), Tracker.fmt(epStartState[8]),
                s != null && s.oppBlocking ? "S" : "-", s != null && s.oppEating ? "E" : "-",
                s != null && s.oppAirborne ? "A" : "-", s != null && s.oppOpen() ? "O" : "-",
                s == null ? 0 : s.threats, s == null ? 99 : (int) s.toWall, s == null ? 0 : Tracker.fmt(s.myPit),
                (int) epStartState[4], (int) epStartState[5], (int) epStartState[6], (int) epStartState[7],
                Tracker.fmt(d[0] - epStartState[0]), Tracker.fmt(d[1] - epStartState[1]),
                Tracker.fmt(d[2] - epStartState[2]), Tracker.fmt(d[3] - epStartState[3]),
                Tracker.fmt(d[8]), Tracker.fmt(d[9]));
        }
        epSkill = kind;
        epStart = tick;
        epStartState = features();
        epSit = sit;
    }

    /** Reports the surroundings and the chosen open direction. */
    String edgeReport() {
        edgeScanTick = -99;
        double mn = scanEdges();
        return String.format("at %.1f %.1f %.1f: least room %.0f, open dir %s, edgeAware %s, nearWall %s",
            p.method_23317(), p.method_23318(), p.method_23321(), mn,
            openDir == null ? "-" : String.format("%.2f,%.2f", openDir.field_1352, openDir.field_1350),
            edgeAware, nearWall());
    }

    private double scanEdges() {
        // The scan runs at most once every 6 ticks; between scans the cached edgeMin and openDir
        // are reused. edgeReport clears edgeScanTick to -99 so that a fresh scan is forced.
        if (tick - edgeScanTick >= 6) {
            edgeScanTick = tick;
            class_3218 s = p.method_51469();
            double[] d = new double[8];
            class_243[] dirs = new class_243[8];
            double mn = 99;
            double rx = 0;
            double rz = 0;
            for (int i = 0; i < 8; i++) {
                // The loop covers eight compass directions spaced 45 degrees apart.
                double a = i * Math.PI / 4;
                dirs[i] = new class_243(Math.cos(a), 0.0, Math.sin(a));
                d[i] = runLength(s, p.method_73189(), dirs[i], 10.0, true);
                mn = Math.min(mn, d[i]);
                // Each direction pushes the repulsion vector away from itself by its missing
                // clearance out of 10. A ray that is fully clear adds nothing, and a ray blocked
                // at 2 pushes back by 8.
                rx -= (10 - d[i]) * dirs[i].field_1352;
                rz -= (10 - d[i]) * dirs[i].field_1350;
            }
            double rl = Math.hypot(rx, rz);
            double best = -1e9;
            for (int i = 0; i < 8; i++) {
                // Directions that point along the repulsion vector, away from nearby edges, get up
                // to 1.5 extra blocks of score. With no repulsion at all the bias is 0, and the
                // raw clearance alone picks openDir.
                double bias = rl > 1e-6 ? 1.5 * (dirs[i].field_1352 * rx + dirs[i].field_1350 * rz) / rl : 0;
                if (d[i] + bias > best) {
                    best = d[i] + bias;
                    openDir = dirs[i];
                }
            }
            edgeMin = mn;
        }
        return edgeMin;
    }

    private boolean inArena(class_243 pos, double margin) {
        if (arenaCenter == null) {
            return true;
        }
        // The arena test measures Chebyshev distance, so the arena is a square of half-width
        // arenaHalf. The margin shrinks that square from every side. With no arena center set,
        // every position counts as inside.
        return Math.max(Math.abs(pos.field_1352 - arenaCenter.field_1352),
            Math.abs(pos.field_1350 - arenaCenter.field_1350)) <= arenaHalf - margin;
    }

    private void moveDirection(String d) {
        boolean ok = isWalkable(d);
        // No safe step: send nothing.
        hands.move(ok ? d : "");
        if (ok) {
            jumpIfBlocked(d);
        }
    }

    /** Jumps when the step ahead calls for it, but never onto the front block. */
    private void jumpIfBlocked(String d) {
        // Jumping is decided only while the bot stands on the ground.
        if (!p.method_24828()) {
            return;
        }
        double yr = Math.toRadians(p.method_36454());
        // These give the horizontal look vector for the yaw, with forward at yaw 0 pointing toward
        // +z. Left and right are that vector rotated a quarter turn either way.
        double fx = -Math.sin(yr);
        double fz = Math.cos(yr);
        class_243 off = switch (d) {
            case "forward" -> new class_243(fx, 0.0, fz);
            case "backward" -> new class_243(-fx, 0.0, -fz);
            case "left" -> new class_243(fz, 0.0, -fx);
            default -> new class_243(-fz, 0.0, fx);
        };
        // A wall needs jumping; the front block does not.
        class_2338 ahead = class_2338.method_49638(p.method_73189().method_1019(off.method_1021(0.7)));
        if (front != null && (ahead.equals(front) || ahead.equals(front.method_10074())
            || ahead.method_10084().equals(front))) {
            return;
        }
        // A jump is sent only when the wall at the probed spot is exactly one block high.
        if (wallHeightAt(p.method_51469(), p.method_73189().method_1019(off.method_1021(0.7))) == 1.0) {
            hands.jump();
        }
    }

    /** Whether the front block's column lies just ahead in the look direction. */
    private boolean isFrontAhead() {
        if (front == null) {
            return false;
        }
        double yr = Math.toRadians(p.method_36454());
        class_243 fwd = new class_243(-Math.sin(yr), 0.0, Math.cos(yr));
        // This samples 0.6, 1.1 and 1.6 blocks ahead. Only the x and z columns are compared, so
        // any height in the front column counts.
        for (double s = 0.6; s <= 1.6; s += 0.5) {
            class_2338 pos = class_2338.method_49638(p.method_73189().method_1019(fwd.method_1021(s)));
            if (pos.method_10263() == front.method_10263() && pos.method_10260() == front.method_10260()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The path ahead in the move direction must have floor within a one-block
     * drop, and, when crater aware, no blast about to go off beside it.
     */
    private boolean isWalkable(String d) {
        double yr = Math.toRadians(p.method_36454());
        double fx = -Math.sin(yr);
        double fz = Math.cos(yr);
        class_243 dir = switch (d) {
            case "forward" -> new class_243(fx, 0.0, fz);
            case "backward" -> new class_243(-fx, 0.0, -fz);
            case "left" -> new class_243(fz, 0.0, -fx);
            default -> new class_243(-fz, 0.0, fx);
        };
        class_3218 s = p.method_51469();
        // Sprinting stretches the probe from 2.0 to 2.5 blocks ahead, in steps of 0.5. That gives
        // three samples, or four when sprinting.
        double probeMax = p.method_5624() ? 2.5 : 2.0;
        for (double d2 = 1.0; d2 <= probeMax + 0.01; d2 += 0.5) {
            Integer g = findLandingY(s, p.method_73189().method_1019(dir.method_1021(d2)), p.method_23318());
            // A spot with no landing found, or with a drop of more than 1.1 below the current
            // feet, makes the whole direction unwalkable.
            if (g == null || p.method_23318() - g > 1.1) {
                return false;
            }
            if (craterAware && isThreatNear(s, p.method_73189().method_1019(dir.method_1021(d2)))) {
                return false;
            }
        }
        return true;
    }

    /** A primed creeper or tnt about to blow close to this spot. */
    private boolean isThreatNear(class_3218 level, class_243 at) {
        class_238 box = new class_238(at, at).method_1014(5.0);
        for (class_1548 c : level.method_8390(class_1548.class, box,
            e -> e.method_5805() && getFuse(e) > 0 && fuseRemaining(e) <= 15)) {
            if (Tracker.horizontal(c.method_73189().method_1020(at)) < 2.5) {
                return true;
            }
        }
        for (class_1541 t : level.method_8390(class_1541.class, box,
            e -> e.method_5805() && e.method_6969() <= 15)) {
            if (Tracker.horizontal(t.method_73189().method_1020(at)) < 3.5) {
                return true;
            }
        }
        return false;
    }

    /** Whether there is ground two blocks further away from the opponent. */
    private boolean hasGroundBehind() {
        if (opp == null) {
            return true;
        }
        class_243 dir = horizontalDirectionTo(opp.method_73189(), p.method_73189());
        Integer ground = findLandingY(p.method_51469(), p.method_73189().method_1019(dir.method_1021(2.0)), p.method_23318());
        // The search looks 2 blocks away from the opponent and accepts at most a 2.1 drop. With no
        // opponent the result is always true.
        return ground != null && p.method_23318() - ground < 2.1;
    }

    private void steer() {
        // Manual control clears the movement inputs every tick unless moveLocked is set, in which
        // case steering leaves the inputs untouched.
        if (manual && !moveLocked) {
            hands.move("");
            hands.sprint(false);
            return;
        }
        if (opp == null || moveLocked) {
            return;
        }
        double d = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        // While eating with a wall between the bot and the opponent, the bot stands still instead
        // of retreating.
        if (doing.equals("eat") && (eatWallOn || eatGuard) && opp != null
            && isBlockedAround(p.method_51469(), horizontalDirectionTo(p.method_73189(), opp.method_73189()))) {
            hands.sprint(false);
            hands.move("");
            return;
        }
        // Low on health: turn away from the opponent and run.
        if (lowKeep && style.equals("all") && !doing.equals("eat") && plan.isEmpty()
            && p.method_6032() + p.method_6067() < lowKeepHp && d < eatCutDist + 3
            && !wantsAggro() && Hands.has(p, class_1802.field_8463)) {
            class_243 dir = horizontalDirectionTo(opp.method_73189(), p.method_73189());
            hands.lookAt(p.method_33571().method_1019(dir.method_1021(4.0)));
            hands.sprint(true);
            steerMove("forward");
            return;
        }
        if (doing.equals("eat") || retreat > 0) {
            // retreat also counts down while eating and may go negative; only values above zero
            // keep the bot backing off.
            retreat--;
            hands.sprint(false);
            // Eating close by: circle instead of backing straight off.
            if (doing.equals("eat") && d < 10) {
                if (--strafeTimer <= 0) {
                    // The strafe side flips every 10 to 19 ticks.
                    strafeTimer = 10 + random.method_43048(10);
                    strafeDir = -strafeDir;
                }
                steerMove(strafeDir > 0 ? "left" : "right");
            } else {
                steerMove("backward");
            }
            return;
        }
        // Tnt and bow styles keep their distance.
        double defaultKeep = style.equals("tnt:wc") ? 15 : style.startsWith("tnt") ? 10 : style.equals("bow") ? 8 : 0;
        if (defaultKeep > 0 && d < defaultKeep) {
            hands.sprint(false);
            steerMove("backward");
            return;
        }
        // Above a grounded opponent: hold between five and nine blocks.
        if (style.equals("all") && level >= 3 && p.method_23318() - opp.method_23318() >= 1.5
            && opp.method_24828() && d <= 22) {
            if (d > 9) {
                hands.sprint(d > 13);
                steerMove("forward");
            } else if (d < 5) {
                steerMove("backward");
            } else {
                hands.move("");
            }
            return;
        }
        // Far away and calm: leave movement to the approach checks.
        if (walkApproach && style.equals("all") && level >= 3 && sit != null && sit.calm() && p.method_24828()
            && d > approachMin && p.method_6032() >= 8.0F
            && p.method_23318() - opp.method_23318() < 1.5 && holeBetween(d) && walkRoundHole(d)) {
            // walkRoundHole has sent the movement round the hole; nothing more is sent here.
            return;
        }
        // Height kept over the opponent: hold position, strafing now and then.
        if (heightSeek && style.equals("all") && level >= 3 && sit != null && sit.calm() && !wantsAggro()
            && p.method_24828() && p.method_23318() - opp.method_23318() >= heightGain - 0.3
            && d >= 6 && d <= farBand() + 4) {
            hands.sprint(false);
            if (--strafeTimer <= 0) {
                strafeTimer = 25 + random.method_43048(20);
                strafeDir = -strafeDir;
            }
            // Once the side flips, the timer starts at 25 to 44. A strafe step is taken only while
            // the timer is above 18, and even then only one time in three.
            if (strafeTimer > 18 && isWalkable(strafeDir > 0 ? "left" : "right") && random.method_43048(3) == 0) {
                hands.move(strafeDir > 0 ? "left" : "right");
            } else {
                hands.move("");
            }
            if (plan.isEmpty()) {
                hands.hold(p, class_1802.field_8503);
            }
            return;
        }
        // The rhythm: dash in, back out to rhythmOut, wait, and hold rhythmHold in between.
        if (rhythm && rhythmMove && style.equals("all") && level >= 3 && !wantsAggro()) {
            // A dash starts only from the resting phase, once the wait and the launch cooldown
            // have both passed, the situation is calm, the bot has a creeper egg, and the opponent is
            // within rhythmHold plus 8.
            if (rhythmPhase == 0 && tick >= rhythmUntil && tick >= nextLaunchAt && sit != null && sit.calm()
                && hasCreeperEgg() && d <= rhythmHold + 8 && (!rhythmTimed || sit.oppOpen())) {
                rhythmPhase = 1;
                rhythmUntil = tick + 60;
                Tracker.LOG.info("[cbot] {} rhythm: in from d {}", hands.name, Tracker.fmt(d));
            }
            // A dash ends 80 ticks after it started, when the bot is within 2 blocks inside
            // rhythmIn, or, when timed, as soon as the situation stops being calm.
            if (rhythmPhase == 1 && (tick > rhythmUntil + 20 || d < rhythmIn - 2
                || (rhythmTimed && sit != null && !sit.calm()))) {
                rhythmPhase = 2;
            }
            if (rhythmPhase == 1) {
                hands.sprint(true);
                steerMove("forward");
                return;
            }
            if (rhythmPhase == 2) {
                // Backing out ends at rhythmOut or 120 ticks after the dash began. The next wait
                // is drawn from min to max; the Math.max keeps the random bound at 1 or more when
                // the two are equal.
                if (d >= rhythmOut || tick > rhythmUntil + 60) {
                    rhythmPhase = 0;
                    rhythmUntil = tick + rhythmWaitMin + random.method_43048(Math.max(1, rhythmWaitMax - rhythmWaitMin));
                } else {
                    hands.sprint(true);
                    steerMove("backward");
                    return;
                }
            }
            // Between dashes, a dead band of plus or minus 2 around rhythmHold avoids jitter; with
            // the default of 13 the bot holds 11 to 15.
            if (d > rhythmHold + 2.0) {
                steerMove("forward");
                hands.sprint(d > rhythmHold + 6.0);
                return;
            }
            if (d < rhythmHold - 2.0) {
                hands.sprint(false);
                steerMove("backward");
                return;
            }
            hands.sprint(false);
            if (--strafeTimer <= 0) {
                strafeTimer = 15 + random.method_43048(25);
                strafeDir = -strafeDir;
            }
            steerMove(strafeDir > 0 ? "left" : "right");
            return;
        }
        // The standoff band: stay between the near and far band, strafing inside it.
        if (style.equals("all") && level >= 3 && !wantsAggro()) {
            if (frontLine && d <= farBand() && d >= nearBand() && isFacingFront()) {
                // On the front line: stand, strafe now and then, and keep the item ready.
                hands.sprint(false);
                if (--strafeTimer <= 0) {
                    strafeTimer = 25 + random.method_43048(20);
                    strafeDir = -strafeDir;
                }
                // On the front line a side step is taken only in the first ticks after each flip,
                // while the timer is above 18, and only when that side is walkable.
                if (strafeTimer > 18 && isWalkable(strafeDir > 0 ? "left" : "right")) {
                    hands.move(strafeDir > 0 ? "left" : "right");
                } else {
                    hands.move("");
                }
                if (plan.isEmpty()) {
                    hands.hold(p, class_1802.field_8503);
                }
                return;
            }
            if (d > farBand()) {
                steerMove("forward");
                hands.sprint(d > farBand() + 4);
                return;
            }
            if (d < nearBand()) {
                hands.sprint(false);
                steerMove("backward");
                return;
            }
            hands.sprint(false);
            if (--strafeTimer <= 0) {
                strafeTimer = 15 + random.method_43048(25);
                strafeDir = -strafeDir;
            }
            steerMove(strafeDir > 0 ? "left" : "right");
            return;
        }
        // Otherwise: close in from afar, back off at contact range, and circle in between.
        if (d > Math.max(9.0, defaultKeep + 6)) {
            steerMove("forward");
            hands.sprint(true);
        } else {
            hands.sprint(false);
            if (d < 3.5) {
                steerMove("backward");
                return;
            }
            if (--strafeTimer <= 0) {
                strafeTimer = 15 + random.method_43048(25);
                strafeDir = -strafeDir;
            }
            steerMove(strafeDir > 0 ? "left" : "right");
        }
    }

    private class_243 launchDir;
    static double rhythmMax = 13.0;
    static double rhythmBackSpeed = 0.05;
    static int launchRest = 0;
    static int launchRestJitter = 0;
    static double delayHitChance = 0.0;
    static int delayHitMin = 6;
    static int delayHitMax = 12;
    static double raisedChance = 0.0;
    private int blockedLogAt;
    private int bowTraceUntil;
    static boolean longAim = false;
    static boolean longDrillTiming = false;
    static double bowDhScale = 1.0;
    private double aimPitch = Double.NaN;
    private int aimDraw;
    private class_243 aimDir;
    private static final double[] LS_ALONG = {0, 0, 0, 0, 1.2, 1.84, 2.42, 2.97,
            3.45, 3.9, 5.2, 6.4, 7.46, 8.44, 9.33, 10.14, 10.87, 11.52, 11.88, 12.09, 12.2};
    private static final double[] LS_UP = {0, 0, 0, 0, 0.4, 0.7, 0.9, 1.1,
            1.2, 1.1, 1.0, 0.9, 0.6, 0.3, -0.1, -0.5, -1.0, -1.0, -1.0, -1.0, -1.0};
    static boolean bowFree = false;
    static double bowSteerMax = 40.0;
    private class_243 steerBase;
    private boolean steerLogged;
    static double bowPitch = -20.0;
    static int bowDraw = 8;
    static int bowJumpWait = 0;
    static int bowGap = 1;
    static String bowStepMove = "none";
    static boolean bowStepJump = true;
    static boolean bowHuman = false;
    static boolean bowLong = false;
    static double longPitch = 0.0;
    static double bowLift = 0.5;
    static int bowHits = 0;
    static double bowMeet = 5.0;

    private void tryLaunch(boolean raised, int firstHit, int maxHits, String technique) {
        if (creeperHeldBack(technique, false)) {
            return;
        }
        // pokes that open an exchange are paced by launchRest
        boolean paced = technique.equals("launch") || technique.equals("close") || technique.equals("block");
        // When launchRest is 0 or the bot is perfect, pacing is off. Otherwise nextLaunchAt, set
        // after each paced launch, blocks new pokes until it has passed.
        if (paced && !perfect && launchRest > 0 && tick < nextLaunchAt) {
            return;
        }
        if (rhythm && paced && opp != null) {
            class_243 toOpp = horizontalDirectionTo(p.method_73189(), opp.method_73189());
            // In rhythm mode, no paced poke is made past rhythmMax blocks, or while the bot is
            // moving away from the opponent faster than rhythmBackSpeed along the line.
            if (Tracker.horizontal(opp.method_73189().method_1020(p.method_73189())) > rhythmMax
                    || p.method_18798().field_1352 * toOpp.field_1352 + p.method_18798().field_1350 * toOpp.field_1350
                    < -rhythmBackSpeed) {
                return;
            }
        }
        if (technique.equals("launch") && !raised && raisedChance > 0.0 && Hands.has(p, class_1802.field_20412)
                && random.method_43058() < raisedChance) {
            raised = true;
        }
        String hitDelay = "normal";
        if (paced && !perfect && firstHit == 0 && delayHitChance > 0.0 && random.method_43058() < delayHitChance) {
            // The delayed first hit is uniform in [delayHitMin, delayHitMax]. Math.max keeps the
            // bound at least 1 when max is below min. With 6 and 12, values 6 to 9 log as "short"
            // and 10 to 12 as "long".
            firstHit = delayHitMin + random.method_43048(Math.max(1, delayHitMax - delayHitMin + 1));
            hitDelay = firstHit <= (delayHitMin + delayHitMax) / 2 ? "short" : "long";
        }
        if (decisionLog && paced) {
            Tracker.LOG.info("[cbot] dec {} {} hitdelay {} first {} technique {}",
                    hands.name, tick, hitDelay, firstHit, technique);
        }
        // Aims at where the opponent is predicted to be 18 ticks ahead, not at where they stand
        // now.
        // with no opponent (a drill), aim 6 blocks along startLaunch's forwardDirection(), the distance force() assumes
        class_243 target = opp != null ? predictOpponent(18) : p.method_73189().method_1019(forwardDirection().method_1021(6.0));
        class_243 dir = horizontalDirectionTo(p.method_73189(), target);
        if (level == 1) {
            // Level 1 turns the line by up to ±0.175 radians.
            dir = rotateYaw(dir, (random.method_43057() - 0.5F) * 0.35F);
        }
        class_2338 spot = findStandSpot(dir, 1.2);
        if (spot == null) {
            return;
        }
        // A raised launch sets the creeper two blocks above the spot, so the path check starts
        // there instead of one block up.
        class_2338 checkFrom = raised ? spot.method_10086(2) : spot.method_10084();
        if (pathBlocked(checkFrom, dir)) {
            // Throttles the blocked-path log to one line per 40 ticks.
            if (blockedLogAt < tick) {
                blockedLogAt = tick + 40;
                Tracker.LOG.info("[cbot] {} {}: block in the creeper's path from {}, not launching",
                        hands.name, technique, Tracker.fmtVec(class_243.method_24955(checkFrom)));
            }
            return;
        }
        double horizontal = Tracker.horizontal(target.method_1020(class_243.method_24955(spot.method_10084())));
        // lower levels misjudge the distance
        double noise;
        switch (level) {
            case 1:
                noise = (random.method_43058() - 0.5) * 3.0;
                break;
            case 2:
                noise = (random.method_43058() - 0.5) * 1.4;
                break;
            default:
                noise = 0.0;
                break;
        }
        double distance = horizontal + noise;
        double margin;
        switch (level) {
            case 1:
                margin = 0.0;
                break;
            case 2:
                margin = 0.15;
                break;
            default:
                margin = 0.3;
                break;
        }
        Launch.Schedule schedule = Launch.pick(distance, raised, firstHit, maxHits, random, margin);
        // A bowcreeper launch overrides the schedule's hit count with bowHitsNow, or falls back to
        // bowHits. Other techniques keep the count the schedule picked.
        int bowHitCount = technique.equals("bowcreeper") ? bowHitsNow > 0 ? bowHitsNow : bowHits : 0;
        if (technique.equals("launch") || technique.equals("block")) {
            pokesSinceBow++;
        }
        if (bowHitCount > 0 && schedule != null) {
            schedule = new Launch.Schedule(schedule.firstHit(), bowHitCount, schedule.sprint(), schedule.raised(),
                    schedule.travel());
        }
        if (schedule == null) {
            return;
        }
        startLaunch(schedule, spot, technique);
        // The rest timer only advances when a launch was actually scheduled. Early returns above
        // leave it untouched.
        if (paced) {
            nextLaunchAt = tick + launchRest + random.method_43048(launchRestJitter + 1);
        }
    }

    // probes the creeper's flight line for solid blocks
    private boolean pathBlocked(class_2338 from, class_243 dir) {
        class_3218 world = p.method_51469();
        class_243 start = class_243.method_24955(from);
        // Samples from 0.8 to 3.0 blocks out in 0.4 steps, so 0.8, 1.2, ... 2.8. Any solid
        // collision shape on the way cancels the launch.
        for (double along = 0.8; along <= 3.0; along += 0.4) {
            for (double height : new double[]{0.2, 1.0, 1.6, 2.4}) {
                // The 2.4 height is only checked from 1.6 blocks out, since the creeper is still
                // low at the start of its arc and only later rises into that band.
                if (!(height > 1.7 && along < 1.6)) {
                    class_2338 cell = class_2338.method_49638(start.method_1019(dir.method_1021(along))
                            .method_1031(0.0, height, 0.0));
                    if (!world.method_8320(cell).method_26220(world, cell).method_1110()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the tick count only when the creeper hit cooldown is 3 or more, otherwise 0.
     */
    private static int gateIfSkilled(int ticks) {
        return Config.creeperHitCooldown >= 3 ? ticks : 0;
    }

    private double currentBowPitch() {
        if (bowLong) return bowPitch;
        // A long shot uses the solved pitch if there is one, then longPitch, then -30 degrees.
        if (longShot) return !Double.isNaN(aimPitch) ? aimPitch : (longPitch != 0.0 ? longPitch : -30.0);
        if (bowFree) return bowPitch;
        if (Config.creeperHitCooldown >= 3 && bowHuman) return -12.0;
        if (Config.creeperHitCooldown >= 3) return Math.max(bowPitch, -18.0);           // short draw flies flat
        return bowPitch;
    }

    private int currentBowDraw() {
        if (bowLong) return bowDraw;
        if (longShot) return aimDraw > 0 ? aimDraw : 9;            // long shot: its own solved tempo
        if (bowFree) return bowDraw;
        if (Config.creeperHitCooldown >= 3 && bowHuman) return 3;
        if (Config.creeperHitCooldown >= 3) return Math.min(bowDraw, 6);
        return bowDraw;
    }

    /**
     * Timed mode, with skilled cooldown and no free, human, or long override, drops the gap and
     * forces a jump wait of at least one tick.
     */
    private boolean isBowTimed() {
        return Config.creeperHitCooldown >= 3 && !bowFree && !bowHuman && !bowLong
                && !(longDrillTiming && longShot);
    }

    private int bowGapTicks() {
        if (isBowTimed()) return 0;
        if (Config.creeperHitCooldown >= 3 && bowHuman) return 2;
        return bowGap;
    }

    private int bowJumpTicks() {
        if (isBowTimed()) return Math.max(1, bowJumpWait);
        if (Config.creeperHitCooldown >= 3 && bowHuman) return 2;
        return bowJumpWait;
    }

    private void planBowCreeper() {
        final int[] time = {0};
        plan.add(() -> { hands.hold(p, class_1802.field_8102); return true; });
        plan.add(waitUntil(() -> {
            // If the creeper is gone, the draw ends at once and the arrow is loosed early.
            if (mine == null || !mine.method_5805()) return true;
            class_243 aimPos = mine.method_5829().method_1005()
                    .method_1019(mine.method_18798().method_1021(bowMeet)).method_1031(0, bowLift, 0);
            hands.lookAt(aimPos);
            hands.useHold();
            // This variant counts only bowDraw ticks and ignores the timed/human draw rules used
            // by planBowShot.
            return ++time[0] >= bowDraw;
        }, 40));
        plan.add(() -> { bowTraceUntil = tick + 30; hands.stopAll(); Tracker.LOG.info("[cbot] {} bowcreeper: arrow loosed at pitch {} after {} ticks of draw, creeper fuse {}", hands.name, bowLift, bowDraw, mine == null ? -1 : getFuse(mine)); return true; });
    }

    private void planBowShot(class_2338 spot) {
        double startY = p.method_23318();
        // long shot: solve this spot's line, or no line = default shot
        aimPitch = Double.NaN; aimDraw = 0; aimDir = null;
        if (longAim && useLongBow() && spot != null && !bowLong) {
            computeLongAim(spot, launchDir != null ? launchDir : forwardDirection());
        }
        final int[] time = {0};
        plan.add(() -> { moveLocked = true; hands.move(""); hands.sprint(false); hands.hold(p, class_1802.field_8102); return true; });
        if (bowStepMove.equals("none")) {
            // When no step is taken, waits up to 8 ticks until the bot is nearly still and on the
            // ground before jumping.
            plan.add(waitUntil(() -> Tracker.horizontal(p.method_18798()) < 0.03
                    && p.method_24828(), 8));
        } else {
            // poke step: walk out along the line, optionally step back again
            final class_243 dir = launchDir != null ? launchDir : forwardDirection();
            plan.add(() -> {
                hands.lookAt(p.method_33571().method_1019(dir.method_1021(4)));
                hands.sprint(bowStepMove.equals("sprint"));
                hands.move("forward");
                return true;
            });
            plan.add(delayStep(3));
            if (bowStepMove.equals("fwdback")) {
                plan.add(() -> { hands.sprint(false); hands.move("backward"); return true; });
                plan.add(delayStep(2));
                plan.add(() -> { hands.move(""); return true; });
            }
        }
        if (bowStepJump) plan.add(() -> { hands.jump(); return true; });
        plan.add(waitUntil(() -> {
            double pitch = currentBowPitch();
            class_243 dir;
            if (aimDir != null) {
                dir = aimDir;
            } else if (spot != null) {
                class_243 face = launchDir != null ? launchDir : forwardDirection();
                class_243 meet = class_243.method_24955(spot).method_1019(face.method_1021(bowMeet));
                dir = horizontalDirectionTo(p.method_73189(), meet);
                // Aiming at a spot below the bot tilts the pitch by the drop angle over bowMeet +
                // 1.2 blocks, scaled by bowDhScale.
                double drop = startY - spot.method_10264();
                pitch += bowDhScale * Math.toDegrees(Math.atan2(drop, bowMeet + 1.2));
            } else {
                dir = launchDir != null ? launchDir : forwardDirection();
            }
            double pr = Math.toRadians(pitch);
            hands.lookAt(p.method_33571()
                    .method_1031(dir.field_1352 * Math.cos(pr) * 4, -Math.sin(pr) * 4,
                            dir.field_1350 * Math.cos(pr) * 4));
            // Keeps looking during the jump wait and only starts drawing after it. The shot is
            // released once wait plus draw ticks have passed.
            if (time[0]++ < bowJumpTicks()) return false;
            hands.useHold();
            return time[0] >= bowJumpTicks() + currentBowDraw();
        }, 40));
        plan.add(() -> { bowTraceUntil = tick + 30; hands.stopAll(); Tracker.LOG.info("[cbot] {} bowcreeper: arrow loosed at pitch {} after {} ticks of draw, creeper fuse {} long {}", hands.name, currentBowPitch(), currentBowDraw(), mine == null ? -1 : getFuse(mine), useLongBow()); if (spot != null) { class_243 dir = launchDir != null ? launchDir : forwardDirection(); class_243 base = class_243.method_24955(spot.method_10084()); String st = "clear"; for (double dd = 0.5; dd <= 8; dd += 0.5) { class_243 probe = base.method_1019(dir.method_1021(dd)); for (double h : new double[]{0.2, 1.0, 1.6}) { class_2338 c = class_2338.method_49638(probe.method_1031(0, h, 0)); if (!p.method_51469().method_8320(c).method_26220(p.method_51469(), c).method_1110()) { st = "blocked " + dd + " h " + h + " " + p.method_51469().method_8320(c).method_26204().method_63499(); break; } } if (!st.equals("clear")) break; } Tracker.LOG.info("[cbot] {} bowpath {} line {} opp {}", hands.name, st, Tracker.fmtVec(dir), opp == null ? "-" : Tracker.fmt(Tracker.horizontal(opp.method_73189().method_1020(base)))); return true; } return true; });
    }

    private String describeState(double deficit) {
        // Space-separated snapshot for the decision log. The field order is fixed, so consumers
        // parsing it depend on it. The wall distance is capped at 99.
        return String.join(" ",
                Tracker.fmt(deficit),
                Tracker.fmt(opp.method_23318() - p.method_23318()),
                Tracker.fmt(p.method_6032() + p.method_6067()),
                Tracker.fmt(opp.method_6032() + opp.method_6067()),
                sit.oppEating ? "1" : "0", sit.oppBlocking ? "1" : "0",
                sit.oppAirborne ? "1" : "0", sit.oppOpen() ? "1" : "0",
                String.valueOf(sit.threats),
                Tracker.fmt(sit.myPit), Tracker.fmt(sit.oppPit), Tracker.fmt(Math.min(sit.toWall, 99.0)),
                String.valueOf(Hands.count(p, class_1802.field_8503)),
                String.valueOf(Hands.count(p, class_1802.field_8626)),
                String.valueOf(Hands.count(p, class_1802.field_8634)),
                String.valueOf(Hands.count(p, class_1802.field_8463)),
                Tracker.fmt(oppApproach()),
                String.valueOf(pearlCooldown), String.valueOf(cannonCooldown), String.valueOf(bowCooldown),
                p.method_24828() ? "1" : "0", recovering ? "1" : "0");
    }

    // vanilla draw: power = min(1, (t^2 + 2t) / 3), arrow speed = 3 * power
    static double bowSpeed(int draw) {
        // Draw ticks become a fraction of a full 20-tick pull. For example, 10 ticks gives d = 0.5
        // and power (0.25 + 1) / 3 ≈ 0.417, so the speed is about 1.25. Twenty ticks or more gives
        // the full speed of 3.0.
        double d = Math.min(1.0, draw / 20.0);
        return 3.0 * Math.min(1.0, (d * d + 2.0 * d) / 3.0);
    }

    // replay the arrow physics; a creeper column catches it when the arrow is there
    static int arrowContact(class_243 pos, class_243 vel, class_243[] cols) {
        // Walks the arrow one tick at a time; cols[t] is the creeper's position on tick t, so the
        // first tick where the arrow sits inside that column is returned. Ticks 0 and 1 have no
        // column and are skipped. Returns -1 when the arrow never meets the creeper within the
        // table.
        for (int t = 1; t < cols.length; t++) {
            class_243 col = cols[t];
            // A column within 1.5 blocks of the tick-2 start is skipped, so an arrow passing
            // through the creeper before it has flown clear does not count as a hit.
            if (col != null && Tracker.horizontal(col.method_1020(cols[2])) >= 1.5) {
                for (int s = 1; s <= 4; s++) {       // check points within the tick
                    class_243 q = pos.method_1019(vel.method_1021(s / 4.0));
                    // The box is 0.9 wide and runs from 0.15 below the column's feet to 1.85 above
                    // them, roughly a creeper's body with some slack.
                    if (Math.abs(q.field_1352 - col.field_1352) <= 0.45
                            && Math.abs(q.field_1350 - col.field_1350) <= 0.45
                            && q.field_1351 >= col.field_1351 - 0.15
                            && q.field_1351 <= col.field_1351 + 1.85) return t;
                }
            }
            pos = pos.method_1019(vel);             // position first, then motion
            // Drag of 0.99 and gravity of 0.05 per tick, applied after the move, matching the
            // order of the step above.
            vel = new class_243(vel.field_1352 * 0.99,
                    vel.field_1351 * 0.99 - 0.05, vel.field_1350 * 0.99);
        }
        return -1;
    }

    // searches draw and pitch for an arrow that meets the creeper's flight near tick 11
    private void computeLongAim(class_2338 spot, class_243 line) {
        // The creeper's flight is rebuilt from the LS_ALONG/LS_UP tables along the poke line.
        // Entries 0 and 1 stay null, and arrowContact skips them.
        class_243 start = class_243.method_24955(spot.method_10084());
        class_243[] cols = new class_243[LS_ALONG.length];
        // Filled from t = 2, leaving cols[0] and cols[1] null.
        for (int t = 2; t < cols.length; t++) {
            cols[t] = start.method_1019(line.method_1021(LS_ALONG[t])).method_1031(0.0, LS_UP[t], 0.0);
        }
        class_243 meet = cols[11];
        int jumpTicks = bowJumpTicks();
        double best = Double.MAX_VALUE;
        // Tries each draw from 6 to 16 ticks. The player's jump height at release is simulated
        // over the wait and draw ticks, with jump speed 0.42, gravity 0.08 and drag 0.98, clamped
        // at the ground.
        for (int draw = 6; draw <= 16; draw++) {
            int airTicks = jumpTicks + draw;
            double rise = 0.0;
            double vy = bowStepJump ? 0.42 : 0.0;
            for (int k = 0; k < airTicks; k++) {
                rise += vy;
                vy = (vy - 0.08) * 0.98;
                if (rise <= 0.0) {
                    rise = 0.0;
                    vy = 0.0;
                }
            }
            // Eye height is 1.62 minus 0.1, which is taken as the arrow's spawn height below the
            // eye.
            class_243 eye = p.method_73189().method_1031(0.0, rise + 1.62 - 0.1, 0.0);
            class_243 dir = horizontalDirectionTo(eye, meet);
            // Uses draw - 1, treating the release tick as not adding power.
            double speed = bowSpeed(draw - 1);
            // Pitch runs downward from -2 to -70 degrees in 0.5 steps. Negative pitch looks up
            // here.
            for (double pitch = -2.0; pitch >= -70.0; pitch -= 0.5) {
                double pr = Math.toRadians(pitch);
                int contact = arrowContact(eye,
                        new class_243(dir.field_1352 * Math.cos(pr) * speed,
                                -Math.sin(pr) * speed, dir.field_1350 * Math.cos(pr) * speed), cols);
                if (contact >= 10 && contact <= 12) {
                    // Only hits on ticks 10 to 12 are accepted. Each tick away from 11 costs 10,
                    // and a faster arrow wins a tie. If nothing qualifies, aimPitch stays NaN and
                    // the default shot is used.
                    double score = Math.abs(contact - 11) * 10 - speed;
                    if (score < best) {
                        best = score;
                        aimPitch = pitch;
                        aimDraw = draw;
                        aimDir = dir;
                    }
                }
            }
        }
        Tracker.LOG.info("[cbot] {} longaim: {} | me {} egg {} c0 {} meet11 {} line {}",
                hands.name,
                Double.isNaN(aimPitch) ? "no late-hit solution, default shot" : "pitch " + aimPitch + " draw " + aimDraw,
                Tracker.fmtVec(p.method_73189()), spot.method_23854(), Tracker.fmtVec(start),
                Tracker.fmtVec(cols[11]), Tracker.fmtVec(line));
    }

    private boolean hasIncomingArrow() {
        Iterator<class_1665> arrows = p.method_51469().method_8390(
                class_1665.class, p.method_5829().method_1014(30.0),
                arrow -> arrow.method_24921() == p && arrow.field_6012 <= 40
                        && arrow.method_18798().method_1027() > 0.0025).iterator();
        if (arrows.hasNext()) {
            arrows.next();
            return true;
        }
        return false;
    }

    private void steerToArrow(class_1548 creeper) {
        if (creeper == null || launchDir == null) return;
        class_1665 arrow = null;
        for (class_1665 candidate : p.method_51469().method_8390(
                class_1665.class, p.method_5829().method_1014(30.0),
                shot -> shot.method_24921() == p && shot.field_6012 <= 40 && shot.method_18798().method_1027() > 0.01)) {
            // Follows the youngest qualifying arrow, which is the most recent shot.
            if (arrow == null || candidate.field_6012 < arrow.field_6012) arrow = candidate;
        }
        if (arrow == null) return;
        class_243 pos = arrow.method_73189();
        class_243 vel = arrow.method_18798();
        class_243 cpos = creeper.method_73189();
        double creeperY = creeper.method_23318();
        class_243 landing = null;
        for (int k = 0; k < 40; k++) {
            pos = pos.method_1019(vel);
            vel = vel.method_1021(0.99).method_1031(0, -0.05, 0);
            // Replays the arrow's flight for up to 40 ticks. Falling more than a block below the
            // creeper's feet counts as a miss.
            if (pos.field_1351 < creeperY - 1.0) break;          // past it without landing = miss
            // A landing point must be at least 0.8 blocks off the creeper horizontally, so an
            // arrow still passing through its own body is ignored.
            if (pos.field_1351 >= creeperY - 0.2 && pos.field_1351 <= creeperY + 2.0
                    && Tracker.horizontal(pos.method_1020(cpos)) >= 0.8) { landing = pos; break; }
        }
        if (landing == null) return;                     // missing shot: leave the line alone
        // steerBase holds the first poke line, so repeated steering can never drift past
        // bowSteerMax from it in total.
        if (steerBase == null) steerBase = launchDir;
        class_243 want = horizontalDirectionTo(cpos, landing);
        // Rejects a turn wider than bowSteerMax degrees from the base line, comparing the cosine
        // of the angle.
        if (want.field_1352 * steerBase.field_1352 + want.field_1350 * steerBase.field_1350
                < Math.cos(Math.toRadians(bowSteerMax))) return;
        if (!steerLogged) {
            steerLogged = true;
            Tracker.LOG.info("[cbot] {} bowsteer: poke line turned {} deg toward the arrow at {} ({} out)",
                    hands.name, Tracker.fmt(Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0,
                            want.field_1352 * launchDir.field_1352 + want.field_1350 * launchDir.field_1350))))),
                    Tracker.fmtVec(landing), Tracker.fmt(Tracker.horizontal(landing.method_1020(cpos))));
        }
        launchDir = want;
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

	static String launchStep = "forward";
	private int nextHit, lastHit, hitsDone;
	private class_1541 web;
	private String closeMove = "";
	static int bowLongGap = 3;
	static boolean bowSteer = false;
	static int bowFirstHit = 0;
	static boolean bowHold = false;
	static int bowHoldMax = 8;
	static int cannonDelay = 0;
	static boolean bowFirst = true;
	static boolean bowAfterHit = false;
	static String recipeGuard = "auto";
	private static final double[] RAISED_HURT = { 12, 5, 8, 4, 5, 2, 2, 0 };
	private boolean noWall;
	static int guardSlack = 0;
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
		closeMove = launchStrafeDir(tech);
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
			plan.add(() -> decideBranch(tech));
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
		String scheduleId = sch.id();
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
			int stopFuse = getFuseTime(mine) - 2;
			if (tech.startsWith("cal:"))
				Tracker.LOG.info("[cbot] trace {} fuse {} vel {} ground {} dist {} botx {} branch {} sprint {}", scheduleId, fuse,
						Tracker.fmtVec(mine.method_18798()), mine.method_24828(),
						Tracker.fmt(Math.sqrt(p.method_5858(mine))),
						Tracker.fmt(p.method_23317()), !isInReach(mine) ? "chase" : fuse < firstHit ? "approach" : "hitting", p.method_5624());
			if (fuse >= stopFuse)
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
			boolean driftsOut = !isCutRhythm() && !isWithinReachFrom(mine, mine.method_18798());
			if (hitsDone >= hits)
				return true;
			// Hits are paced by nextHit. An early hit is allowed only when the creeper would
			// otherwise drift out of reach, and even then at least 2 ticks after the last hit.
			if ((hitsDone >= (isCutRhythm() ? 5 : 99) || (tick < nextHit && (!driftsOut || tick - lastHit < 2)))
					|| (tech.equals("bowcreeper") && bowHold && hitsDone >= 1 && tick - lastHit < bowHoldMax
							&& hasIncomingArrow())
					|| (tech.equals("bowcreeper") && useLongBow() ? !isHitWorthwhile(mine) : !isHittable(mine)))
				return false;
			Tracker.LOG.info("[cbot] {} {} {} hit at fuse {} first {} dist {}", hands.name, tech, scheduleId, fuse, firstHit,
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
		BlastTable.Sample cs = cannonPlan.shot();
		final int delay = cannonDelay > 0 ? cannonDelay : cs.level();
		Tracker.LOG.info("[cbot] {} cannon pick: tnt at creeper{} lead {} ({}, bursts {} up), lands {} from the target",
				hands.name,
				"+(" + (tntFoot.method_10263() - mineFoot.method_10263()) + ","
						+ (tntFoot.method_10260() - mineFoot.method_10260()) + ")",
				delay, cannonShape.name().toLowerCase(), Tracker.fmt(cs.reach()), Tracker.fmt(cannonPlan.error()));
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
				boolean blocksLine = mine.method_5829().method_992(p.method_33571(), tntCenter).isPresent();
				hands.lookAt(tntCenter);
				Tracker.expect(id, class_1541.class, "cannon", class_243.method_24955(tntFoot.method_10084()));
				hands.use();
				web = null;
				boolean inCage = mine.method_5829().method_994(new class_238(tntFoot.method_10084()));
				Tracker.LOG.info(
						"[cbot] cannon step tnt placed, creeper blocks line {}, in tnt block {}, walked {}, fuse {}", blocksLine,
						inCage, Tracker.fmt(Tracker.horizontal(mine.method_73189().method_1020(
								class_243.method_24955(mineFoot.method_10084())))),
						getFuse(mine));
			}
			// After the TNT goes down the bot backs off for 12 ticks.
			retreat = 12;
			return true;
		});
		class_243 tntPos = class_243.method_24955(tntFoot.method_10084());
		plan.add(waitUntil(() -> {
			web = findNearestTnt(tntPos, 2);
			if (web == null)
				return false;
			int got = mine != null && mine.method_5805() ? getFuseTime(mine) - getFuse(mine) : -1;
			Tracker.LOG.info("[cbot] cannon lead wanted {} got {} (expects {} blocks)", delay, got,
					Tracker.fmt(BlastTable.baseValue(delay)));
			return true;
		}, 6));
		class_243[] lastPos = { null };
		plan.add(waitUntil(() -> {
			if (web == null || !web.method_5805()) {
				if (lastPos[0] != null)
					Tracker.LOG.info("[cbot] cannon result: wanted {} out, went {} out, missed the target by {}",
							Tracker.fmt(Tracker.horizontal(target.method_1020(tntPos))),
							Tracker.fmt(Tracker.horizontal(lastPos[0].method_1020(tntPos))),
							Tracker.fmt(Tracker.horizontal(lastPos[0].method_1020(target))));
				return true;
			}
			// The last position is extrapolated one tick ahead horizontally, so the logged landing
			// point includes the final tick of travel.
			lastPos[0] = web.method_73189().method_1031(web.method_18798().field_1352, 0, web.method_18798().field_1350);
			Tracker.LOG.info("[cbot] cannon trace d{} fuse {} vel {} y {} flat {}", delay, web.method_6969(),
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
	private static double interpolateHurt(double[] table, double dist) {
		// Maps a horizontal distance onto the table: 1.5 blocks gives index 0, 2.5 gives 2, and
		// 2.75 lands halfway between entries 2 and 3. With OPEN_HURT that is 9 + (7 - 9) * 0.5 =
		// 8.
		double f = (dist - 1.5) / 0.5;
		// Anything nearer than 1.5 blocks takes the first entry, so the table never reads a
		// negative index.
		if (f <= 0)
			return table[0];
		// Past the last entry (5.0 blocks for an eight-entry table) the last value holds up to 6
		// blocks, and beyond 6 the cost is 0.
		if (f >= table.length - 1)
			return dist > 6 ? 0 : table[table.length - 1];
		// Truncation is a floor here because f is already known to be positive, and i + 1 stays
		// within the table since f < length - 1.
		int i = (int) f;
		return table[i] + (table[i + 1] - table[i]) * (f - i);
	}

	private static boolean recipeAllows(String kind) {
		return recipeGuard.equals("auto") || recipeGuard.contains(kind);
	}

	private Guard assessGuard(class_3218 world, class_2338 origin, TrajectoryPreset recipe, int rot, boolean mirror,
			List<Placement> defenses, boolean viaShield, class_243 me) {
		int order = 0;
		Placement creeperB = null;
		for (Placement e : defenses) {
			order = Math.max(order, placementOrder(e));
			if (e.part().kind() == TrajectoryPreset.ShotKind.CREEPER_B)
				creeperB = e;
		}
		// The slack is the ticks left in a 20-tick window once the latest defensive placement has
		// been made. Each guard below needs a minimum slack, so later placements leave fewer
		// guards open.
		int slack = 20 - order;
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
						class_243.method_24955(class_2338.method_49638(me).method_10069(dx, 0, dz)));
				// The wall block must not overlap the bot's own box once that box is moved to the
				// position it is judged from, or the placement would land inside the player.
				boolean fits = spot != null && world.method_8320(spot.method_10084()).method_26215()
						&& !new class_238(spot.method_10084())
								.method_994(p.method_5829().method_997(me.method_1020(p.method_73189())));
				// The wall spot may not reuse any defence's ground or standing block, nor the
				// creeper origin itself, so placements never share a block.
				for (Placement e : defenses)
					fits &= !e.ground().equals(spot) && !e.on().equals(spot);
				fits &= spot != null && !spot.equals(origin);
				// The wall is kept only if its centre is within 4.4 blocks of the eye at the
				// judged position.
				if (fits && me.method_1031(0, p.method_5751(), 0).method_1022(centerOf(spot)) <= 4.4)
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
		if (creeperB != null) {
			// The second creeper's window is stretched by its part's extra ticks and shortened by
			// 2 when a wall is also being placed.
			int slackB = 20 + creeperB.part().delay() - order - (wall != null ? 2 : 0);
			shieldB = recipeAllows("shield") && slackB >= 7 + upTicks + guardSlack;
			class_243 mineSpot = class_243.method_24955(creeperB.on().method_10084());
			double horiz = Tracker.horizontal(mineSpot.method_1020(me));
			double[] curve = creeperB.part().flagged() ? RAISED_HURT : OPEN_HURT;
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
					: hidden ? (creeperB.part().flagged() ? Math.min(2, interpolateHurt(RAISED_HURT, horiz)) : 0)
							: interpolateHurt(curve, horiz);
		}
		// For recipes named "tnt-", the main blast cost is replaced by the TNT placed before the
		// latest placement. Each is weighted by 1.33, at three quarters of its straight-line
		// distance, so nearby TNT counts as closer and heavier.
		if (recipe.name().startsWith("tnt-")) {
			hurt = 0;
			for (Placement e : defenses)
				if (e.part().kind() == TrajectoryPreset.ShotKind.TNT && placementOrder(e) < order)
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

	static boolean recipeForward = true;
	static double recipeMaxTurn = 100.0;
	static double recipeMaxHurt = 6.0;
	static boolean heightAware = true;
	static double recipeMaxRise = 2.0;
	private final Map<String, Integer> rejects = new TreeMap<>();
	static boolean recipeStep = true;
	static double planReach = 4.4;
	static double coachReach = 3.3;
	static double coachMaxMiss = 4.0;
	static int coachGap = 8;
	static boolean coachFront = false;
	static int coachGuardSlack = 6;
	static double coachHpFloor = 8.0;
	static double coachTntReach = 2.6;
	static int coachMaxRaised = 1;
	static double coachMinCell = 1.9;
	static double coachMinDist = 0.0;
	private int coachTier;
	// per-sector best plan and its cost while a coach search runs; null otherwise
	private RecipePlan[] sectorBest;
	private double[] sectorCost;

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
			if (shot.kind() == TrajectoryPreset.ShotKind.CREEPER_B && recipe.group() == 3) {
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
		List<TrajectoryPreset> candidates = new ArrayList<>(TrajectoryPreset.findPresets("any"));
		candidates.addAll(TrajectoryPreset.findPresets("dunk"));
		candidates.addAll(TrajectoryPreset.findPresets("wc"));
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
					int due = placementOrder(new Placement(shot, class_2338.field_10980));
					ok &= due >= 0;
					dues.add(due);
				}
				if (recipe.group() != 0) { dues.add(potionDue(recipe)); }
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
		sectorCost = new double[8];
		// Every sector starts at Double.MAX_VALUE, so the first plan found in a sector always
		// fills it.
		Arrays.fill(sectorCost, Double.MAX_VALUE);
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
			sectorCost = null;
		}
		return plans;
	}

	private CoachPlan toCoachPlan(RecipePlan plan) {
		List<CoachStep> steps = new ArrayList<>();
		for (Placement placement : plan.parts()) {
			steps.add(new CoachStep(placement.part().kind(), placement.on(), placement.ground(), placement.part().flagged(),
					placementOrder(placement)));
		}
		if (plan.r().group() != 0) {
			steps.add(new CoachStep(TrajectoryPreset.ShotKind.POTION, plan.a(), plan.a(), false, potionDue(plan.r())));
		}
		// The steps are sorted by due tick, as CoachStep requires.
		steps.sort((step, other) -> Integer.compare(step.due(), other.due()));
		double[] off = plan.r().rotateOffset(plan.rot(), plan.mirror());
		// The landing point is the centre of the top of cell A, shifted by the recipe's rotated
		// landing offset.
		return new CoachPlan(plan.r().name(), plan.a(), steps,
				class_243.method_24955(plan.a().method_10084()).method_1031(off[0], 0.0, off[1]), plan.miss(),
				plan.r().group(), plan.guard().shieldA() ? "shield" : plan.guard().step() ? "step" : "none", plan.hurt(),
				coachTier);
	}

	private RecipePlan findPlan(List<TrajectoryPreset> recipes, class_243 target, class_243 me) {
		class_3218 level = p.method_51469();
		class_243 eye = me.method_1031(0.0, p.method_5751(), 0.0);
		class_238 box = p.method_5829().method_997(me.method_1020(p.method_73189()));
		class_2338 origin = class_2338.method_49638(me);
		double best = Double.MAX_VALUE;
		RecipePlan plan = null;
		Integer targetGround = findLandingY(level, target, target.field_1351 + 0.5);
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
						&& !(eye.method_1022(centerOf(ground)) > planReach) && (!coachFront || (sectorBest != null || !(dx
						* (target.field_1352 - me.field_1352) + dz * (target.field_1350 - me.field_1350) < 0.0))
						&& !(Tracker.horizontal(class_243.method_24955(ground).method_1020(me)) < coachMinCell))) {
					cells[(dx + 3) * 7 + dz + 3] = ground;
				} else {
					badCells++;
				}
			}
		}
		for (TrajectoryPreset recipe : recipes) {
			if (recipeForward && recipe.maxAlignment() > 0.5) { continue; }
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
							double dir = recipe.rotatedYaw(rot, mirror);
							// This folds the difference into a signed angle in [-180, 180). For
							// example, dir 350 and bearing 10 give -20, which is within the
							// 25-degree limit.
							if (Math.abs(((dir - bearing) % 360.0 + 540.0) % 360.0 - 180.0) > 25.0) {
								wrongDir++;
								continue;
							}
							double[] off = recipe.rotateOffset(rot, mirror);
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
							double burstHeight = LookupTable.lookup(recipe.name());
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
							if (score >= (sectorBest != null ? sectorCost[sector] : best)) { continue; }
							List<Placement> parts = new ArrayList<>();
							boolean ok = true;
							for (TrajectoryPreset.Shot shot : recipe.shots()) {
								int[] rel = TrajectoryPreset.rotateCell(shot.x(), shot.y(), rot, mirror);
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
								if (eye.method_1022(centerOf(placement.on())) > reach
										|| shot.flagged() && eye.method_1022(centerOf(ground)) > planReach) {
									countReject("part reach");
									ok = false;
									break;
								}
								parts.add(placement);
							}
							if (!ok) { continue; }
							if (sightBlocked(eye, cell, parts)) {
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
								if (cost < sectorCost[sector]) {
									sectorCost[sector] = cost;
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
		return tryRecipe(candidates, pos, recipeStep);
	}

    static boolean teleportAbort = false;
    static double recipeMaxMiss = 2.0;
    private String recipeFailKey = "";
    private int recipeFailTick = -99;
    private class_243 recipeFailAt = class_243.field_1353;
    private class_243 recipeFailTarget = class_243.field_1353;
    private class_243 fanAt;
    private boolean noCreeperBuild;
    private int guardStage;
    private double[] cannonAimStart;

    /** Picks the best recipe spot and queues the whole build and the shot's result log. */
    private boolean tryRecipe(List<TrajectoryPreset> recipes, class_243 target, boolean allowMove) {
        if (creeperHeldBack("recipe", true)) return false;
        if (teleportAbort && isNearPearlFrom()) return false;
        // Skip a recipe that just failed from nearly the same spot for nearly the same target.
        String failKey = recipes.isEmpty() ? "" : recipes.get(0).name() + recipes.size();
        // The failure memo lasts 20 ticks and matches only within 1 block of the bot and 2 blocks
        // of the target (squared distances 1 and 4).
        if (failKey.equals(recipeFailKey) && tick - recipeFailTick < 20
                && p.method_73189().method_1025(recipeFailAt) < 1.0
                && target.method_1025(recipeFailTarget) < 4.0) return false;
        class_3218 level = p.method_51469();
        double allow = recipeMaxMiss;
        // Scatter recipes are allowed a miss of at least 3.5.
        if (!recipes.isEmpty() && recipes.get(0).name().startsWith("scatter")) allow = Math.max(allow, 3.5);
        class_243 here = p.method_73189();
        rejects.clear();
        RecipePlan plan = findPlan(recipes, target, here);
        // A plan over the miss limit does not set the bar for step spots; any within-limit spot
        // can win. A limit of zero or NaN disables the check.
        double bestCost = plan != null && (!(allow > 0) || !(plan.miss() > allow))
                ? plan.cost() : Double.MAX_VALUE;
        // Nearby standing spots are tried too; walking there costs 0.4 per block.
        class_243 stepTo = null;
        if (allowMove) {
            class_2338 feet = p.method_24515();
            for (int sx = -2; sx <= 2; sx++) for (int sz = -2; sz <= 2; sz++) {
                // Only the 20 cells within distance √5 are tried, which leaves out the corners of
                // the 5x5 square.
                if ((sx == 0 && sz == 0) || sx * sx + sz * sz > 5) continue;
                class_2338 floor = feet.method_10069(sx, -1, sz);
                if (!isSolidTop(level, floor) || !hasClearHeight(level, floor.method_10084(), 2)) continue;
                class_243 spot = class_243.method_24955(floor.method_10084());
                double walk = Tracker.horizontal(spot.method_1020(here));
                // The walk alone already costs more than the best plan.
                if (0.4 * walk >= bestCost) continue;
                RecipePlan alt = findPlan(recipes, target, spot);
                if (alt == null || (allow > 0 && alt.miss() > allow)) continue;
                if (alt.cost() + 0.4 * walk < bestCost) { bestCost = alt.cost() + 0.4 * walk; stepTo = spot; }
            }
        }
        if (stepTo != null) {
            class_243 approach = stepTo;
            doing = "recipe step";
            aimLocked = true;
            moveLocked = true;
            Tracker.LOG.info("[cbot] {} recipe {}: stepping {} to {} for a better shot",
                    hands.name, recipes.get(0).name(),
                    Tracker.fmt(Tracker.horizontal(approach.method_1020(here))),
                    class_2338.method_49638(approach).method_23854());
            this.plan.add(waitUntil(() -> {
                class_243 gap = approach.method_1020(p.method_73189());
                // Within 0.2 blocks counts as arrived. The 30-tick limit ends the walk anyway if
                // it never gets there.
                if (Math.hypot(gap.field_1352, gap.field_1350) < 0.2) { hands.move(""); return true; }
                hands.lookAt(approach.method_1031(0, p.method_5751(), 0));
                hands.sprint(false);
                moveDirection("forward");
                return false;
            }, 30));
            // Waits up to 6 ticks for the bot to stop drifting before planning again, so the new
            // position is stable.
            this.plan.add(waitUntil(() -> Tracker.horizontal(p.method_18798()) < 0.02, 6));
            this.plan.add(() -> {
                // Plan again from the new spot, without another step.
                if (!tryRecipe(recipes, target, false)) moveLocked = false;
                return true;
            });
            return true;
        }
        if (plan == null) {
            Tracker.LOG.info("[cbot] {} recipe {}: no spot where every part is reachable; thrown out {}",
                    hands.name, recipes.isEmpty() ? "?" : recipes.get(0).name(), rejects);
            recipeFailKey = failKey;
            recipeFailTick = tick;
            recipeFailAt = p.method_73189();
            recipeFailTarget = target;
            return false;
        }
        if (allow > 0 && plan.miss() > allow) {
            Tracker.LOG.info("[cbot] {} recipe {}: best landing is {} from the target, over {}; not building", hands.name, recipes.get(0).name(), Tracker.fmt(plan.miss()), Tracker.fmt(allow));
            return false;
        }
        TrajectoryPreset recipe = plan.r();
        class_2338 anchor = plan.a();
        double dir = plan.dir();
        int rot = plan.rot();
        boolean mirror = plan.mirror();
        double turn = plan.turn();
        List<Placement> parts = plan.parts();
        Guard guard = mixGuard(plan);
        double miss = plan.miss();
        double hurt = plan.hurt();
        doing = "recipe " + recipe.name();
        guardStage = 0;
        double[] fl = recipe.rotateOffset(rot, mirror);
        fanAt = class_243.method_24955(anchor.method_10084())
                .method_1031(fl[0], 0.5, fl[1]);
        aimLocked = true;
        moveLocked = true;
        hands.move("");
        hands.sprint(false);
        Tracker.stat(id, "recipe " + recipe.name()).used++;
        StringBuilder partLog = new StringBuilder();
        for (Placement pl : parts)
            partLog.append(' ').append(pl.part().kind() == ShotKind.CREEPER_B ? "B" : "T")
                    .append(pl.part().flagged() ? "^" : "")
                    .append(pl.on().method_10084().method_23854().replace(" ", ""));
        if (opp != null) {
            // Average velocity over the trail: the newest-minus-oldest gap divided by 5 intervals.
            // It is zero until the trail has filled.
            class_243 pv = oppTrail[oppTrail.length - 1] == null ? class_243.field_1353
                    : opp.method_73189().method_1020(oppTrail[oppTrail.length - 1])
                            .method_1021(1.0 / (oppTrail.length - 1));
            cannonAimStart = new double[]{tick, opp.method_23317(),
                    opp.method_23321(), pv.field_1352, pv.field_1350};
        }
        Tracker.LOG.info("[cbot] {} recipe {}: creeper A at {}, predicted to land {} off, expects {} hp of its own blasts behind guard {}, {} blocks; parts{}; bot at {}",
                hands.name, recipe.name(), anchor.method_10084().method_23854(), Tracker.fmt(miss),
                Tracker.fmt(hurt), guard.describe(), Tracker.fmt(recipe.distance()), partLog,
                p.method_24515().method_23854());
        // Raised parts need a block under them first.
        for (Placement pl : parts) {
            if (!pl.part().flagged()) continue;
            this.plan.add(() -> {
                hands.hold(p, class_1802.field_20412);
                return true;
            });
            this.plan.add(placeWhenAimed(pl.ground(), centerOf(pl.ground()), "recipe block",
                    hands::use));
            // Up to 4 ticks are given for the block to appear before moving on, whether or not it
            // did.
            this.plan.add(waitUntil(() -> !level.method_8320(pl.ground().method_10084()).method_26215(), 4));
        }
        // Recipes named "tnt-" place no creeper A; they time the build from a fixed 20-tick fuse
        // instead.
        boolean noCreeper = recipe.name().startsWith("tnt-");
        noCreeperBuild = noCreeper;
        // A creeper B with a negative lead goes down before creeper A.
        Placement firstB = null;
        // If several creeper B parts qualify, the last one in the list is used.
        for (Placement pl : parts) if (pl.part().kind() == ShotKind.CREEPER_B && pl.part().delay() <= -1) firstB = pl;
        this.plan.add(() -> {
            hands.hold(p, class_1802.field_8503);
            return true;
        });
        if (noCreeper) {
            mine = null;
        } else if (firstB != null) {
            Placement bp = firstB;
            int[] placedAt = {-1};
            this.plan.add(placeWhenAimed(bp.on(), centerOf(bp.on()), "recipe creeper B first", () -> {
                Tracker.expect(id, class_1548.class, "recipe", recipe.name(),
                        class_243.method_24955(bp.on().method_10084()));
                hands.use();
                placedAt[0] = tick;
                Tracker.LOG.info("[cbot] recipe {} placed creeper B first at {}", recipe.name(), bp.on().method_10084().method_23854());
            }));
            this.plan.add(delayStep(1));
            // Creeper A follows once B's lead has passed, aimed or at most two ticks later.
            this.plan.add(waitUntil(() -> {
                hands.lookAt(centerOf(anchor));
                // The lead is negative here, so -lead is the tick delay after B. Until it passes,
                // the bot only aims.
                if (tick - placedAt[0] < -bp.part().delay()) return false;
                if (p.method_5745(4.5, 1.0f, false) instanceof class_3965 hit
                        && hit.method_17777().equals(anchor)) {
                    // Aimed at the anchor: place now.
                } else if (tick - placedAt[0] < -bp.part().delay() + 2) { return false; }
                Tracker.expect(id, class_1548.class, "recipe", recipe.name(),
                        class_243.method_24955(anchor.method_10084()));
                hands.use();
                mine = null;
                return true;
            }, 30));
        } else {
            this.plan.add(placeWhenAimed(anchor, centerOf(anchor), "recipe creeper A", () -> {
                Tracker.expect(id, class_1548.class, "recipe", recipe.name(),
                        class_243.method_24955(anchor.method_10084()));
                hands.use();
                mine = null;
            }));
        }
        if (!noCreeper) {
            if (firstB != null) {
                // Pick up creeper A: an own or untagged creeper standing on the anchor cell.
                class_243 blockPoint = class_243.method_24955(anchor.method_10084());
                this.plan.add(waitUntil(() -> {
                    for (class_1548 c : p.method_51469().method_8390(class_1548.class,
                            new class_238(anchor.method_10084()).method_1014(1.0), e -> true)) {
                        Tracker.Tag tag = Tracker.tag(c);
                        // Creepers tagged to another player are skipped, so that B or a foreign
                        // creeper is not taken for A.
                        if (tag != null && !tag.owner.equals(id)) continue;
                        if (Tracker.horizontal(c.method_73189().method_1020(blockPoint)) < 0.9) {
                            mine = c;
                            return true;
                        }
                    }
                    return false;
                }, 6));
            } else {
                this.plan.add(waitUntil(() -> (mine = findFreshCreeper(anchor.method_10084(), "recipe")) != null, 6));
            }
        }
        List<Placement> ordered = new ArrayList<>(parts);
        if (firstB != null) ordered.remove(firstB);
        // Recipes with a potion mode get a splash throw as an extra part.
        if (recipe.group() != 0) {
            int potionFuse = 1;
            for (Placement pl : parts)
                if (pl.part().kind() == ShotKind.CREEPER_B && recipe.group() == 3)
                    potionFuse = Math.max(1, pl.part().delay() + 1);
            ordered.add(new Placement(new Shot(ShotKind.POTION, 0, 0, false, potionFuse), anchor));
        }
        ordered.sort(Comparator.comparingInt(Brain::placementOrder));
        int[] index = {0};
        boolean[] chargeChecked = {false};
        int[] aimWait = {0};
        List<class_243> tntSpots = new ArrayList<>();
        // Health lost during the shot; a totem pop counts the whole health before it.
        int popsBefore = countTotemPops();
        // The slots are: last seen health plus absorption, health lost so far, and the totem pop
        // count last seen. They are kept in one array so the lambdas can update them.
        float[] hpTrack = {p.method_6032() + p.method_6067(), 0.0F, popsBefore};
        Runnable trackHp = () -> {
            float hp = p.method_6032() + p.method_6067();
            int pops = countTotemPops();
            // A pop restores health, so a plain drop in health would miss the damage. The whole
            // health before the pop is counted as lost instead.
            if (pops > hpTrack[2]) {
                hpTrack[1] += hpTrack[0];
                hpTrack[2] = pops;
            } else {
                hpTrack[1] += Math.max(0.0F, hpTrack[0] - hp);
            }
            hpTrack[0] = hp;
        };
        int maxLead = 0;
        for (Placement pl : parts)
            if (pl.part().kind() == ShotKind.TNT) maxLead = Math.max(maxLead, pl.part().delay());
        // Without a creeper the fuse is counted from a start set by the longest TNT lead.
        int timerBase = 20 - maxLead - 1;
        int[] timerStart = {-1};
        this.plan.add(waitUntil(() -> {
            trackHp.run();
            // If creeper A was never found, nothing is placed and the step ends at once.
            if (mine == null && !noCreeper) return true;
            if (noCreeper && timerStart[0] < 0) timerStart[0] = tick;
            // The no-creeper fuse counts up from timerBase while the plan runs; placements stop
            // being gated once it reaches 20.
            int fuse = noCreeper ? timerBase + (tick - timerStart[0]) : seenFuse(mine);
            boolean lit = noCreeper ? fuse < 20 : mine.method_5805();
            int total = noCreeper ? 20 : getFuseTime(mine);
            class_243 impact = class_243.method_24955(anchor.method_10084());
            // Once creeper A is knocked off its cell, stop placing.
            if (!noCreeper && mine.method_5805()
                    && Tracker.horizontal(mine.method_73189().method_1020(impact)) > 1.0
                    && index[0] < ordered.size()) {
                Tracker.LOG.info("[cbot] {} recipe {}: creeper A knocked {} off its cell, stopping the build",
                        hands.name, recipe.name(), Tracker.fmt(Tracker.horizontal(mine.method_73189().method_1020(impact))));
                // Jumping the index to the end skips every remaining part but still lets the guard
                // run.
                index[0] = ordered.size();
            }
            if (!noCreeper && recipe.group() != 0 && !chargeChecked[0] && mine.method_5805()
                    && fuse >= getFuseTime(mine) - 1) {
                chargeChecked[0] = true;
                Tracker.LOG.info("[cbot] {} recipe {} charge check: A {} B {}", hands.name, recipe.name(),
                        mine.method_6059(class_1294.field_50118),
                        blueEffectStatus(parts, mine));
            }
            if (index[0] < ordered.size()) {
                Placement pl = ordered.get(index[0]);
                if (pl.part().kind() == ShotKind.POTION) {
                    int fuseAt = pl.part().delay() - 1;
                    class_243 impactPos = recipe.group() == 1 ? pastBlue(parts, mine)
                            : blueMidpoint(parts, mine);
                    hands.hold(p, class_1802.field_8436);
                    class_243 point = arcAimTarget(impactPos);
                    hands.lookAt(point);
                    // If creeper A is gone, the splash is thrown right away rather than waiting on
                    // a fuse that will not advance.
                    if (fuse < fuseAt && mine.method_5805()) return false;
                    // The first due tick only aims; the throw happens on the next tick, once the
                    // look has taken effect.
                    if (aimWait[0]++ < 1) return false; // look settle (1 tick)
                    aimWait[0] = 0;
                    hands.use();
                    Tracker.LOG.info("[cbot] recipe {} threw the splash at {} on fuse {}", recipe.name(), Tracker.fmtVec(impactPos), fuse);
                    index[0]++;
                    return false;
                }
                class_243 c = centerOf(pl.on());
                // Creeper B is placed when the fuse reaches its lead. TNT is placed lead ticks
                // before the fuse ends, one tick early so it lands in time. For example, with
                // total 30 and lead 5, TNT goes down at fuse 24.
                int fuseAt = pl.part().kind() == ShotKind.CREEPER_B ? pl.part().delay() - 1
                        : total - pl.part().delay() - 1;
                hands.hold(p, pl.part().kind() == ShotKind.CREEPER_B ? class_1802.field_8503 : class_1802.field_8626);
                hands.lookAt(c);
                // Once unlit (creeper A dead, or the timer past 20), the remaining parts are
                // placed at once instead of waiting for their fuse tick.
                if (fuse < fuseAt && lit) return false;
                boolean aimed = p.method_5745(4.5, 1.0f, false) instanceof class_3965 hit
                        && hit.method_17777().equals(pl.on());
                // Without a confirmed aim the place is retried for 2 + upTicks ticks, and then it
                // is used anyway.
                if (!aimed && aimWait[0]++ < 2 + upTicks) return false;
                aimWait[0] = 0;
                Tracker.expect(id, pl.part().kind() == ShotKind.CREEPER_B ? class_1548.class : class_1541.class,
                        "recipe", recipe.name(), class_243.method_24955(pl.on().method_10084()));
                hands.use();
                Tracker.LOG.info("[cbot] recipe {} placed {} at {} on fuse {}", recipe.name(),
                        pl.part().kind() == ShotKind.CREEPER_B ? "creeper B" : ("TNT lead " + pl.part().delay()),
                        pl.on().method_10084().method_23854(), fuse);
                if (pl.part().kind() == ShotKind.TNT)
                    tntSpots.add(class_243.method_24955(pl.on().method_10084()));
                index[0]++;
                return false;
            }
            return runGuard(guard, anchor, parts, aimWait, true);
        }, 40));
        // Follow the shot's TNT from where it was placed; log the landing once all of it is gone.
        Map<class_1541, class_243[]> shots = new HashMap<>();
        this.plan.add(waitUntil(() -> {
            trackHp.run();
            runGuard(guard, anchor, parts, aimWait, false);
            for (class_1541 t : p.method_51469().method_8390(class_1541.class,
                    new class_238(anchor).method_1014(60), e -> true)) {
                Tracker.Tag tag = Tracker.tag(t);
                // TNT already being followed is kept even if its tag changes; new TNT is skipped
                // when it is another player's.
                if (!shots.containsKey(t) && tag != null && !tag.owner.equals(id)) continue;
                if (!shots.containsKey(t)) {
                    // Start from the placed column nearest to the TNT.
                    class_243 pos = null;
                    for (class_243 bp : tntSpots)
                        if (bp.method_1025(t.method_73189()) < 2.5) { pos = bp.method_1031(0, Config.tntRise, 0); break; }
                    // As a fallback, TNT within 12 blocks of creeper A (144 squared) is tied to
                    // the nearest placed column.
                    if (pos == null && !tntSpots.isEmpty()
                            && t.method_73189().method_1025(class_243.method_24955(anchor.method_10084())) < 144) {
                        class_243 bp = tntSpots.get(0);
                        for (class_243 spot : tntSpots)
                            if (spot.method_1025(t.method_73189())
                                    < bp.method_1025(t.method_73189())) bp = spot;
                        pos = bp.method_1031(0, Config.tntRise, 0);
                    }
                    if (pos == null) continue;
                    shots.put(t, new class_243[]{pos, pos});
                }
                // The predicted next position is used, one tick of horizontal velocity ahead, so
                // the last recorded point is roughly where the TNT burst.
                shots.get(t)[1] = t.method_73189().method_1031(
                        t.method_18798().field_1352, 0, t.method_18798().field_1350);
            }
            // The result is logged only after every followed TNT is gone. The farthest horizontal
            // travel counts as the landing.
            if ((shots.keySet().stream().noneMatch(class_1297::method_5805)) && !shots.isEmpty()) {
                class_243[] far = null;
                double bd = -1;
                for (class_243[] sp : shots.values()) {
                    double h = Tracker.horizontal(sp[1].method_1020(sp[0]));
                    if (h > bd) { bd = h; far = sp; }
                }
                class_243 off = far[1].method_1020(far[0]);
                // Landing offset from creeper A, turned back into the recipe's own frame.
                class_243 center = class_243.method_24955(anchor.method_10084());
                double lx = far[1].field_1352 - center.field_1352;
                double lz = far[1].field_1350 - center.field_1350;
                for (int r = 0; r < rot; r++) {
                    // One quarter-turn per step: with rot 1, (2, 5) becomes (5, -2).
                    double tmp = lx;
                    lx = lz;
                    lz = -tmp;
                }
                // The mirror is undone after the turns, so it flips the recipe-frame z rather than
                // the world z.
                if (mirror) lz = -lz;
                Tracker.LOG.info("[cbot] recipe {} calib: landed {} {} from A in its frame, sim {} {}, gap {}, bot lost {} hp, burst {} above A",
                        recipe.name(), Tracker.fmt(lx), Tracker.fmt(lz),
                        Tracker.fmt(recipe.offsetX()), Tracker.fmt(recipe.offsetY()),
                        Tracker.fmt(Math.hypot(lx - recipe.offsetX(), lz - recipe.offsetY())),
                        Tracker.fmt(hpTrack[1]), Tracker.fmt(far[1].field_1351 - center.field_1351));
                Tracker.LOG.info("[cbot] {} shot {}: missed the target by {}, lost {} hp, popped {} totems, guard {}, turn {}, opponent {} from the landing, burst {} above their feet",
                        hands.name, recipe.name(),
                        Tracker.fmt(Tracker.horizontal(far[1].method_1020(target))), Tracker.fmt(hpTrack[1]),
                        (int) hpTrack[2] - popsBefore, guard.describe().replace(" ", ""),
                        Tracker.fmt(turn),
                        opp == null ? "-" : Tracker.fmt(Tracker.horizontal(far[1].method_1020(opp.method_73189()))),
                        opp == null ? "-" : Tracker.fmt(far[1].field_1351 - opp.method_23318()));
                if (opp != null && cannonAimStart != null)
                    Tracker.LOG.info("[cbot] {} cannonaim {}: ticks {} aim {},{} oppstart {},{} oppvel {},{} oppend {},{} land {},{}",
                            hands.name, recipe.name(), tick - (int) cannonAimStart[0],
                            Tracker.fmt(target.field_1352), Tracker.fmt(target.field_1350),
                            Tracker.fmt(cannonAimStart[1]), Tracker.fmt(cannonAimStart[2]),
                            String.format(Locale.ROOT, "%.3f", cannonAimStart[3]),
                            String.format(Locale.ROOT, "%.3f", cannonAimStart[4]),
                            Tracker.fmt(opp.method_23317()), Tracker.fmt(opp.method_23321()),
                            Tracker.fmt(far[1].field_1352), Tracker.fmt(far[1].field_1350));
                Tracker.LOG.info("[cbot] recipe {} result: farthest TNT went {} at {} deg (expected {} at {} deg), missed the target by {}",
                        recipe.name(), Tracker.fmt(bd), Tracker.fmt(Math.toDegrees(Math.atan2(off.field_1350, off.field_1352))),
                        Tracker.fmt(recipe.distance()),
                        Tracker.fmt((dir % 360 + 540) % 360 - 180),
                        Tracker.fmt(Tracker.horizontal(far[1].method_1020(target))));
                return true;
            }
            return false;
        }, 80));
        this.plan.add(() -> {
            // Below guard stage 2 a guard may still be holding input, so all input is released
            // before the plan ends.
            if (guardStage < 2 && (guard.shieldA() || guard.shieldB() || guard.shieldTnt() || guard.step()))
                hands.stopAll();
            moveLocked = false;
            return true;
        });
        return true;
    }

    private int webCooldown;

    static double lowRetreatHp = 4.0;

    static BlastTable.HitZone cannonShape = BlastTable.HitZone.BODY;

    static double webGuardHp = 12.0;

    static String eatMove = "";

    static boolean eatStartGate = true;

    private double recentTaken;
    private double lastTakenSum;

    /**
     * Walks the placements in build order and reports whether a line from the eye to
     * the next spot would pass through something already placed.
     */
    private boolean sightBlocked(class_243 eye, class_2338 creeperGround,
                                 List<Placement> placements) {
        List<class_238> occupied = new ArrayList<>();
        // Raised parts are checked first: each is aimed at its ground block, and its upper block
        // then blocks later lines.
        for (Placement placement : placements.stream().filter(t -> t.part().flagged()).toList()) {
            if (segmentHitsBoxes(occupied, eye, centerOf(placement.ground()))) return true;
            occupied.add(new class_238(placement.ground().method_10084()));
        }
        List<Placement> tail = new ArrayList<>(placements);
        for (Placement placement : placements) {
            // Blue creeper parts with offset -1 or less are placed before the main creeper and are
            // dropped from the tail so they are not checked twice.
            if (placement.part().kind() == TrajectoryPreset.ShotKind.CREEPER_B && placement.part().delay() <= -1) {
                if (segmentHitsBoxes(occupied, eye, centerOf(placement.on()))) return true;
                // The occupied box is shrunk 0.2 on each side and raised 0.7 to match a creeper's
                // narrower, taller body.
                occupied.add(new class_238(placement.on().method_10084()).method_35580(0.2, 0.0, 0.2)
                        .method_1012(0.0, 0.7, 0.0));
                tail.remove(placement);
            }
        }
        if (segmentHitsBoxes(occupied, eye, centerOf(creeperGround))) return true;
        occupied.add(new class_238(creeperGround.method_10084()).method_35580(0.2, 0.0, 0.2)
                .method_1012(0.0, 0.7, 0.0));
        // Tail parts run in placementOrder: TNT with a larger offset comes earlier, non-TNT parts
        // by ascending offset.
        tail.sort((l,r)->Integer.compare(placementOrder(l),placementOrder(r)));
        for (Placement placement : tail) {
            if (segmentHitsBoxes(occupied, eye, centerOf(placement.on()))) return true;
            if (placement.part().kind() == TrajectoryPreset.ShotKind.CREEPER_B) {
                occupied.add(new class_238(placement.on().method_10084()).method_35580(0.2, 0.0, 0.2)
                        .method_1012(0.0, 0.7, 0.0));
            } else {
                // Non-creeper parts grow the block box upward by only 0.5.
                occupied.add(new class_238(placement.on().method_10084()).method_1012(0.0, 0.5, 0.0));
            }
        }
        return false;
    }

    private static boolean segmentHitsBoxes(List<class_238> boxes, class_243 start,
                                            class_243 end) {
        // The segment is shortened to 97% of its length so a box that merely touches the target
        // point does not count as blocking it.
        class_243 clear = start.method_1019(end.method_1020(start).method_1021(0.97));
        for (class_238 box : boxes) {
            // A box that already contains the end point is the target itself, not an obstacle, so
            // it is skipped.
            if (box.method_1006(end)) continue;
            if (box.method_992(start, clear).isPresent()) return true;
        }
        return false;
    }

    /**
     * Guard sequence while a fuse is live: wall block first, then shield, then step back.
     */
    private boolean runGuard(Guard guard, class_2338 anchor, List<Placement> placements,
                             int[] aimWait, boolean danger) {
        class_243 center = class_243.method_24955(anchor.method_10084()).method_1031(0.0, 0.6, 0.0);
        Placement blue = null;
        for (Placement placement : placements)
            if (placement.part().kind() == TrajectoryPreset.ShotKind.CREEPER_B) blue = placement;
        // The fuse counts as live while our creeper is alive, or, when building without a creeper,
        // whenever danger is reported.
        boolean fuseLive = mine != null && mine.method_5805() || noCreeperBuild && danger;
        class_1548 incoming = null;
        if (blue != null) {
            class_243 seat = class_243.method_24955(blue.on().method_10084());
            // The creeper closest to the blue seat within 4 blocks, other than our own, is taken
            // as the incoming threat.
            for (class_1548 c : p.method_51469().method_8390(class_1548.class,
                    new class_238(blue.on().method_10084()).method_1014(4.0), e->e != mine))
                if (incoming == null || c.method_5707(seat) < incoming.method_5707(seat))
                    incoming = c;
        }
        boolean creeperLive = incoming != null && incoming.method_5805();

        if (guardStage == 0 && guard.wallGround() != null && fuseLive) {
            hands.hold(p, class_1802.field_20412);
            hands.lookAt(centerOf(guard.wallGround()));
            boolean aimed = p.method_5745(4.5, 1f, false) instanceof class_3965 bh
                    && bh.method_17777().equals(guard.wallGround());
            // Without a confirmed aim at the wall block, use waits up to 2 + upTicks calls;
            // aimWait[0] carries the count between calls and is reset once the block is placed.
            if (!aimed && aimWait[0]++ < 1 + upTicks) return false;
            aimWait[0] = 0;
            hands.use();
            Tracker.LOG.info("[cbot] {} guard: wall at {} on fuse {}", hands.name,
                    guard.wallGround().method_10084().method_23854(), mine == null ? -1 : getFuse(mine));
            guardStage = 1;
            return false;
        }
        // Once past the wall step the stage never drops back to 0, so the wall is placed at most
        // once per guard.
        guardStage = Math.max(guardStage, 1);
        // Under danger the guard ends right after the wall step, before shield or step back.
        if (danger) return true;
        boolean ourTntAround = guard.shieldTnt() && !p.method_51469()
                .method_8390(class_1541.class, new class_238(anchor).method_1014(12.0), e->true).isEmpty();
        boolean shieldUp = (guard.shieldA() && fuseLive)
                || (guard.shieldB() && (fuseLive || creeperLive))
                || ourTntAround;
        if (guardStage == 1 && shieldUp) {
            hands.hold(p, class_1802.field_8255);
            class_243 aim = guard.shieldTnt() && fanAt != null ? fanAt : center;
            // The shield faces whichever threat has less fuse left; when our fuse is not live, the
            // incoming creeper is always the worse one.
            boolean worstIsCreeper = creeperLive && (!fuseLive || fuseRemaining(incoming) < fuseRemaining(mine));
            hands.lookAt(worstIsCreeper ? incoming.method_73189().method_1031(0, 0.6, 0)
                    : fuseLive ? center : aim);
            hands.useHold();
            return false;
        }
        if (guardStage == 1 && guard.step() && fuseLive) {
            hands.lookAt(center);
            moveDirection("backward");
            return false;
        }
        // The guard finishes only when no fuse, no incoming creeper and no nearby TNT remain; held
        // actions are released only once, on the first pass into stage 2.
        if (!fuseLive && !creeperLive && !ourTntAround) {
            if (guardStage < 2 && (guard.shieldA() || guard.shieldB() || guard.shieldTnt() || guard.step()))
                hands.stopAll();
            guardStage = 2;
            return true;
        }
        // While something is still live, a guard with a step stops moving each tick.
        if (guard.step()) hands.move("");
        return false;
    }

    /**
     * Point halfway between the creeper and the blue creeper's seat; the creeper itself without one.
     */
    private class_243 blueMidpoint(List<Placement> placements, class_1548 creeper) {
        class_243 pos = creeper.method_73189();
        for (Placement placement : placements) {
            if (placement.part().kind() == TrajectoryPreset.ShotKind.CREEPER_B) {
                return pos.method_1019(class_243.method_24955(placement.on().method_10084())).method_1021(0.5);
            }
        }
        return pos;
    }

    /**
     * Point 2.5 blocks past the creeper, on the side away from the blue creeper's seat.
     */
    private class_243 pastBlue(List<Placement> placements, class_1548 creeper) {
        class_243 pos = creeper.method_73189();
        for (Placement placement : placements) {
            if (placement.part().kind() == TrajectoryPreset.ShotKind.CREEPER_B) {
                class_243 seat = class_243.method_24955(placement.on().method_10084());
                class_243 away = new class_243(pos.field_1352 - seat.field_1352, 0.0,
                        pos.field_1350 - seat.field_1350);
                // A creeper standing almost on the seat gives no usable direction, so that seat is
                // skipped and the creeper's own position can be returned.
                if (away.method_1027() > 1e-06) {
                    return pos.method_1019(away.method_1029().method_1021(2.5));
                }
            }
        }
        return pos;
    }

    /**
     * Effect state of the creeper at the blue seat, for logs: "gone" when none is there, "-" without a seat.
     */
    private String blueEffectStatus(List<Placement> placements, class_1548 creeper) {
        for (Placement placement : placements) {
            if (placement.part().kind() == TrajectoryPreset.ShotKind.CREEPER_B) {
                Iterator<class_1548> near = p.method_51469()
                        .method_8390(class_1548.class, new class_238(placement.on().method_10084()).method_1014(1.5),
                                other -> other != creeper).iterator();
                if (near.hasNext()) {
                    return String.valueOf(near.next().method_6059(class_1294.field_50118));
                }
                return "gone";
            }
        }
        return "-";
    }

    /**
     * Simulates throws at every pitch and returns a look point along the one landing closest to the target.
     */
    private class_243 arcAimTarget(class_243 to) {
        class_243 eye = p.method_33571();
        double yaw = Math.atan2(to.field_1350 - eye.field_1350, to.field_1352 - eye.field_1352);
        double bestError = Double.MAX_VALUE;
        double bestPitch = 0;
        // Pitches run in one-degree steps from -89 to 60; the launch vertical uses pitch minus 20
        // degrees, so the flight path leaves the eye above the look line.
        for (int pitchDeg = -89; pitchDeg <= 60; pitchDeg++) {
            double pitch = Math.toRadians(pitchDeg);
            class_243 velocity = new class_243(Math.cos(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(pitchDeg - 20)),
                            Math.sin(yaw) * Math.cos(pitch))
                    .method_1029().method_1021(0.5)
                    .method_1031(p.method_18798().field_1352, 0, p.method_18798().field_1350);
            class_243 position = eye.method_1031(0, -0.1, 0);
            int ticks = 60;
            for (int t = 0; t < 60; t++) {
                class_243 v2 = velocity.method_1031(0, -0.05, 0);
                class_243 p2 = position.method_1019(v2);
                // The throw lands when it is falling and within 0.3 above the target height; 60
                // ticks is the cap when it never comes down that far.
                if (p2.field_1351 <= to.field_1351 + 0.3 && v2.field_1351 < 0) { position = p2; ticks = t + 1; break; }
                position = p2; velocity = v2.method_1021(0.99);
            }
            // Each flight tick adds 0.1 to the error, so of two throws with similar misses the
            // faster one wins; a 20-tick flight adds 2.0.
            double error = Math.hypot(position.field_1352 - to.field_1352, position.field_1350 - to.field_1350) + 0.1 * ticks;
            if (error < bestError) { bestError = error; bestPitch = pitchDeg; }
        }
        // The look point is 4 blocks out from the eye along the yaw at the chosen pitch, with the
        // sign flipped for the vertical.
        double pitch = Math.toRadians(-bestPitch);
        return eye.method_1031(Math.cos(yaw) * Math.cos(pitch) * 4.0, Math.sin(pitch) * 4.0,
                Math.sin(yaw) * Math.cos(pitch) * 4.0);
    }

    /**
     * How many totems the player has used up, read from its stats.
     */
    private int countTotemPops() {
        return countUses(p, class_1802.field_8288);
    }

    private static int placementOrder(Placement placement) {
        // TNT maps to 20 minus offset so it sorts in reverse offset order; for example, offset 2
        // gives 18 and offset 5 gives 15.
        return placement.part().kind() == TrajectoryPreset.ShotKind.TNT
                ? 20 - placement.part().delay()
                : placement.part().delay();
    }

    private record Plan(class_2338 creeper, class_2338 tnt, BlastTable.Sample shot,
                        double error) {}

    /**
     * Tries creeper and TNT spots around the player and keeps the shot landing closest to the target.
     */
    private Plan findCannonPlan(class_3218 world, class_243 toward) {
        class_243 eye = p.method_33571();
        class_238 body = p.method_5829();
        class_2338 feet = p.method_24515();
        Plan best = null;
        double bestCost = Double.MAX_VALUE;
        // Creeper spots are searched in a 7 by 7 square centered on the player's feet.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            class_2338 creeper = findGroundNear(world, class_243.method_24955(feet.method_10069(dx, 0, dz)));
            if (creeper == null || !hasClearHeight(world, creeper.method_10084(), 2)) continue;
            if (new class_238(creeper.method_10084()).method_994(body)) continue;
            // Both the creeper spot and the TNT spot must be within 4.4 of the eye.
            if (eye.method_1022(centerOf(creeper)) > 4.4) continue;
            // Spots closer than 1.2 horizontally to the player are skipped.
            if (Tracker.horizontal(class_243.method_24955(creeper.method_10084()).method_1020(p.method_73189())) < 1.2)
                continue;
            // the creeper's box; the TNT spot must be reachable past it
            class_238 creeperBox = new class_238(creeper.method_10084()).method_35580(0.2, 0, 0.2).method_1012(0, 0.7, 0);
            for (int[] dir : BlastTable.NEIGHBOURS) {
                class_2338 tnt = creeper.method_10069(dir[0], 0, dir[1]);
                if (!isSolidTop(world, tnt) || !hasClearHeight(world, tnt.method_10084(), 2)) continue;
                if (new class_238(tnt.method_10084()).method_994(body)) continue;
                class_243 slot = centerOf(tnt);
                if (eye.method_1022(slot) > 4.4) continue;
                // A TNT spot whose line from the eye passes through the creeper's box is skipped.
                if (creeperBox.method_992(eye, slot).isPresent()) continue;
                double mag = Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1]);
                class_243 face = new class_243(dir[0] / mag, 0, dir[1] / mag);
                class_243 origin = class_243.method_24955(tnt.method_10084());
                for (BlastTable.Sample s : BlastTable.samplesAt(dir[0], dir[1])) {
                    // A nonzero cannonDelay keeps only samples at exactly that level.
                    if (cannonDelay > 0 && s.level() != cannonDelay) continue;
                    class_243 dep = origin.method_1019(face.method_1021(s.power()));
                    double error = Tracker.horizontal(dep.method_1020(toward));
                    // miss distance plus a penalty for the hit zone
                    double cost = error + 2.0 * BlastTable.zonePenalty(s, cannonShape);
                    // The plan keeps the raw miss distance, while the lowest cost decides which
                    // plan is chosen.
                    if (cost < bestCost) { bestCost = cost; best = new Plan(creeper, tnt, s, error); }
                }
            }
        }
        return best;
    }

    private boolean tryWebFlank() {
        class_3218 world = p.method_51469();
        class_243 to = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        class_243 side = new class_243(-to.field_1350, 0, to.field_1352);
        List<class_2338> spots = new ArrayList<class_2338>();
        for (int s : new int[]{1, -1}) {
            // Flank spots sit 1.3 blocks to each side of the opponent, perpendicular to the line
            // between the two players.
            class_2338 g = findGroundNear(world, opp.method_73189().method_1019(side.method_1021(1.3 * s)));
            if (g == null || !hasClearHeight(world, g.method_10084(), 2)) continue;
            if (p.method_33571().method_1022(centerOf(g)) > 4.4) continue;
            spots.add(g);
        }
        if (spots.isEmpty()) return false;
        doing = "webflank x" + spots.size();
        aimLocked = true;
        webCooldown = 60;
        Tracker.stat(id, "webflank").used++;
        for (class_2338 g : spots) {
            plan.add(() -> {
                hands.hold(p, class_1802.field_8626);
                hands.lookAt(centerOf(g));
                Tracker.expect(id, class_1541.class, "webflank", class_243.method_24955(g.method_10084()));
                hands.use();
                return true;
            });
            // Each spot waits up to 6 calls for the placed entity to appear within 1.5 before the
            // next item is used.
            plan.add(waitUntil(() -> findNearestTnt(class_243.method_24955(g.method_10084()), 1.5) != null, 6));
            plan.add(() -> {
                hands.hold(p, class_1802.field_8786);
                hands.lookAt(centerOf(g));
                hands.use();
                return true;
            });
        }
        plan.add(() -> { retreat = 20; return true; });
        return true;
    }

    private boolean tryWeb(double dist) {
        class_2338 ground = findStandSpot(opp != null
                ? horizontalDirectionTo(p.method_73189(), opp.method_73189())
                : horizontalDirectionTo(p.method_33571(),
                p.method_33571().method_1019(p.method_5720())),
                class_3532.method_15350(dist - 1.0, 1.2, 2.5));
        if (ground == null) return false;
        doing = "web";
        aimLocked = true;
        webCooldown = 40;
        Tracker.stat(id, "web").used++;
        plan.add(() -> {
            hands.hold(p, class_1802.field_8626);
            hands.lookAt(centerOf(ground));
            Tracker.expect(id, class_1541.class, "web", class_243.method_24955(ground.method_10084()));
            hands.use();
            return true;
        });
        // The found entity is stored in web and used by the guard step that follows.
        plan.add(waitUntil(() -> (web = findNearestTnt(class_243.method_24955(ground.method_10084()), 2.0)) != null, 6));
        plan.add(() -> {
            hands.hold(p, class_1802.field_8786);
            hands.lookAt(centerOf(ground));
            hands.use();
            retreat = 20;
            return true;
        });
        boolean[] blockTried = {false};
        plan.add(waitUntil(() -> {
            if (web == null || !web.method_5805()) {
                if (doing.equals("web guard")) hands.stopAll();
                return true;
            }
            // low on health: shield against our own TNT, or put one block in its way
            if (p.method_6032() + p.method_6067() < webGuardHp && !style.equals("hit")) {
                if (shieldReady()) {
                    if (!doing.equals("web guard"))
                        Tracker.LOG.info("[cbot] {} web guard: {} hp, shield up at our TNT (fuse {})",
                                hands.name, Tracker.fmt(p.method_6032()), web.method_6969());
                    doing = "web guard";
                    hands.hold(p, class_1802.field_8255);
                    hands.lookAt(web.method_73189());
                    hands.useHold();
                } else if (!blockTried[0] && Hands.has(p, class_1802.field_20412)) {
                    // The block fallback is tried only once per web, even when no spot is found.
                    blockTried[0] = true;
                    class_2338 bg = findStandSpot(horizontalDirectionTo(
                            p.method_73189(), web.method_73189()), 1.2);
                    if (bg != null && p.method_51469().method_8320(bg.method_10084()).method_26215()
                            && !new class_238(bg.method_10084()).method_994(p.method_5829())
                            && !new class_238(bg.method_10084()).method_994(web.method_5829())) {
                        hands.hold(p, class_1802.field_20412);
                        hands.lookAt(centerOf(bg));
                        hands.use();
                        Tracker.LOG.info("[cbot] {} web guard: {} hp, block at {}",
                                hands.name, Tracker.fmt(p.method_6032()), bg.method_10084());
                    }
                }
            }
            class_2338 wb = class_2338.method_49638(web.method_73189());
            Tracker.LOG.info("[cbot] web trace fuse {} vel {} at {} block {} below {}",
                    web.method_6969(), Tracker.fmtVec(web.method_18798()), Tracker.fmt(web.method_23318()),
                    p.method_51469().method_8320(wb).method_26204().method_9518().getString(),
                    p.method_51469().method_8320(wb.method_10074()).method_26204().method_9518().getString());
            return false;
        }, 95));
        return true;
    }

    private boolean tryWall(class_1297 target) {
        class_2338 ground = findStandSpot(
                horizontalDirectionTo(p.method_73189(), target.method_73189()), 1.2);
        // The wall goes on the block above the stand spot; it must be air and must not overlap the
        // player or the target.
        if (ground == null || !p.method_51469().method_8320(ground.method_10084()).method_26215()) return false;
        if (new class_238(ground.method_10084()).method_994(p.method_5829())) return false;
        if (new class_238(ground.method_10084()).method_994(target.method_5829())) return false;
        doing = "wall";
        aimLocked = true;
        wallCooldown = 25;
        Tracker.stat(id, "wall").used++;
        plan.add(() -> {
            hands.hold(p, class_1802.field_20412);
            hands.lookAt(centerOf(ground));
            hands.use();
            retreat = 8;
            return true;
        });
        plan.add(delayStep(1));
        return true;
    }

    private void considerEating() {
        // Eating is held off while standing in a pit at least 1.5 deep, with blocks on hand and
        // health above the retreat level.
        if (eatStartGate && pitPillar && pitDepth >= 1.5 && Hands.has(p, class_1802.field_20412)
                && p.method_6032() + p.method_6067() > lowRetreatHp) return;
        if (opp != null && !manual) {
            double hy = Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
            boolean pearlHpBlocked = pearlHpSafe
                    && !Danger.pearlHpOk(p.method_6032() + p.method_6067(),
                        assessDanger(hy));
            // Near the opponent, or under pearl threat, the player retreats at least 20 ticks
            // instead of eating, unless the pearl HP check blocks it.
            if (eatStartGate && !pearlHpBlocked && (hy < eatCutDist || oppPearlLandsNear())) {
                retreat = Math.max(retreat, 20);
                return;
            }
        }
        eatWallIfEnabled();
        queueEat();
    }

    private void queueEat() {
        doing = "eat";
        Tracker.stat(id, "heal").used++;
        plan.add(() -> {
            doing = "eat";
            hands.hold(p, class_1802.field_8463);
            hands.cmd("use continuous");
            return true;
        });
        if (eatMove.isEmpty() || opp == null || manual) {
            plan.add(delayStep(33));
        } else {
            String move = eatMove.equals("mix") ? new String[]{"backward", "left", "right"}
                    [random.method_43048(3)] : eatMove;
            // The counter bounds strafing to 33 calls, inside the 40-call limit of the wait.
            int[] strafed = {0};
            plan.add(waitUntil(() -> {
                moveLocked = true;
                if (opp != null) hands.lookAt(opp.method_33571());
                moveDirection(move);
                return ++strafed[0] >= 33;
            }, 40));
        }
        plan.add(() -> { hands.stopAll(); return true; });
    }

    /**
     * Decaying sum of the damage taken from others.
     */
    private void updateTakenRate() {
        double[] taken = Tracker.taken(id);
        double[] self = Tracker.selfTaken(id);
        double real = taken[0] - self[0];
        // The decay factor 0.9992 per update halves the sum after about 866 updates, and only
        // increases in damage are added.
        recentTaken = recentTaken * 0.9992 + Math.max(0, real - lastTakenSum);
        lastTakenSum = real;
    }

    /**
     * True if a creeper or TNT near the opponent is not one of ours.
     */
    private boolean hasForeignTrap() {
        for (class_1297 e : p.method_51469().method_8333(p,
                opp.method_5829().method_1014(7.0),
                e->e instanceof class_1548 || e instanceof class_1541)) {
            Tracker.Tag tag = Tracker.tag(e);
            // An untagged entity counts as foreign, the same as one owned by someone else.
            if (tag == null || !tag.owner.equals(id)) return true;
        }
        return false;
    }

    private int eatCooldown;
    private int pillars;
    private Iterator<Launch.Schedule> calRuns;
    private class_243 calStart;
    private int calRepeat;
    private Launch.Schedule calCurrent;
    UUID lockedOpp;
    private int frontCooldown;
    final Situation.Profile oppProfile = new Situation.Profile();
    static String recipeName = "2c2t";
    String ownRecipe;
    double ownRange;
    static double recipeRange = 0.0;
    static boolean eatCtl = false;
    static boolean eatCtlFull = false;
    private int eatCtlLog = -99;
    static double approachSafeD = 24.0;
    static int approachReplan = 30;
    private List<int[]> walkPath;
    private int walkAt;
    private int walkPlanTick = -999;
    private int walkActiveTick = -999;
    private class_243 walkGoal;
    private class_243 walkOppAt;
    static double cannonLead = 1.0;

    private double assessDanger(double distance) {
        Threat threat = findThreat();
        // how fast the opponent closed in over the trail, per tick
        double closing = oppTrail[5] == null ? 0.0
                : (Tracker.horizontal(oppTrail[5].method_1020(p.method_73189()))
                - Tracker.horizontal(oppTrail[0].method_1020(p.method_73189()))) / 5.0;
        boolean drawing = opp.method_6115() && (opp.method_6030().method_31574(class_1802.field_8102)
                || opp.method_6030().method_31574(class_1802.field_8399));
        // Health counts absorption for both sides. Recent damage taken is scaled so 12 or more
        // counts as 1.0. A missing threat is passed as -1 ticks and 0 hurt.
        danger = Danger.of(new Danger.In(distance, closing, p.method_6032() + p.method_6067(),
                opp.method_6032() + opp.method_6067(), oppProfile.eggsPerMin(), Math.min(1.0, recentTaken / 12.0),
                threat == null ? -1 : threat.ticks(), threat == null ? 0.0 : threat.hurt(), drawing, oppPressing(),
                pinned(), isBlockedAround(p.method_51469(), horizontalDirectionTo(p.method_73189(), opp.method_73189())),
                shieldReady()));
        return danger;
    }

    private boolean tryEatControl(double distance) {
        if (eatCtl && level >= 2 && opp != null && eatCooldown <= 0 && Hands.has(p, class_1802.field_8463)) {
            double hp = p.method_6032();
            double need = Danger.need(hp, p.method_7344().method_7589());
            // Below a need of 0.25 no danger is assessed and nothing is queued.
            if (need < Danger.NEED_MIN) {
                return false;
            }
            double danger = assessDanger(distance);
            double d = hp + p.method_6067();
            double od = opp.method_6032() + opp.method_6067();
            boolean hasBlocks = Hands.has(p, class_1802.field_20412);
            boolean pearlOk = pearlOn && Danger.pearlHpOk(d, danger);
            Danger.Choice c = Danger.choose(need, danger, pearlOk,
                    pearlCooldown <= 0 && Hands.has(p, class_1802.field_8634),
                    hasBlocks, od > d + 2.0 || danger >= 0.8,
                    od <= 7.0 && distance <= 14.0 && Hands.has(p, class_1802.field_8503) && d >= 8.0);
            // Logs at most once every 20 ticks.
            if (tick - eatCtlLog >= 20) {
                eatCtlLog = tick;
                Tracker.LOG.info("[cbot] {} eatctl {} need {} danger {} d {} hp {} opp {} pearlOk {}",
                        hands.name, c, Tracker.fmt(need), Tracker.fmt(danger), Tracker.fmt(distance),
                        Tracker.fmt(d), Tracker.fmt(od), pearlOk);
            }
            // Unless eatCtlFull is set, the pearl-escape and blocked-finish choices are left to
            // the other logic. This returns before any step is queued.
            if (!eatCtlFull && (c == Danger.Choice.ESCAPE_PEARL || c == Danger.Choice.FINISH_BLOCKED)) {
                return false;
            }
            switch (c) {
                case EAT_NOW -> queueEat();
                case COVER_EAT -> {
                    queueEatWall(1);
                    queueEat();
                }
                case FINISH_BLOCKED -> {
                    queueEatWall(d >= 9.0 ? 2 : 1);
                    queueEat();
                }
                case ESCAPE_PEARL -> {
                    // When disengaging is possible, eating is deferred in favour of recovery, and
                    // the gap count restarts.
                    if (canDisengage()) {
                        recovering = true;
                        gapsEaten = 0;
                    } else {
                        queueEatWall(1);
                        queueEat();
                    }
                }
                default -> {
                    return false;
                }
            }
            // Eating is gated by the plan itself, so the cooldown is cleared rather than set. The
            // return value is true only if something was actually queued; the eat wall may have
            // queued nothing.
            eatCooldown = 0;
            return !plan.isEmpty();
        }
        return false;
    }

    private String threatReason() {
        if (opp.method_6115() && (opp.method_6030().method_31574(class_1802.field_8102)
                || opp.method_6030().method_31574(class_1802.field_8399))) {
            return "they draw a bow";
        }
        if (Tracker.horizontal(opp.method_73189().method_1020(p.method_73189())) < eatCutDist) {
            return "they are close";
        }
        for (class_1297 e : p.method_51469().method_8333(p, opp.method_5829().method_1014(7.0),
                en -> en instanceof class_1548 || en instanceof class_1541)) {
            Tracker.Tag t = Tracker.tag(e);
            if (t != null && t.owner.equals(id)) {
                continue; // our own bomb
            }
            return "their " + (e instanceof class_1541 ? "TNT" : "creeper") + " beside them (a cannon going up)";
        }
        return null;
    }

    private void eatWallIfEnabled() {
        if (eatWallOn) {
            queueEatWall(1);
        }
    }

    /** Queues blocks placed between us and the opponent before eating;
     *  tier 2 and up adds a second, farther row. */
    private void queueEatWall(int tier) {
        if (opp == null || !Hands.has(p, class_1802.field_20412)) {
            return;
        }
        class_3218 world = p.method_51469();
        class_243 dir = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        // A single-row wall is skipped when cover already stands toward the opponent. Tier 2
        // builds regardless.
        if (isBlockedAround(world, dir) && tier < 2) {
            return;
        }
        // This is the horizontal perpendicular to dir, used to spread blocks left and right of the
        // centre line.
        class_243 side = new class_243(-dir.field_1350, 0.0, dir.field_1352);
        List<class_2338> spots = new ArrayList<>();
        // Rows sit 1.6 blocks ahead, plus 2.6 for tier 2, with each row three blocks wide. That
        // gives at most 3 or 6 spots.
        for (double ahead : tier >= 2 ? new double[]{1.6, 2.6} : new double[]{1.6}) {
            for (double across : new double[]{0.0, 1.0, -1.0}) {
                class_2338 base = findGroundNear(world,
                        p.method_73189().method_1019(dir.method_1021(ahead)).method_1019(side.method_1021(across)));
                // Each spot must have air above its base, must not overlap our own hitbox, must be
                // within 4.4 of our eyes and must not be a duplicate.
                if (base != null && world.method_8320(base.method_10084()).method_26215()
                        && !new class_238(base.method_10084()).method_994(p.method_5829())
                        && p.method_33571().method_1022(centerOf(base)) <= 4.4 && !spots.contains(base)) {
                    spots.add(base);
                }
            }
        }
        Tracker.LOG.info("[cbot] {} eat wall: {} blocks toward them", hands.name, spots.size());
        for (class_2338 base : spots) {
            plan.add(() -> {
                doing = "eat wall";
                aimLocked = true;
                hands.hold(p, class_1802.field_20412);
                hands.lookAt(centerOf(base));
                return true;
            });
            plan.add(delayStep(1));
            plan.add(() -> {
                hands.use();
                return true;
            });
        }
        // The aim lock is only released by this final step, so it is queued only when the wall
        // steps above set the lock.
        if (!spots.isEmpty()) {
            plan.add(() -> {
                aimLocked = false;
                return true;
            });
        }
    }

    private boolean tryScatterRecipe() {
        List<TrajectoryPreset> pool = new ArrayList<>(TrajectoryPreset.findPresets("scatter"));
        for (TrajectoryPreset r : TrajectoryPreset.findPresets("any")) {
            if (r.distance() <= 9.5 && Arrays.stream(r.shots()).noneMatch(Shot::flagged)) {
                pool.add(r);
            }
        }
        // The guard is switched to "shield" only for this one search and is restored right after,
        // because recipeGuard is shared by every bot.
        String saved = recipeGuard;
        recipeGuard = shieldReady() ? "shield" : saved;
        boolean fired = searchFrom(pool, predictedOppPos());
        recipeGuard = saved;
        // If the shield-guarded search found nothing, this retries once under the saved guard.
        if (!fired && shieldReady()) {
            fired = searchFrom(pool, predictedOppPos());
        }
        return fired;
    }

    /** Crafts sandstone in place, four ingredients each, at most 64. */
    private void craftSandstone() {
        class_1661 inv = p.method_31548();
        // Four sand make one sandstone. Crafts are capped at 64, so 10 sand gives 2 crafts, uses 8
        // and leaves 2.
        int crafts = Math.min(Hands.count(p, class_1802.field_8858) / 4, 64);
        int left = crafts * 4;
        for (int s = 0; s < inv.method_5439() && left > 0; s++) {
            class_1799 stack = inv.method_5438(s);
            if (stack.method_31574(class_1802.field_8858)) {
                int used = Math.min(left, stack.method_7947());
                stack.method_7934(used);
                left -= used;
            }
        }
        // The sand is taken out before the sandstone is added, so the total used always equals
        // crafts * 4.
        inv.method_7394(new class_1799(class_1802.field_20384, crafts));
        Tracker.LOG.info("[cbot] {} crafted {} sandstone", hands.name, crafts);
    }

    private boolean shieldReady() {
        if (!Hands.has(p, class_1802.field_8255)) {
            return false;
        }
        // The shield counts as ready only when it is held and not on cooldown.
        return !p.method_7357().method_7904(new class_1799(class_1802.field_8255));
    }

    /** True if a solid block stands at feet level within 3.2 blocks, inside
     *  a 50° cone around the given direction. */
    private boolean isBlockedAround(class_3218 world, class_243 dir) {
        class_2338 feet = p.method_24515();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                double planar = Math.hypot(dx, dz);
                if (planar > 3.2) {
                    continue;
                }
                // Cells are kept when the cosine of their angle to dir is at least cos 50°. This
                // assumes dir is a unit horizontal vector.
                if ((dx * dir.field_1352 + dz * dir.field_1350) / planar < Math.cos(Math.toRadians(50.0))) {
                    continue;
                }
                class_2338 pos = feet.method_10069(dx, 0, dz);
                if (!world.method_8320(pos).method_26220(world, pos).method_1110()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A column is walkable when its floor is within a block of our height
     *  and it lies inside the arena; results are memoized per column. */
    private boolean cellWalkable(class_3218 world, int x, int z, double yHere, Map<Long, Boolean> memo) {
        // x goes in the high 32 bits and z in the low 32, masked so a negative z does not
        // overwrite x.
        long key = (long) x << 32 | z & 0xffffffffL;
        Boolean walkable = memo.get(key);
        if (walkable == null) {
            Integer floor = findLandingY(world, new class_243(x + 0.5, yHere, z + 0.5), yHere);
            // A column counts only if a landing is found within 1.1 blocks of our height and the
            // column lies 2 blocks inside the arena.
            walkable = floor != null && Math.abs(floor - yHere) <= 1.1
                    && inArena(new class_243(x + 0.5, yHere, z + 0.5), 2.0);
            memo.put(key, walkable);
        }
        return walkable;
    }

    /** Picks a walkable goal on a ring round the opponent, on our side first,
     *  and plans a route to it. */
    private boolean planWalkRoute(double d) {
        class_3218 world = p.method_51469();
        double yHere = p.method_23318();
        // One memo is shared by the goal search and the path search, so each column is probed at
        // most once per plan.
        Map<Long, Boolean> memo = new HashMap<>();
        int fromX = (int) Math.floor(p.method_23317());
        int fromZ = (int) Math.floor(p.method_23321());
        class_243 away = horizontalDirectionTo(opp.method_73189(), p.method_73189());
        int goalX = 0;
        int goalZ = 0;
        boolean found = false;
        // The search starts at the approach radius (at least 10) and steps 3 blocks inward down to
        // 4. Angles are tried straight away from the opponent first, then widening to ±120°, so
        // the goal stays on our side when possible.
        for (double radius = Math.max(10.0, nearBand()); radius >= 4.0 && !found; radius -= 3.0) {
            double[] angles = {0.0, 40.0, -40.0, 80.0, -80.0, 120.0, -120.0};
            for (double angle : angles) {
                double rad = Math.toRadians(angle);
                double dx = away.field_1352 * Math.cos(rad) - away.field_1350 * Math.sin(rad);
                double dz = away.field_1352 * Math.sin(rad) + away.field_1350 * Math.cos(rad);
                int x = (int) Math.floor(opp.method_23317() + dx * radius);
                int z = (int) Math.floor(opp.method_23321() + dz * radius);
                if (cellWalkable(world, x, z, yHere, memo)) {
                    goalX = x;
                    goalZ = z;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return false;
        }
        List<int[]> route = PathPlanner.find(fromX, fromZ, goalX, goalZ, 18,
                (cx, cz) -> cellWalkable(world, cx, cz, yHere, memo));
        walkPlanTick = tick;
        if (route != null && !route.isEmpty()) {
            walkPath = route;
            walkOppAt = opp.method_73189();
            walkAt = 0;
            walkGoal = new class_243(goalX + 0.5, yHere, goalZ + 0.5);
            Tracker.LOG.info("[cbot] {} walk round the hole: {} cells to ({}, {}) at d {}",
                    hands.name, route.size(), goalX, goalZ, Tracker.fmt(d));
            return true;
        }
        return false;
    }

    String walkCheck(int x, int z) {
        class_3218 world = p.method_51469();
        double yHere = p.method_23318();
        Map<Long, Boolean> memo = new HashMap<>();
        List<int[]> path = PathPlanner.find((int) Math.floor(p.method_23317()),
                (int) Math.floor(p.method_23321()), x, z, 18,
                (cx, cz) -> cellWalkable(world, cx, cz, yHere, memo));
        if (path == null) {
            return "no route to " + x + "," + z;
        }
        double len = 0.0;
        double cx0 = p.method_23317();
        double cz0 = p.method_23321();
        for (int[] c : path) {
            len += Math.hypot(c[0] + 0.5 - cx0, c[1] + 0.5 - cz0);
            cx0 = c[0] + 0.5;
            cz0 = c[1] + 0.5;
        }
        return "route " + path.size() + " cells, length " + Tracker.fmt(len) + ", straight "
                + Tracker.fmt(Math.hypot(x + 0.5 - p.method_23317(), z + 0.5 - p.method_23321()))
                // a goal on our own cell gives an empty route, with no cell to go via
                + (path.isEmpty() ? "" : ", via " + path.get(path.size() / 2)[0] + "," + path.get(path.size() / 2)[1]);
    }

    private boolean walkRoundHole(double d) {
        // After a failed plan, walking is not retried for 120 ticks.
        if (tick - walkFailTick < 120) {
            return false;
        }
        // the current route holds while it is unfinished, recent, and the
        // opponent hasn't moved far since it was planned
        boolean routeFresh = walkPath != null && walkAt < walkPath.size() && tick - walkPlanTick <= approachReplan * 4
                && (walkOppAt == null || Tracker.horizontal(opp.method_73189().method_1020(walkOppAt)) <= 10.0);
        if (!routeFresh && !planWalkRoute(d)) {
            walkFailTick = tick;
            walkPath = null;
            Tracker.LOG.info("[cbot] {} walk round the hole: no route (d {})", hands.name, Tracker.fmt(d));
            return false;
        }
        class_243 here = p.method_73189();
        // This scans up to 3 cells ahead, farthest first, and jumps past the farthest cell within
        // 1.3 blocks. Skipped or overrun cells do not stall progress.
        for (int k = Math.min(walkPath.size() - 1, walkAt + 3); k >= walkAt; k--) {
            int[] cell = walkPath.get(k);
            if (Tracker.horizontal(new class_243(cell[0] + 0.5, here.field_1351, cell[1] + 0.5).method_1020(here)) < 1.3) {
                walkAt = k + 1;
                break;
            }
        }
        if (walkAt >= walkPath.size()) {
            return false;
        }
        // The bot steers one cell past the current index so it cuts corners. It is clamped to the
        // last cell.
        int[] next = walkPath.get(Math.min(walkPath.size() - 1, walkAt + 1));
        class_243 target = new class_243(next[0] + 0.5, p.method_23320(), next[1] + 0.5);
        hands.lookAt(target);
        hands.sprint(d > approachSafeD);
        moveDirection("forward");
        walkActiveTick = tick;
        return true;
    }

    private boolean coverWhileWalking(double d) {
        // A cover block is placed only while a route was walked in the last 40 ticks, the opponent
        // is within the safe distance and health is at least 14. The 40-tick front cooldown spaces
        // the blocks out.
        if (walkApproach && tick - walkActiveTick <= 40 && d <= approachSafeD && frontCooldown <= 0 && plan.isEmpty()
                && Hands.has(p, class_1802.field_20412) && p.method_6032() >= 14.0F) {
            frontCooldown = 40;
            Tracker.LOG.info("[cbot] {} walk round the hole: cover block at d {}", hands.name, Tracker.fmt(d));
            return buildFront(1);
        }
        return false;
    }

    /** Jumps, looks straight down and places a block under the feet. */
    private void queuePillar() {
        doing = "pillar";
        aimLocked = true;
        pillars++;
        Tracker.stat(id, "pillar").used++;
        plan.add(() -> {
            moveLocked = true;
            hands.move("");
            hands.sprint(false);
            hands.hold(p, class_1802.field_20412);
            hands.cmd("look " + Tracker.fmt(p.method_36454()) + " 90");
            hands.jump();
            return true;
        });
        // The block is placed once the bot is airborne and its rise has slowed below 0.1, or after
        // 12 ticks.
        plan.add(waitUntil(() -> !p.method_24828() && p.method_18798().field_1351 < 0.1, 12));
        plan.add(() -> {
            hands.use();
            return true;
        });
        plan.add(delayStep(4));
    }

    boolean force(String s) {
        manual = true;
        // A forced action clears any running plan and both locks first, so old steps cannot steer
        // over it.
        plan.clear();
        hands.stopAll();
        aimLocked = false;
        moveLocked = false;
        if (opp == null) {
            opp = findOpponent();
        }
        double d = opp == null ? 6.0 : Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        switch (s) {
            case "launch":
                tryLaunch(false, 0, 9, "launch");
                break;
            case "bowcreeper":
                tryLaunch(true, 0, 9, "bowcreeper");
                break;
            case "block":
                tryLaunch(true, 0, 9, "block");
                break;
            case "backstab":
                tryLaunch(false, 14, 9, "backstab");
                break;
            case "cannon":
                return planCannon(d);
            case "web":
                return tryWeb(d);
            case "recipe": {
                List<TrajectoryPreset> recipes = TrajectoryPreset.findPresets(ownRecipe != null ? ownRecipe : recipeName);
                // The range comes from the bot's own recipe range if set, then the global range,
                // then the average of the recipes' ranges, with 10 as the fallback.
                double range = ownRecipe != null && ownRange > 0.0 ? ownRange
                        : recipeRange > 0.0 ? recipeRange
                        : recipes.isEmpty() ? 10.0 : recipes.stream().mapToDouble(TrajectoryPreset::distance).average().orElse(10.0);
                // without an opponent, aim the recipe straight ahead
                class_243 target = opp != null ? predictedOppPos()
                        : p.method_73189()
                        .method_1019(horizontalDirectionTo(p.method_33571(),
                                p.method_33571().method_1019(p.method_5720()))
                        .method_1021(range));
                return !recipes.isEmpty() && searchFrom(recipes, target);
            }
            case "webflank":
                return opp != null && tryWebFlank();
            case "pillar":
                queuePillar();
                break;
            case "eat":
                queueEat();
                break;
            case "rebound":
                if (nearestThreat(6.0) instanceof class_1548 creeper) {
                    queueRebound(creeper);
                    break;
                }
                return false;
            case "wall": {
                class_1297 target = nearestThreat(6.0);
                return target != null && tryWall(target);
            }
            default:
                return false;
        }
        return true;
    }

    void calibrate() {
        plan.clear();
        hands.stopAll();
        calRuns = Launch.calibrationSet().iterator();
        calStart = p.method_73189();
        calRepeat = 0;
        calCurrent = null;
    }

    boolean calibrating() {
        return calRuns != null;
    }

    /** Runs each calibration schedule twice from a freshly cleared strip. */
    private void nextCalibrationRun() {
        // Each schedule runs twice (calRepeat reaching 2) before the next one is taken. When none
        // are left, calRuns becomes null, which ends calibrating().
        if (calCurrent == null || calRepeat >= 2) {
            if (!calRuns.hasNext()) {
                calRuns = null;
                doing = "idle";
                Tracker.LOG.info("[cbot] calibration done");
                return;
            }
            calCurrent = calRuns.next();
            calRepeat = 0;
        }
        calRepeat++;
        hands.cmd("look -90 0");
        hands.server().method_3734()
                .method_44252(hands.server().method_3739().method_9217(),
                        String.format(Locale.ROOT, "tp %s %.2f %.2f %.2f -90 0", hands.name,
                                calStart.field_1352, calStart.field_1351, calStart.field_1350));
        // The cleared strip runs from 2 blocks behind the start to 40 ahead, ±4 wide and 4 high,
        // over a smooth-stone floor, so each run starts on identical ground.
        int x = class_3532.method_15357(calStart.field_1352) - 2;
        int z = class_3532.method_15357(calStart.field_1350);
        int y = class_3532.method_15357(calStart.field_1351);
        hands.raw(String.format(Locale.ROOT, "fill %d %d %d %d %d %d air replace",
                x, y, z - 4, x + 42, y + 4, z + 4));
        hands.raw(String.format(Locale.ROOT, "fill %d %d %d %d %d %d smooth_stone replace",
                x, y - 1, z - 4, x + 42, y - 1, z + 4));
        class_2338 pad = class_2338.method_49638(calStart.method_1031(1.2, -0.5, 0.0));
        plan.add(delayStep(2));
        startLaunch(calCurrent, pad, "cal:" + calCurrent.id());
        // The bot waits for its creeper to be gone (up to 60 ticks), then settles for 15 ticks
        // before the next run.
        plan.add(waitUntil(() -> mine == null || !mine.method_5805(), 60));
        plan.add(delayStep(15));
    }

    /** The locked opponent if present, else the nearest living non-spectator
     *  within 160 blocks. */
    private class_3222 findOpponent() {
        // A set lock never falls back to the nearest player. If the locked player is absent, dead,
        // spectating or in another world, the result is null.
        if (lockedOpp != null) {
            class_3222 locked = p.method_51469().method_8503().method_3760().method_14602(lockedOpp);
            return locked != null && !locked.method_7325() && locked.method_5805()
                    && locked.method_51469() == p.method_51469() ? locked : null;
        }
        class_3222 nearest = null;
        // 25600 is 160 squared, compared against squared distance. Players at or beyond 160 blocks
        // are never picked.
        double best = 25600.0;
        for (class_3222 other : p.method_51469().method_18456()) {
            if (other != p && !other.method_7325() && other.method_5805() && !other.method_68878()) {
                double sq = other.method_5858(p);
                if (sq < best) {
                    best = sq;
                    nearest = other;
                }
            }
        }
        return nearest;
    }

    /** The opponent's position led by its horizontal trail velocity,
     *  capped at 14 blocks of lead. */
    private class_243 predictedOppPos() {
        class_243 now = opp.method_73189();
        // Until the oldest slot is filled there is no velocity to lead by, so the current position
        // is returned.
        if (oppTrail[oppTrail.length - 1] == null) {
            return now;
        }
        // Velocity is the change from the oldest trail slot to now divided by the 5 gaps between
        // the 6 slots. A 5-block move over the trail gives 1 block per tick.
        class_243 velocity = now.method_1020(oppTrail[oppTrail.length - 1]).method_1021(1.0 / (oppTrail.length - 1));
        // The lead drops the vertical part and scales velocity by 42 * cannonLead * 0.25. With
        // cannonLead 1.0 that is 10.5 times the per-tick velocity, so 1 block per tick leads by
        // 10.5 blocks.
        class_243 lead = new class_243(velocity.field_1352, 0.0, velocity.field_1350)
                .method_1021(42.0 * cannonLead * 0.25);
        // The lead is cut back to 14 blocks along its own direction. A 2-block-per-tick sprint (21
        // blocks of lead) becomes 14.
        if (lead.method_1033() > 14.0) {
            lead = lead.method_1029().method_1021(14.0);
        }
        return now.method_1019(lead);
    }

    static String predictMode = "linear"; // linear | model
    private final OppModel oppModel = new OppModel();
    /** Reach used while a plan runs in non-direct attack mode. */
    static double launchReach = 2.9;
    static String attackMode = "direct"; // "direct" hits the creeper directly, otherwise a normal attack

    /** Where the opponent will be in {@code ticks} — from level 3 with a full trail, else the
     *  current position. */
    private class_243 predictOpponent(int ticks) {
        class_243 cur = opp.method_73189();
        // Below level 3, or until the oldest trail slot is filled, the current position is
        // returned unchanged.
        if (level < 3 || oppTrail[oppTrail.length - 1] == null) return cur;
        if (predictMode.equals("model")) {
            double[] pv = oppModel.predict(ticks);
            // model predicts horizontal only — y stays current
            return new class_243(pv[0], cur.field_1351, pv[1]);
        }
        // Average per-tick displacement across the trail: current position minus the oldest
        // sample, divided by the number of intervals (length minus one).
        class_243 v = cur.method_1020(oppTrail[oppTrail.length - 1])
                .method_1021(1.0 / (oppTrail.length - 1));
        // Only horizontal motion is projected. At 0.6 per tick, a 0.2 block/tick walk over 10
        // ticks shifts the prediction 1.2 blocks.
        class_243 adj = new class_243(v.field_1352, 0.0, v.field_1350).method_1021(ticks * 0.6); // scaled-down velocity
        // Keeps long look-ahead or fast movement from throwing the prediction more than 4 blocks
        // off.
        if (adj.method_1033() > 4.0) adj = adj.method_1029().method_1021(4.0); // capped at 4 blocks
        return cur.method_1019(adj);
    }

    private class_1297 nearestThreat(double range) {
        class_238 box = p.method_5829().method_1014(range);
        class_1297 best = null;
        // Only entities closer than range are kept, so the result is null when nothing is inside
        // the range even if the box holds an entity.
        double bestD = range * range;
        for (class_1297 e : p.method_51469()
                .method_8333(p, box, e -> e instanceof class_1548 || e instanceof class_1541)) {
            Tracker.Tag tag = Tracker.tag(e);
            // Charges with no tag still count as threats; only tags owned by this bot are skipped.
            if (tag != null && tag.owner.equals(id)) continue; // skip own charges
            double d = e.method_5858(p);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    private boolean canStrike(class_1548 creeper) {
        if (tick < hitCooldownUntil) return false; // still on hit cooldown
        if (!isInReach(creeper)) return false;
        // roughly toward the opponent
        class_243 to = horizontalDirectionTo(p.method_73189(), creeper.method_73189());
        class_243 dir = horizontalDirectionTo(p.method_73189(), opp.method_73189());
        // The dot product of two unit horizontal vectors is the cosine of the angle between them,
        // so more than 0.6 means within about 53 degrees of the opponent's direction.
        return to.method_1026(dir) > 0.6;
    }

    /** My own unhit creeper of the given technique near the spot. */
    private class_1548 findFreshCreeper(class_2338 at, String technique) {
        List<class_1548> fresh = p.method_51469().method_8390(
                class_1548.class, new class_238(at).method_1014(1.5),
                c -> { Tracker.Tag tag = Tracker.tag(c);
                       return tag != null && tag.owner.equals(id) && tag.technique.equals(technique) && tag.hits == 0; });
        // With several matches, the first one the world query returns is used.
        return fresh.isEmpty() ? null : fresh.get(0);
    }

    /** Reach used while a plan runs. */
    private double attackReach() {
        return attackMode.equals("direct") ? 6.3 : launchReach;
    }

    private boolean isInReach(class_1297 entity) {
        return isWithinReachFrom(entity, class_243.field_1353);
    }

    /** In reach of the entity's box shifted by dx. */
    private boolean isWithinReachFrom(class_1297 entity, class_243 dx) {
        class_243 eye = p.method_33571();
        // nearest-point reach, like vanilla raycast hits
        class_238 b = entity.method_5829().method_997(dx);
        double nx = class_3532.method_15350(eye.field_1352, b.field_1323, b.field_1320);
        double ny = class_3532.method_15350(eye.field_1351, b.field_1322, b.field_1325);
        double nz = class_3532.method_15350(eye.field_1350, b.field_1321, b.field_1324);
        // The 2.9 reach applies when no plan is running; a running plan uses attackReach instead.
        double reach = plan.isEmpty() ? 2.9 : attackReach();
        return eye.method_1028(nx, ny, nz) < reach * reach;
    }

    private static boolean isHittable(class_1548 creeper) {
        if (Config.creeperHitCooldown <= 0) return true; // no hit cooldown configured
        // The creeper counts as hittable once its remaining regen time is 11 or less.
        return ((EntityRegenAccessor) (Object) creeper).creeperpvp$getTimeUntilRegen() <= 11;
    }

    /** Estimated damage of a strike at the current attack cooldown. */
    private double attackDamageEstimate() {
        float cd = p.method_7261(0.5f);
        // The base attack attribute is scaled by 0.2 + 0.8·cd², plus 3·cd. At full charge (cd = 1)
        // that is the full attribute plus 3; at half charge, 0.4 of the attribute plus 1.5.
        return p.method_45325(class_5134.field_23721) * (0.2 + cd * cd * 0.8) + 3.0 * cd;
    }

    /** A strike during invulnerability still counts if it exceeds the last damage taken. */
    private boolean isHitWorthwhile(class_1548 creeper) {
        if (isHittable(creeper)) return true;
        float rem = ((LivingDamageAccessor) (Object) creeper).creeperpvp$getLastDamageTaken();
        // The 0.15 margin stops a strike whose estimate only just beats the last damage taken,
        // since it would likely do nothing.
        return attackDamageEstimate() > rem + 0.15;
    }

    /** Aim at the creeper's face and swing. */
    private void strikeCreeper(class_1548 creeper) {
        Tracker.swings(p.method_5667())[0]++;
        class_243 eye = p.method_33571();
        class_243 dir = launchDir != null ? launchDir
                : horizontalDirectionTo(eye, opp != null ? predictOpponent(10) : eye.method_1019(forwardDirection()));
        // Aim at the creeper's face: push the ray target past the body and let the box intercept.
        class_238 box = creeper.method_5829().method_1011(0.04);
        class_243 mid = box.method_1005();
        double toCreeper = Tracker.horizontal(mid.method_1020(eye));
        // The ray runs one block past the creeper's center so its forward part still crosses the
        // box when the aim direction is off-center.
        double reach = toCreeper + 1.0;
        // Vertical slope of the ray, taken over the horizontal distance to the center and floored
        // at 0.5 so a creeper almost straight below or above doesn't give a near-infinite slope.
        double dy = (mid.field_1351 - eye.field_1351) / Math.max(0.5, reach - 1.0);
        class_243 ray = eye.method_1031(dir.field_1352 * reach, dy * reach, dir.field_1350 * reach);
        class_243 target = box.method_992(eye, ray) // lands the look at the nearest face, not the center
                .orElse(eye.method_1031(dir.field_1352 * (reach - 1.0), mid.field_1351 - eye.field_1351,
                        dir.field_1350 * (reach - 1.0)));
        hands.lookAt(target);
        if (!(attackMode.equals("direct") && hands.attackDirect(p, creeper)))
            hands.attack();
        // The extra tick keeps the next swing from landing on the exact tick the configured
        // cooldown ends; canStrike blocks swings until then.
        hitCooldownUntil = tick + Config.creeperHitCooldown + 1;
    }

    private class_243 forwardDirection() {
        return new class_243(1.0, 0.0, 0.0);
    }

    private static class_243 horizontalDirectionTo(class_243 from, class_243 to) {
        class_243 d = new class_243(to.field_1352 - from.field_1352, 0.0, to.field_1350 - from.field_1350);
        // A near-zero horizontal offset (squared length under 1e-6) can't be normalized, so the +X
        // direction is returned instead.
        if (d.method_1027() < 1e-6) return new class_243(1.0, 0.0, 0.0);
        return d.method_1029();
    }

    /** Rotates v about the vertical axis by yawRad. */
    private static class_243 rotateYaw(class_243 v, float yawRad) {
        double c = Math.cos(yawRad), s = Math.sin(yawRad);
        // Standard 2D rotation in the x/z plane; y is set to zero.
        return new class_243(v.field_1352 * c - v.field_1350 * s, 0.0, v.field_1352 * s + v.field_1350 * c);
    }

    private class_2338 findStandSpot(class_243 dir, double distance) {
        class_3218 world = p.method_51469();
        // Try the exact distance, then half a block farther, a little nearer, and one block farther.
        for (double extra : new double[]{0.0, 0.5, -0.4, 1.0}) {
            class_243 desired = p.method_73189().method_1019(dir.method_1021(distance + extra));
            class_2338 ground = findGroundNear(world, desired);
            // Skipped when the block above the ground overlaps the bot's own box, meaning the bot
            // would be standing in the spot.
            if (ground == null || new class_238(ground.method_10084()).method_994(p.method_5829())) continue;
            // the spot must stay within 4.4 of the eyes
            if (p.method_33571().method_1022(centerOf(ground)) >= 4.4) continue;
            return ground;
        }
        return null;
    }

    private class_2338 findGroundNear(class_3218 world, class_243 point) {
        // Scanning starts one block above the bot's feet and goes down at most four blocks from
        // there.
        class_2338 base = class_2338.method_49637(point.field_1352, p.method_23318() + 1.0, point.field_1350);
        for (int dy = 0; dy < 5; dy++) {
            class_2338 candidate = base.method_10087(dy);
            // The block must have a solid top face and two air-clear blocks above it for a
            // standing body.
            if (isSolidTop(world, candidate) && hasClearHeight(world, candidate.method_10084(), 2)) return candidate;
        }
        return null;
    }

    private static boolean isSolidTop(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26206(world, pos, class_2350.field_11036);
    }

    private static boolean hasClearHeight(class_3218 world, class_2338 feet, int height) {
        for (int dy = 0; dy < height; dy++) {
            class_2338 pos = feet.method_10086(dy);
            if (!world.method_8320(pos).method_26220(world, pos).method_1110()) return false;
        }
        return true;
    }

    private static class_243 centerOf(class_2338 pos) {
        // 0.98 puts the point just under the top of the block rather than at its center.
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.98, pos.method_10260() + 0.5);
    }

    // Fuse state read through the mixin accessor.
    private static int getFuse(class_1548 c) {
        return ((CreeperFuseAccessor) (Object) c).creeperpvp$getFuse();
    }

    private static int getFuseTime(class_1548 c) {
        return ((CreeperFuseAccessor) (Object) c).creeperpvp$getFuseTime();
    }

    private static int fuseRemaining(class_1548 c) {
        return getFuseTime(c) - getFuse(c);
    }

    /** Step that finishes after the given number of ticks. */
    private Step delayStep(int ticks) {
        int[] t = {ticks};
        // Pre-decrement: delayStep(n) returns false n times and finishes on the (n+1)-th run;
        // delayStep(0) finishes on the first run.
        return () -> --t[0] < 0;
    }

    /** Place only once the look has settled on the target block; after 6 ticks place anyway. */
    private Step placeWhenAimed(class_2338 spot, class_243 look, String technique, Runnable place) {
        int[] waited = {0};
        return () -> {
            hands.lookAt(look);
            // The raycast reaches 4.5 blocks; settled means it hits exactly the target block.
            boolean settled = p.method_5745(4.5, 1.0f, false) instanceof class_3965 bhr
                    && bhr.method_17777().equals(spot);
            // Each unsettled tick uses one of the 6 waits; on the 7th unsettled tick the block is
            // placed anyway.
            if (!settled && ++waited[0] <= 6) return false;
            if (!settled) Tracker.LOG.info("[cbot] {} {} placed without a settled aim", hands.name, technique);
            place.run();
            return true;
        };
    }

    private Step waitUntil(BooleanSupplier cond, int maxTicks) {
        int[] t = {maxTicks};
        return () -> {
            if (cond.getAsBoolean()) return true;
            // On timeout the whole plan is dropped and replaced by one step that finishes at once,
            // and movement is unlocked, so the plan ends cleanly instead of stalling.
            if (--t[0] <= 0) { plan.clear(); plan.add(() -> true); moveLocked = false; return true; }
            return false;
        };
    }

    /** Like waitUntil, but a timeout only ends this step; the steps after it still run. */
    private Step timedStep(BooleanSupplier cond, int maxTicks) {
        int[] t = {maxTicks};
        return () -> cond.getAsBoolean() || --t[0] <= 0;
    }

    /**
     * Where e will be after the given ticks: its velocity stepped with gravity and drag (TNT 0.04
     * and 0.98, a creeper 0.08 and 0.91 sideways in the air), stopped on the floor below it. A
     * resting entity stays where it is; a wall ahead stops the sideways motion.
     */
    private class_243 predictPos(class_1297 e, int ticks) {
        class_3218 world = p.method_51469();
        boolean tnt = e instanceof class_1541;
        double gravity = tnt ? 0.04 : 0.08;
        double air = tnt ? 0.98 : 0.91;
        // on the ground TNT keeps 0.7 of its sideways speed a tick, a creeper 0.546
        double grip = tnt ? 0.7 : 0.546;
        class_243 pos = e.method_73189();
        class_243 v = e.method_18798();
        for (int t = 0; t < ticks; t++) {
            v = v.method_1031(0.0, -gravity, 0.0);
            class_243 next = pos.method_1019(v);
            // the scan starts at the feet, so a block there reads as a wall, not as a floor
            Integer floor = findLandingY(world, next, pos.field_1351 - 4.0);
            if (floor != null && floor > pos.field_1351 + 0.01) {
                // a wall: only the fall goes on
                next = new class_243(pos.field_1352, next.field_1351, pos.field_1350);
                v = new class_243(0.0, v.field_1351, 0.0);
                floor = findLandingY(world, next, pos.field_1351 - 4.0);
            }
            if (floor != null && next.field_1351 <= floor) {
                pos = new class_243(next.field_1352, floor, next.field_1350);
                v = new class_243(v.field_1352 * grip, 0.0, v.field_1350 * grip);
            } else {
                pos = next;
                v = new class_243(v.field_1352 * air, v.field_1351 * 0.98, v.field_1350 * air);
            }
        }
        return pos;
    }

    /**
     * Wave bounce: the cell for our TNT that goes off just before e does and throws e on toward
     * the opponent. The TNT stands beside e's blast point on the side away from the opponent,
     * within reach and clear of us and of e. Returns {x, y, z, delay} with the ground block under
     * the TNT and the ticks from now until it is used, so that after the lag and the TNT's own
     * fuse it bursts one tick before e; null when no cell fits or the time is too short.
     */
    private int[] findSpot(class_1297 e, int ticksLeft, int lag) {
        if (opp == null || !Config.tntAutoIgnite) return null;
        int delay = ticksLeft - lag - Config.tntFuse - 1;
        if (delay < 0) return null;
        class_3218 world = p.method_51469();
        class_243 blast = predictPos(e, ticksLeft);
        class_243 toOpp = horizontalDirectionTo(blast, opp.method_73189());
        class_243 eye = p.method_33571();
        class_2338 at = class_2338.method_49637(blast.field_1352, blast.field_1351, blast.field_1350);
        int[] best = null;
        double bestScore = -1e9;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            if (dx == 0 && dz == 0) continue;
            class_2338 ground = at.method_10069(dx, -1, dz);
            class_2338 cell = ground.method_10084();
            if (!isSolidTop(world, ground) || !hasClearHeight(world, cell, 1)) continue;
            if (eye.method_1022(centerOf(ground)) > 4.4) continue;
            if (new class_238(cell).method_994(p.method_5829()) || new class_238(cell).method_994(e.method_5829())) continue;
            // the push runs from the TNT through e; it must point at the opponent
            class_243 push = horizontalDirectionTo(class_243.method_24955(cell), blast);
            double aim = push.method_1026(toOpp);
            if (aim < 0.7) continue;
            // nearer cells push harder
            double score = aim - 0.2 * Math.hypot(dx, dz);
            if (score > bestScore) {
                bestScore = score;
                best = new int[]{ground.method_10263(), ground.method_10264(), ground.method_10260(), delay};
            }
        }
        return best;
    }

    /** The fuse as this bot sees it: the downlink lag late, or, with pingComp, led by the uplink
     *  so a command lands on the tick it was meant for. */
    private int seenFuse(class_1548 c) {
        if (pingMs <= 0) return getFuse(c);
        return Math.max(0, pingComp ? getFuse(c) + upTicks : getFuse(c) - downTicks);
    }

    /** Our last pearl is still in the air and we have not been carried off yet. */
    private boolean isNearPearlFrom() {
        return pearlFrom != null && tick <= pearlFlightUntil
                && p.method_73189().method_1022(pearlFrom) <= 2.0;
    }

    /** Worth simulating throws at all: far enough off horizontally and inside the arena. */
    private boolean canPearlTo(class_243 target, double minDist) {
        return Tracker.horizontal(target.method_1020(p.method_73189())) >= minDist && inArena(target, 1.0);
    }

    /** A retreat is open: a pearl ready to throw from the ground, or ground behind to back onto. */
    private boolean canDisengage() {
        return pearlOn && pearlCooldown <= 0 && Hands.has(p, class_1802.field_8634) && p.method_24828()
                || hasGroundBehind();
    }

    /** The opponent closes in at more than 0.1 blocks a tick. */
    private boolean oppPressing() {
        return oppApproach() > 0.1;
    }

    /** No room to back off: at the arena edge or without ground behind. */
    private boolean pinned() {
        return nearWall() || !hasGroundBehind();
    }

    /** Extra share of wall picks in a defense: a bot taking damage lately walls more (up to 0.2
     *  at 12 hp taken), and so does a patient persona (up to 0.2 more when fully careful). */
    private double wallMixBonus() {
        double bonus = 0.2 * Math.min(1.0, recentTaken / 12.0);
        if (personaOn) bonus += 0.4 * Math.max(0.0, persona.patience - 0.5);
        return bonus;
    }

    /** Ticks from one launch hit to the next: launchSpacing, or the config's hit cooldown plus
     *  one, the same spacing strikeCreeper keeps. */
    private int nextGap() {
        return launchSpacing > 0 ? launchSpacing : Config.creeperHitCooldown + 1;
    }

    private boolean isCutRhythm() {
        return "cut".equals(launchRhythm);
    }

    String doing() {
        return doing;
    }

    int tickNow() {
        return tick;
    }

    /** The match style switcher picks this brain's tunables for the tick. */
    void styleStep(class_3222 me, int now) {
        if (styles != null) knobs = styles.step(this, me, opp, now, random);
    }

    /** Round start or match end: drops the plan, the defense and everything learned this round. */
    void resetForRound() {
        cancelPlan();
        if (hands != null) hands.stopAll();
        defendAt = null;
        defendEntity = null;
        mine = null;
        web = null;
        front = null;
        retreat = 0;
        launchDir = null;
        aggroUntil = 0;
        nextLaunchAt = hitCooldownUntil = 0;
        rhythmPhase = 0;
        holeSince = -1;
        recentTaken = 0;
        gambleUntil = 0;
        recovering = false;
        gapsEaten = kiteLaunches = 0;
        pearlCooldown = wallCooldown = cannonCooldown = bowCooldown = webCooldown = eatCooldown = 0;
        frontCooldown = comboCooldown = waterCooldown = interruptCooldown = gambleCooldown = 0;
        closeCooldown = shallowCooldown = 0;
        pitDepth = 0;
        climbUntil = 0;
        terraceDir = null;
        pearlFrom = null;
        Arrays.fill(oppTrail, null);
        distSamples = 0;
        oppModel.reset();
        oppProfile.reset();
        personaTick = -1;
        spamBurstLeft = 0;
        epSkill = null;
        walkPath = null;
        lastThreatTick = -9999;
        rolled.clear();
        missed.clear();
    }

    private int decideTick = -99;

    private static int down(int cooldown) {
        return cooldown > 0 ? cooldown - 1 : 0;
    }

    /**
     * One server tick of this bot: read the world, pay the emulated ping, count the cooldowns
     * down, then defend, run the plan or pick a new play, move, and log.
     */
    void tick(class_3222 me, int now) {
        p = me;
        tick++;
        // the round trip in ticks, split into one-way halves; commands wait the uplink half
        int rt = pingMs > 0 ? Math.round(pingMs / 50.0F) : 0;
        upTicks = rt / 2;
        downTicks = rt - upTicks;
        hands.setUplink(upTicks);
        hands.deliver(now);
        pearlCooldown = down(pearlCooldown); closeCooldown = down(closeCooldown); wallCooldown = down(wallCooldown);
        shallowCooldown = down(shallowCooldown); interruptCooldown = down(interruptCooldown);
        gambleCooldown = down(gambleCooldown); cannonCooldown = down(cannonCooldown); bowCooldown = down(bowCooldown);
        comboCooldown = down(comboCooldown); waterCooldown = down(waterCooldown); webCooldown = down(webCooldown);
        eatCooldown = down(eatCooldown); frontCooldown = down(frontCooldown);
        opp = findOpponent();
        if (opp != null) {
            // trail, index 0 newest, one sample a tick
            System.arraycopy(oppTrail, 0, oppTrail, 1, oppTrail.length - 1);
            oppTrail[0] = opp.method_73189();
            oppModel.push(opp.method_23317(), opp.method_23321(), p.method_23317(), p.method_23321());
            // the watch profile counts its rates per half second
            if (tick % 10 == 0) oppProfile.sample(p, opp);
        }
        pitDepth = measurePitDepth();
        sit = opp == null ? null : Situation.read(p, opp, pitDepth, Math.max(0.0, p.method_23318() - opp.method_23318()),
                nearestThreat(8.0) == null ? 0 : 1, arenaMargin());
        updateTakenRate();
        if (personaOn && opp != null) updatePersona();
        if (calibrating()) {
            // a drill: no opponent, no defense, one run after another
            if (plan.isEmpty()) nextCalibrationRun();
            hands.inPlan = true;
            runPlan();
            hands.inPlan = false;
            return;
        }
        equipTotem();
        double d = opp == null ? 99.0 : Tracker.horizontal(opp.method_73189().method_1020(p.method_73189()));
        // while no plan step holds the view, the bot faces its opponent; a step's own look comes later and wins
        if (opp != null && !aimLocked) hands.lookAt(opp.method_33571());
        boolean defending = tryDefend();
        boolean decided = false;
        if (!defending) {
            if (!plan.isEmpty()) {
                // a build is cut short when their pearl comes down near us or they close in to
                // the 5.5 blocks of abortBuild's own close-range TNT
                if (opp != null && !manual && interruptCooldown <= 0
                        && (doing.startsWith("recipe") || doing.startsWith("cannon") || doing.startsWith("front"))
                        && (oppPearlLandsNear() || d < 5.5)) {
                    abortBuild();
                } else if (opp != null && !manual && (replanSwitch || decisionLog)) {
                    checkReplan();
                }
                hands.inPlan = true;
                runPlan();
                hands.inPlan = false;
            } else if (opp != null && !manual && tick - decideTick >= actionDelay()) {
                // lower levels think less often
                decideTick = tick;
                decided = decide(d);
            }
        }
        steer();
        if (opp != null) {
            distHist[distSamples++ % distHist.length] = d;
        }
        logBowTrace();
        if (decisionLog && opp != null) {
            logTrace();
            recordEpisode();
            if (decided) {
                logShadowChoices();
                Tracker.LOG.info("[cbot] dec {} {} pick {} alt {} | {}", hands.name, tick, kindOf(doing),
                        bestAltAction(d), describeState(-sit.lead()));
            }
            Snapshot.write(p, opp, id, presetName, tick, kindOf(doing), hands, Brain::fuseRemaining,
                    (v, y) -> findLandingY(p.method_51469(), v, y), describeState(p.method_51469()));
        }
    }

    /**
     * One pick when no plan runs, first that starts wins: reflexes (fire, pit, hole), health
     * (recovery, eating, gamble), pearls, then the style's attacks. True when a play started.
     */
    private boolean decide(double d) {
        double hp = p.method_6032() + p.method_6067();
        boolean pearlReady = pearlOn && pearlCooldown <= 0 && p.method_24828() && Hands.has(p, class_1802.field_8634);
        if (p.method_5809() && waterCooldown <= 0 && Hands.has(p, class_1802.field_8705)) {
            startWaterBucket();
            return true;
        }
        if (handlePit(d) || tryShallowClimb(d)) return true;
        if (Hands.count(p, class_1802.field_8858) >= 4) craftSandstone();
        // recovery after a pearl out: kite while they chase, eat once clear, a few pokes on the way
        if (recovering) {
            if (Danger.need(p.method_6032(), p.method_7344().method_7589()) < Danger.NEED_MIN
                    || !Hands.has(p, class_1802.field_8463) || gapsEaten >= 2) {
                recovering = false;
            } else if (d < eatCutDist && pearlReady && pearlKiteAway()) {
                return true;
            } else if (d >= Math.max(gapDist, eatCutDist)) {
                considerEating();
                if (!plan.isEmpty()) {
                    gapsEaten++;
                    return true;
                }
            } else if (kiteLaunches < 2 && d <= Launch.maxTravel(false, 3) + 2.5 && hasCreeperEgg()) {
                kiteLaunches++;
                tryLaunch(false, 0, 3, "launch");
                if (!plan.isEmpty()) return true;
            }
        }
        if (d >= gapDist) {
            if (tryEatControl(d)) return true;
            // low: eat unless they draw a bow, are close or have a charge going up beside them
            if (!eatCtl && hp < lowKeepHp && Hands.has(p, class_1802.field_8463) && threatReason() == null) {
                considerEating();
                if (!plan.isEmpty()) return true;
            }
        }
        if (personaOn && gambleCooldown <= 0 && rollGamble(d)) return true;
        // a planned burst after a flank spam landing, spread over what is left of its window
        if (spamBurstLeft > 0 && tick >= spamBurstTick && tick <= spamBurstEnd && startTntSpam()) {
            spamBurstLeft--;
            spamBurstTick = tick + Math.max(1, (spamBurstEnd - tick) / Math.max(1, spamBurstLeft));
            return true;
        }
        // pearls: onto them in a pit, a chase when they are far or running, away when pressed
        if (pearlReady) {
            // never onto or beside them while a charge of theirs stands by them
            boolean trapped = hasForeignTrap();
            if (!trapped && sit.oppPit >= 1.5 && d <= pearlFar && wantsAggro() && pearlIntoPit(p.method_51469())) return true;
            if ((d > fightRange() || d > nearRange() && opponentRetreating(d))
                    && tryPearl(pearlShort, "chase")) return true;
            if (!trapped && level >= 3 && wantsAggro() && style.equals("all") && d > farBand() && flankPearl()) return true;
            if (!wantsAggro() && d < shortRange() && oppPressing() && sit.lead() < 0 && pearlKiteAway()) return true;
            if (closeProc && level >= 3 && style.equals("all") && closeCooldown <= 0 && d <= closeDist
                    && p.method_6032() >= 9.0F && closePearl(null, 3)) {
                closeCooldown = closeEvery;
                return true;
            }
        }
        if (!style.equals("all")) {
            tryStyleAttack(d);
            return !plan.isEmpty();
        }
        if (level >= 3 && webOn && webCooldown <= 0 && Hands.has(p, class_1802.field_8626)
                && Hands.has(p, class_1802.field_8786) && d < 5.5
                && (sit.oppBlocking ? tryWebFlank() : tryWeb(d))) return true;
        if (level >= 3 && d < 5.5 && sit.oppOpen() && cannonCooldown <= 0 && startTntSpam()) {
            cannonCooldown = 40;
            return true;
        }
        if (comboCooldown <= 0 && d < 4.2 && Hands.has(p, class_1802.field_8528) && hasCreeperEgg()) {
            startMeleeCombo(2);
            return true;
        }
        // the front line: a block toward them, then launches off it
        if (level >= 3 && frontLine && d >= nearBand() && d <= farBand()) {
            if (isFacingFront()) {
                if (hasCreeperEgg() && tick >= nextLaunchAt && launchFromFront(3)) return true;
            } else if (frontCooldown <= 0 && Hands.has(p, class_1802.field_20412)) {
                frontCooldown = 40;
                if (buildFront(1)) return true;
            }
        }
        if (walkApproach && level >= 3 && d > approachMin && coverWhileWalking(d)) return true;
        if (hasCreeperEgg() && d <= Launch.maxTravel(false, 3) + 2.5) {
            tryLaunch(false, 0, 3, "launch");
            if (!plan.isEmpty()) return true;
        }
        if (bowInFights && tryBowCreeper(d, false)) return true;
        if (cannonCooldown <= 0 && Hands.has(p, class_1802.field_8626) && d <= 9.5 && tryScatterRecipe()) {
            cannonCooldown = 40;
            return true;
        }
        tryStyleAttack(d);
        return !plan.isEmpty();
    }
}
