package pvp.creeper.bot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1548;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Per-player creeper cannon coach.
 *
 * <p>For each of the 8 look directions the coach keeps a plan from the
 * {@link Brain} against the nearest opponent, shows the plan for the
 * direction the player looks at with display entities, and once a creeper
 * lands on the anchor cell counts every following step down with rings,
 * labels, titles and sounds. Everything is tagged {@code cpvpc} and cleared
 * via /kill.
 */
final class Coach {

    private static final int RED = 0xFF3030, GREEN = 0x30FF50, WHITE = 0xFFFFFF,
            PURPLE = 0xC040FF, GOLD = 0xFFD000;
    private static final int AFTER = 30;

    /** Sector names relative to the looked-at sector, clockwise. */
    private static final String[] REL = {"ahead", "front-right", "right", "back-right",
            "behind", "back-left", "left", "front-left"};

    /** ข้อมูลโค้ชของ player หนึ่งคน - ใช้ tag อันเดียวกับ displays + layer ของ plan */
    private static final class State {
        final Brain brain;
        final String tag;
        Brain.CoachPlan plan;
        /** Latest plan per look sector. */
        Brain.CoachPlan[] sectors = new Brain.CoachPlan[8];
        // sector: last looked-at sector (-1 = none yet)
        int sector = -1, nextPlan;
        class_2338 planFeet;
        int t0 = -1;
        class_3218 world;
        String shown;
        State(Brain brain, String tag) { this.brain = brain; this.tag = tag; }
    }

    private static final Map<UUID, State> ON = new HashMap<>();

    /** สลับโหมด - on=false = ปิด + ล้าง displays ทันที. */
    static boolean toggle(class_3222 player, boolean on) {
        // The old state is always removed and cleared first, so toggling on twice rebuilds from
        // scratch and never leaves two sets of displays.
        State old = ON.remove(player.method_5667());
        if (old != null) clear(player.method_51469().method_8503(), old);
        if (on) {
            State s = new State(new Brain(player.method_5667(), null, 3),
                    "cpvpc_" + player.method_5667().toString().substring(0, 8));
            s.world = player.method_51469();
            // This kills leftovers carrying the same tag that an earlier session may have left in
            // this world.
            clear(player.method_51469().method_8503(), s);
            ON.put(player.method_5667(), s);
        }
        return true;
    }

    static void tick(net.minecraft.server.MinecraftServer server, int serverTick) {
        if (ON.isEmpty()) return;
        ON.entrySet().removeIf(e -> {
            // Entries whose player has left are cleared and dropped before stepping, so step never
            // receives a null player.
            boolean gone = server.method_3760().method_14602(e.getKey()) == null;
            if (gone) clear(server, e.getValue());
            return gone;
        });
        for (var e : ON.entrySet())
            step(server.method_3760().method_14602(e.getKey()), e.getValue(), serverTick);
    }

    private static void step(class_3222 player, State s, int now) {
        class_3218 world = player.method_51469();
        MinecraftServer server = world.method_8503();
        // Display entities summoned in the old world would stay there, so a change of world clears
        // them and re-targets commands to the new world.
        if (s.world != world) { // spatial gate - กระโดดมิติ = displays ค้าง = ล้างสนาม
            clear(server, s);
            s.world = world;
        }

        if (s.t0 < 0) {
            // --- no countdown yet: keep the per-sector plans fresh; moving 2+ blocks forces a re-plan ---
            boolean adrift = s.planFeet != null
                    && s.planFeet.method_10262(player.method_24515()) >= 4;
            class_3222 foe = nearest(player);
            // re-plan once a second; a plan is only replaced when the new one is clearly better
            if (now >= s.nextPlan || adrift) {
                s.nextPlan = now + 20;
                // With no foe every sector is emptied, which clears the displays and shows the
                // no-opponent prompt below.
                Brain.CoachPlan[] fresh = foe == null ? new Brain.CoachPlan[8]
                        : s.brain.coachSectors(player, foe);
                for (int i = 0; i < 8; i++) {                // keep a plan landing within 3 blocks of the foe unless the new one misses by 1.5 less
                    var cur = s.sectors[i];
                    // 99 stands in as a miss so large that any absent plan or absent foe always
                    // counts as a bad landing.
                    double land = cur == null || foe == null ? 99
                            : Tracker.horizontal(cur.land().method_1020(foe.method_73189()));
                    // A held plan is replaced when the player drifted, when either plan is absent,
                    // or when the held plan lands 3 or more blocks from the foe and the new one
                    // misses by more than 1.5 less. With a landing 5 blocks off, a new plan
                    // replaces it only if its miss is under 3.5.
                    if (adrift || cur == null || fresh[i] == null || land >= 3
                            && fresh[i].miss() < land - 1.5)
                        s.sectors[i] = fresh[i];
                }
                s.planFeet = player.method_24515();
            }
            // sector = มุมที่ "เรามอง" (เว้นไว้จนกว่าจะเบนพ้น dead-band - กันหนีบ/กระพริบ)
            int dir = lookSector(player, s.sector);
            s.sector = dir;
            s.plan = s.sectors[dir];
            if (s.plan == null) {
                if (s.shown != null) clear(server, s);
                if (now % 4 == 0)
                    bar(player, foe == null ? "coach: no opponent (within 50 blocks)" : hint(s, dir), "gray");
                return;
            }

            show(server, s);
            // The countdown starts only when a creeper younger than 10 ticks stands within 0.9
            // blocks horizontally of the anchor cell's centre, so an older creeper already
            // standing there does not trigger it.
            if (aDown(world, s.plan)) {                      // a fresh creeper stands on the anchor - start the countdown
                s.t0 = now;
                run(s, "kill @e[tag=" + s.tag + "_a]");      // remove the anchor marker and its label
                run(s, "kill @e[tag=" + s.tag + "_na]");
                // potion steps are marked on the anchor cell
                for (int i = 0; i < s.plan.steps().size(); i++)
                    if (s.plan.steps().get(i).kind() == TrajectoryPreset.ShotKind.POTION)
                        display(s, "p" + i, s.plan.a().method_10084(), "purple_stained_glass", PURPLE, false, 0.4f);
                ping(player, 1f);
            } else if (now % 4 == 0) { // until the anchor creeper is down: prompt and mark the landing spot
                long pre = s.plan.steps().stream().filter(Brain.CoachStep::raised).count();
                String first = pre > 0 ? "first " + pre + " gray block(s) → " : "";
                bar(player, "▶ " + first + "creeper on the glowing "
                                + (s.plan.wc() != 0 ? "purple" : "green") + " cell · then "
                                + s.plan.steps().size() + " more"
                                + (s.plan.tier() == 1 ? " · a bit tight"
                                                : s.plan.tier() == 2 ? " · tight timing" : s.plan.tier() == 3 ? " · far: reach out" : "")
                                + best(s, dir),
                        "yellow");
                land(world, player, s.plan.land());
            }
            return;
        }

        int elapsed = now - s.t0;
        int last = 0;
        Brain.CoachStep next = null;
        int prevDue = 0;
        for (int i = 0; i < s.plan.steps().size(); i++) {
            var st = s.plan.steps().get(i);
            last = Math.max(last, st.due());
            int left = st.due() - elapsed;
            // The next step is the earliest one not more than 2 ticks overdue, so the bar keeps
            // naming a step briefly after it was due.
            if (left >= -2 && (next == null || st.due() < next.due())) next = st;
            class_2338 at = st.kind() == TrajectoryPreset.ShotKind.POTION
                    ? s.plan.a().method_10084() : st.on().method_10084();

            // one tick after the previous step is due this step's marker grows and its ring appears;
            // the next tick the ring starts shrinking until the step is due
            int grow = Math.max(1, prevDue + 1);
            if (elapsed == grow) { glow(s, "p" + i, true, color(s, st.kind())); size(s, "p" + i, 0.8f); ring(s, "r" + i, at, color(s, st.kind())); label(s, "t" + i, at, "", "white", 0.45); }
            else if (elapsed == grow + 1) shrink(s, "r" + i, Math.max(1, st.due() - elapsed));
            else if (left == 0) { glow(s, "p" + i, true, GOLD); glow(s, "r" + i, true, GOLD); // due now
                    world.method_14166(player, class_2398.field_11207, true, true, at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5, 8, 0.2, 0.2, 0.2, 0.03);
                    ping(player, 2f); }
            else if (left == -1) { run(s, "kill @e[tag=" + s.tag + "_p" + i + "]"); run(s, "kill @e[tag=" + s.tag + "_r" + i + "]"); run(s, "kill @e[tag=" + s.tag + "_n" + i + "]"); run(s, "kill @e[tag=" + s.tag + "_t" + i + "]"); } // done
            // countdown label in seconds, "NOW!" when due
            if (elapsed > grow && left >= 0)
                run(s, "data merge entity @e[tag=" + s.tag + "_t" + i + ",limit=1] {text:{text:\""
                        + (left == 0 ? "NOW!" : String.format(Locale.ROOT, "%.1f", left / 20.0))
                        + "\",color:\"" + (left == 0 ? "gold" : left <= 3 ? "red" : "white") + "\",bold:1b}}");
            // For a step that is 3, 2 or 1 ticks away, the ring turns yellow, orange and then red,
            // and the click rises from pitch 1.0 to 1.4. At 0 ticks only the title changes.
            if (left >= 0 && left <= 3 && elapsed > grow + 1) { // last three ticks: ring colour, click pitch and title count down
                    if (left > 0) {
                        glow(s, "r" + i, true, left == 3 ? 0xFFFF00 : left == 2 ? 0xFF8000 : 0xFF2020);
                        ping(player, 0.6f + 0.2f * (3 - left));
                    }
                    title(player, left == 0 ? "NOW!" : String.valueOf(left),
                            left == 0 ? "gold" : left == 3 ? "yellow" : left == 2 ? "gold" : "red");
            }
            // prevDue follows list order, so a step's growth timing depends on the step before it
            // in the list, not on the earliest due time.
            prevDue = st.due();
        }

        if (next == null)
            bar(player, s.plan.guard().equals("shield") ? "Shield up! (expected damage " + Tracker.fmt(s.plan.hurt()) + ")"
                    : s.plan.guard().equals("step") ? "Step back! (expected damage " + Tracker.fmt(s.plan.hurt()) + ")"
                    : "About to blow! (expected damage " + Tracker.fmt(s.plan.hurt()) + ")", "aqua");
        if (next != null) {
            bar(player, "Next: " + label(next.kind(), false), "white");
        }
        // The state is held for AFTER ticks past the last due step, so the final bar message stays
        // up before everything resets.
        if (elapsed > last + AFTER) { // plan finished
            s.t0 = -1; s.nextPlan = 0; // re-plan immediately
            // All eight sector plans are discarded, because they were computed for the situation
            // before the cannon fired.
            s.sectors = new Brain.CoachPlan[8]; // 8 หมายเดิมอ้างสถานการณ์เดิม - ทิ้งยกชุด
            clear(server, s);
        }
    }

    /** Builds the displays of the current plan; rebuilt only when the plan changes. */
    private static void show(MinecraftServer server, State s) {
        // The plan's identity is its name plus the anchor and step cells; a plan with the same
        // cells but different timing keeps the existing displays.
        StringBuilder sb = new StringBuilder(s.plan.name()).append(s.plan.a());
        s.plan.steps().forEach(st -> sb.append(st.on()));
        // Repeating the same summons every tick would stack duplicate entities, so this skips them
        // when the key is unchanged.
        if (sb.toString().equals(s.shown)) return; // same plan already up - don't pelt the server
        clear(server, s);
        s.shown = sb.toString();
        // anchor and creeper markers are purple when wc() is set, otherwise green
        boolean purple = s.plan.wc() != 0;
        label(s, "na", s.plan.a().method_10084(), "1", purple ? "light_purple" : "green", 0);
        for (int i = 0; i < s.plan.steps().size(); i++) {
            var st = s.plan.steps().get(i);
            boolean pot = st.kind() == TrajectoryPreset.ShotKind.POTION;
            label(s, "n" + i, pot ? s.plan.a().method_10084() : st.on().method_10084(),
                    (i + 2) + (pot ? " potion" : ""),
                    st.kind() == TrajectoryPreset.ShotKind.TNT ? "red" : pot || purple ? "light_purple" : "green", pot ? 0.45 : 0);
            if (st.raised()) { // a block has to be placed first: mark it
                display(s, "b" + i, st.ground().method_10084(), "light_gray_stained_glass", WHITE, true, 0.8f);
                label(s, "nb" + i, st.ground().method_10084(), "block", "white", -0.45);
            }
            if (st.kind() == TrajectoryPreset.ShotKind.TNT) {
                display(s, "p" + i, st.on().method_10084(), "red_stained_glass", RED, false, 0.4f);
            } else if (st.kind() == TrajectoryPreset.ShotKind.CREEPER_B) {
                display(s, "p" + i, st.on().method_10084(), purple ? "purple_stained_glass" : "lime_stained_glass", purple ? PURPLE : GREEN, false, 0.4f);
            }
        }
        display(s, "a", s.plan.a().method_10084(), purple ? "purple_stained_glass" : "lime_stained_glass",
                purple ? PURPLE : GREEN, true, 0.8f);
    }

    // ==================== displays ====================

    /** Summons one {@code block_display} (scale = size in blocks, centred in the cell). */
    private static void display(State s, String layer, class_2338 at, String block,
                                int glow, boolean highlight, float scale) {
        // The offset centres a scaled block in its cell; a scale of 0.4 gives (1 - 0.4) / 2 = 0.3
        // on each axis.
        float off = (1f - scale) / 2f;
        run(s, String.format(Locale.ROOT,
                "summon block_display %d.0 %d.0 %d.0 {block_state:{Name:\"minecraft:%s\"},"
                        + "Glowing:%s,glow_color_override:%d,brightness:{sky:15,block:15},"
                        + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],"
                        + "translation:[%sf,%sf,%sf],scale:[%sf,%sf,%sf]},Tags:[\"cpvpc\",\"%s\",\"%s_%s\"]}",
                at.method_10263(), at.method_10264(), at.method_10260(), block, highlight ? "1b" : "0b", glow,
                off, off, off, scale, scale, scale, s.tag, s.tag, layer));
    }

    private static void label(State s, String layer, class_2338 at, String text, String color, double raise) {
        run(s, String.format(Locale.ROOT,
                "summon text_display %.2f %.2f %.2f {text:{text:\"%s\",color:\"%s\",bold:1b},"
                        + "billboard:\"center\",see_through:1b,background:0,shadow:1b,"
                        + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],"
                        + "translation:[0f,0f,0f],scale:[1.6f,1.6f,1.6f]},Tags:[\"cpvpc\",\"%s\",\"%s_%s\"]}",
                at.method_10263() + 0.5, at.method_10264() + 1.05 + raise, at.method_10260() + 0.5, text, color, s.tag, s.tag, layer));
    }

    /** Rescales a tagged display, keeping it centred in its cell. */
    private static void size(State s, String layer, float scale) {
        float off = (1f - scale) / 2f;
        run(s, String.format(Locale.ROOT,
                "data merge entity @e[tag=%s_%s,limit=1] {transformation:{left_rotation:[0f,0f,0f,1f],"
                        + "right_rotation:[0f,0f,0f,1f],translation:[%sf,%sf,%sf],scale:[%sf,%sf,%sf]}}",
                s.tag, layer, off, off, off, scale, scale, scale));
    }

    /** A glowing 3x3x3 glass cube around the cell. */
    private static void ring(State s, String layer, class_2338 at, int glow) {
        run(s, String.format(Locale.ROOT,
                "summon block_display %d.0 %d.0 %d.0 {block_state:{Name:\"minecraft:glass\"},"
                        + "Glowing:1b,glow_color_override:%d,brightness:{sky:15,block:15},"
                        + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],"
                        + "translation:[-1f,-1f,-1f],scale:[3f,3f,3f]},Tags:[\"cpvpc\",\"%s\",\"%s_%s\"]}",
                at.method_10263(), at.method_10264(), at.method_10260(), glow, s.tag, s.tag, layer));
    }

    /** Shrinks the ring to the cell over the given ticks; the client interpolates. */
    private static void shrink(State s, String layer, int ticks) {
        run(s, "data merge entity @e[tag=" + s.tag + "_" + layer + ",limit=1]"
                + " {start_interpolation:0,interpolation_duration:" + ticks + ","
                + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],"
                + "translation:[0f,0f,0f],scale:[1f,1f,1f]}}");
    }

    private static void glow(State s, String layer, boolean on, int color) {
        run(s, "data merge entity @e[tag=" + s.tag + "_" + layer + ",limit=1]"
                + " {Glowing:" + (on ? "1b" : "0b") + ",glow_color_override:" + color + "}");
    }

    private static void clear(MinecraftServer server, State s) {
        s.shown = null;
        run(s, "kill @e[tag=" + s.tag + "]");
    }

    /** Runs a command silently as the server, in the coach's world. */
    private static void run(State s, String command) {
        // Commands are dropped until the state has a world, which toggle assigns before its first
        // clear.
        if (s.world != null)
            s.world.method_8503().method_3734().method_44252(
                    s.world.method_8503().method_3739().method_9227(s.world).method_9217(), command);
    }

    private static int color(State s, TrajectoryPreset.ShotKind kind) {
        return kind == TrajectoryPreset.ShotKind.TNT ? RED : kind == TrajectoryPreset.ShotKind.POTION || s.plan.wc() != 0 ? PURPLE : GREEN;
    }

    // ==================== general ====================

    private static String label(TrajectoryPreset.ShotKind kind, boolean lower) {
        String name = kind == TrajectoryPreset.ShotKind.TNT ? "TNT" : kind == TrajectoryPreset.ShotKind.POTION ? "potion (on the purple creeper)" : "creeper";
        return lower ? (kind == TrajectoryPreset.ShotKind.TNT ? "red " : kind == TrajectoryPreset.ShotKind.POTION ? "" : "green ") + name : name;
    }

    private static boolean aDown(class_3218 world, Brain.CoachPlan plan) {
        class_243 board = class_243.method_24955(plan.a().method_10084());
        // The box is the cell above the anchor grown by 1 block on every side, and the age filter
        // keeps only creepers spawned in the last 10 ticks.
        for (class_1548 mob : world.method_8390(class_1548.class,
                new class_238(plan.a().method_10084()).method_1014(1), c -> c.field_6012 < 10))
            if (Tracker.horizontal(mob.method_73189().method_1020(board)) < 0.9) return true;
        return false;
    }

    private static class_3222 nearest(class_3222 me) {
        class_3222 best = null;
        // Only players closer than 50 blocks count, and spectators and the player themself are
        // skipped.
        double d = 50;
        for (var p : me.method_51469().method_18456()) {
            double dist = p.method_5739(me);
            if (p != me && !p.method_7325() && dist < d) { d = dist; best = p; }
        }
        return best;
    }

    /** Gold dust at the plan's landing spot, sent to the player. */
    private static void land(class_3218 world, class_3222 player, class_243 at) {
        world.method_14166(player, new class_2390(GOLD, 1.5f), true, false,
                at.field_1352, at.field_1351 + 0.2, at.field_1350, 6, 0.3, 0.05, 0.3, 0.0);
    }

    private static void ping(class_3222 player, float pitch) {
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14622.comp_349(), class_3419.field_15248, 1f, pitch);
    }

    /** sector อ่านจาก "มุมที่เรามอง" + hysteresis 32.5° จาก sector เดิม = ไม่กระพริบ/หนีบ. */
    private static int lookSector(class_3222 player, int prev) {
        double a = Math.toRadians(player.method_36454());
        // Maps the yaw so that 0° here corresponds to the player's facing under this atan2
        // argument order; the result lies in -180..180 and rounding to the nearest 45° gives the
        // sector index.
        double deg = Math.toDegrees(Math.atan2(Math.cos(a), -Math.sin(a)));
        // floorMod keeps negative angles in 0..7, for example -135° rounds to -3 and becomes
        // sector 5.
        int dir = Math.floorMod((int) Math.round(deg / 45), 8);
        if (prev >= 0) {
            // Wraps the deviation from the previous sector's centre into -180..180, so 350°
            // against sector 0 gives ((350 - 0) % 360 + 540) % 360 - 180 = -10, which is inside
            // the dead-band.
            double off = ((deg - prev * 45) % 360 + 540) % 360 - 180; // เบนจาก sector เดิม (−180..180)
            // The band is 32.5°, wider than the 22.5° half-sector, so a look must pass 10° beyond
            // the sector border before the sector changes.
            if (Math.abs(off) <= 32.5) dir = prev;   // dead-band 32.5° ทั้งสองด้าน
        }
        return dir;
    }

    /** Names a sector whose plan misses at least 1 block less, relative to the looked-at direction. */
    private static String best(State s, int dir) {
        int b = -1;
        for (int i = 0; i < 8; i++)
            if (s.sectors[i] != null && (b < 0 || s.sectors[i].miss() < s.sectors[b].miss())) b = i;
        // A better sector is suggested only if its miss beats the looked-at sector's by at least 1
        // block.
        if (b < 0 || b == dir || s.sectors[dir] == null || s.sectors[b].miss() > s.sectors[dir].miss() - 1) return "";
        return " · ★" + REL[Math.floorMod(b - dir, 8)] + " is closer (" + Tracker.fmt(s.sectors[b].miss()) + ")";
    }

    /** Up to three sectors that have a plan, best first, relative to the looked-at direction. */
    private static String hint(State s, int dir) {
        StringBuilder out = new StringBuilder();
        List<Integer> ok = new ArrayList<>();
        for (int i = 0; i < 8; i++) if (s.sectors[i] != null) ok.add(i);
        if (ok.isEmpty()) return "coach: no cannon fits here - move a little";
        // The sectors are sorted by ascending miss, so the starred entry is the sector with the
        // smallest miss.
        ok.sort((a, b) -> Double.compare(s.sectors[a].miss(), s.sectors[b].miss()));
        out.append("none this way → ");
        for (int i = 0; i < ok.size() && i < 3; i++)
            out.append(i == 0 ? "★" : " · ").append(REL[Math.floorMod(ok.get(i) - dir, 8)]);
        return out.toString();
    }

    /** Title flash for the step countdown, sent via the title command. */
    private static void title(class_3222 player, String text, String color) {
        String name = player.method_5477().getString();
        MinecraftServer server = player.method_51469().method_8503();
        // Fade-in 0, stay 4 and fade-out 3 ticks keep each count short enough that the next one
        // replaces it.
        server.method_3734().method_44252(server.method_3739().method_9217(), "title " + name + " times 0 4 3");
        server.method_3734().method_44252(server.method_3739().method_9217(), "title " + name
                + " title {\"text\":\"" + text + "\",\"color\":\"" + color + "\",\"bold\":true}");
    }

    private static void bar(class_3222 player, String text, String color) {
        player.method_7353(class_2561.method_43470(text).method_27694(s0 -> s0.method_10977(class_124.method_533(color))), true);
    }
}
