package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Combat brain for one bot: tracks the opponent, a queued plan and the state of any active defense
 * against a blast. Only the defense selection and its fixed preference table are shown here.
 */
final class Brain {
    final UUID id;
    final Hands hands;
    int level;
    private class_3222 p;
    class_3222 opp;
    private final class_5819 random = class_5819.method_43047();

    private final Deque<Step> plan = new ArrayDeque<>();
    private String doing = "idle";
    private boolean aimLocked;
    boolean manual;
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
    private int defendStart;

    static int pingTicks = 2;
    static int pingMs = 0;
    static double reactExtra = 0.0;
    static double reactSigma = 0.4;
    // one-way latency halves, used instead of pingTicks when pingMs is set
    int upTicks;
    int downTicks;

    static boolean defendOn = true;
    static String style = "all";
    static boolean waveBounce = true;
    static boolean waveTnt = false;
    private class_2338 waveCell;
    private int waveUseAt;
    static double defendMiss = 0.15;
    static boolean perfect = false;
    // threats already rolled for a miss, and those that were missed
    private final Set<UUID> sized = new HashSet<>();
    private final Set<UUID> missed = new HashSet<>();
    static double defendBlockMix = 0.2;
    static boolean pearlOn = true;
    static double explore = 0.0;
    static boolean eatFinish = true;
    static int eatFinishLeft = 10;
    static boolean pearlDodge = false;
    static double pearlDodgeHurt = 4.0;
    static int pearlDodgeLead = 14;
    static double pearlDodgeChance = 1.0;
    static boolean pearlDodgeFit = false;
    static boolean closeProc = false;
    static double closeDist = 9.0;
    static double closeDodgeChance = 0.35;
    static int closeEvery = 50;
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
                boolean under = tag.technique.equals("launch") || tag.technique.equals("block")
                        && false || tag.technique.equals("block")
                        || tag.technique.equals("backstab") || tag.technique.equals("bowcreeper");
                boolean onLine = false;
                // Our own creeper only becomes a threat at 12 ticks or less of fuse, and when it
                // is the one we are launching with, at 7 ticks or less, so an active launch is not
                // cancelled early.
                if (ownLaunchGuard && under && e instanceof class_1548 dm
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
            if (doing.startsWith("recipe") || doing.equals("cannon")) return false;
            Threat threat = findThreat();
            if (threat == null || threat.hurt() < 2.0) return false;
            if (threat.e() instanceof class_1548 bc && opp != null && !manual
                    && fuseRemaining(bc) >= 3 && shouldFight(bc)) {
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
            if (sized.size() > 500) {
                sized.clear();
                missed.clear();
            }
            // each threat is rolled for a miss once; a missed one stays missed
            if (!sized.add(threat.e().method_5667())) {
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
            if (threat.ticks() >= 6 + lag + react && hasShield()) options.add("shield");
            class_2338 wall = null;
            if (!(Tracker.horizontal(threat.e().method_18798()) > 0.3)
                    && threat.ticks() >= 2 + lag + react && level0 && Hands.has(p, class_1802.field_20412)) {
                class_243 toward = threat.at().method_1020(pos);
                double len = Math.max(1e-06, Math.hypot(toward.field_1352, toward.field_1350));
                // A diagonal component counts once its share of the direction passes 0.38, so the
                // wall cell can be diagonal.
                int dx = Math.abs(toward.field_1352) / len > 0.38 ? (int) Math.signum(toward.field_1352) : 0;
                int dz = Math.abs(toward.field_1350) / len > 0.38 ? (int) Math.signum(toward.field_1350) : 0;
                class_2338 base = wallBase(p.method_51469(),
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
                    pearlRisk(Tracker.horizontal(opp.method_73189().method_1020(pos)))))) {
                if (!plan.isEmpty()) dropPlan();
                if (pearlAway(threat.at(), 3)) {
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
                    pearlRisk(Tracker.horizontal(opp.method_73189().method_1020(pos)))))
                    && random.method_43058() < pearlDodgeChance) {
                if (!plan.isEmpty()) dropPlan();
                if (pearlAwayWithin(threat.at(), 3,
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
                    && random.method_43058() < closeDodgeChance * closeChanceScale()) {
                if (!plan.isEmpty()) dropPlan();
                if (pearlAway(threat.at(), 3)) {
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
            if (!plan.isEmpty()) dropPlan();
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

}
