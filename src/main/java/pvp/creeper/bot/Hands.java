package pvp.creeper.bot;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

/**
 * One bot's hands: every action as a "player" command for this bot, plus the emulated ping that
 * delays those commands.
 *
 * <p>cmd() hands every command to later(), which runs it at once when no delay applies and nothing is
 * queued, and otherwise queues it until its due tick. The queue keeps arrival order, so a later
 * command never overtakes one already held.
 */
final class Hands {
	private final MinecraftServer server;
	final String name;

	private String move = "";
    private boolean sprint;
    /** Item hold() could not find while fulfilling a plan; null once a hold succeeds. */
    class_1792 missing;
    private int missingAt;
    /** Whether a hold this tick fulfils a plan, so that the item's absence is recorded as missing. */
    boolean inPlan;
    /** One-way ping, in ticks, applied to every command. 0 = zero-ping play. */
    private int uplink;
    private int now;
    private final ArrayDeque<Object[]> inFlight = new ArrayDeque<>();
    private int lastDue;
    /** Per-tick action bits, OR-ed in for each action issued. */
    int acts;

    Hands(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    MinecraftServer server() {
        return server;
    }

    /** Run one command verbatim as the server console, without delay or guard. */
    void raw(String command) {
        server.method_3734().method_44252(server.method_3739().method_9217(), command);
    }

    /** Whether hold() missed a planned item within the last tick. */
    boolean missingNow() {
    	// A miss stays visible for the tick it was recorded and the next one, so a use command
    	// sent one tick after a failed hold is still dropped.
    	return missing != null && now - missingAt <= 1;
    }

    /** Sends a player command for this bot through later(); use commands are dropped while a planned item is missing. */
    void cmd(String cmd) {
    	if (Brain.outOfItemGuard && missingNow() && cmd.startsWith("use")) return;
        later(() -> server.method_3734().method_44252(server.method_3739().method_9217(), "player " + name + " " + cmd));
    }

	/** Delay of every command, in ticks; negative values count as 0. */
    void setUplink(int ticks) {
    	uplink = Math.max(0, ticks);
	}

	 /** Run every held command whose wire delay elapsed by tick `t`, in wire order. No-op at 0 ping. */
	void deliver(int t) {
		now = t;
	    while (!inFlight.isEmpty() && (int) inFlight.peek()[0] <= t) ((Runnable) inFlight.poll()[1]).run();
	}

	 /** Run now if there is no delay and nothing is held, otherwise after the delay plus optional jitter,
	  * never before a command queued earlier. */
	private void later(Runnable command) {
		// Jitter is drawn in milliseconds and rounded to whole ticks of 50 ms, so a jitter setting
		// of 120 gives 0 to 2 ticks of extra delay.
		int jitter = Brain.pingJitterMs > 0 ? (int) (ThreadLocalRandom.current().nextDouble(Brain.pingJitterMs) / 50.0 + 0.5) : 0;
 		// Even at zero delay a command waits while anything is queued, otherwise it would run
 		// ahead of commands sent earlier.
 		if(uplink + jitter <= 0 && inFlight.isEmpty()) command.run(); else {
			// lastDue never goes backwards, so a command with less jitter than the one before it
			// is held to that earlier due tick and the queue stays in arrival order.
			lastDue = Math.max(lastDue, now + uplink + jitter);
 			inFlight.add(new Object[]{lastDue, command});
 		}
	}

	/** A gaze command at the given point, sent through later(). */
	void lookAt(class_243 p) {
        cmd(String.format(Locale.ROOT, "look at %.3f %.3f %.3f", p.field_1352, p.field_1351, p.field_1350));
    }

	/** Reset and return this tick's action bitmask. */
	int takeActs() {
		int a = acts;
		acts = 0;
		return a;
	}

	String moving() {
		return move;
	}
	boolean sprinting() {
		return sprint;
	}

	/** Use the held item once. */
	void use() {
		acts |= 1;
        cmd("use once");
    }

    /** Attacks the target on the server side, delayed like every other command while ping is emulated.
     * Returns false only when an immediate attack finds the target out of reach. */
	boolean attackDirect(class_3222 bot, class_1297 target) {
        acts |= 2;
        // With no ping and an empty queue the attack runs now and its reach result is returned;
        // once delayed, the caller gets true whatever the later check finds.
        if (uplink <= 0 && inFlight.isEmpty()) return attackNow(bot, target);
        later(() -> attackNow(bot, target));
        return true;
    }

    private boolean attackNow(class_3222 bot, class_1297 target) {
        class_243 eye = bot.method_33571();
        class_238 box = target.method_5829();
        // Clamping each eye coordinate into the box gives the point of the box nearest the eye.
        double cx = class_3532.method_15350(eye.field_1352, box.field_1323, box.field_1320);
        double cy = class_3532.method_15350(eye.field_1351, box.field_1322, box.field_1325);
        double cz = class_3532.method_15350(eye.field_1350, box.field_1321, box.field_1324);
        // squared reach from the eye to the nearest point of the target's box
        if (eye.method_1028(cx, cy, cz) > 39.69) return false;
        bot.method_7324(target);
        bot.method_23667(class_1268.field_5808, true);
        return true;
    }

    /** Sends an attack command; attacking ends sprinting. */
	void attack() {
        acts |= 2;
        cmd("attack once");
        sprint = false;
    }

	void swapHands() {
		acts |= 0x10;
        cmd("swapHands once");
    }
	void useHold() {
		acts |= 8;
        cmd("use continuous");
    }
	void jump() {
		acts |= 4;
        cmd("jump once");
    }
	void move(String dir) {
        cmd(dir.isEmpty() ? "move" : "move " + dir);
        move = dir;
    }
	void sprint(boolean on) {
        cmd(on ? "sprint" : "unsprint");
        sprint = on;
    }
	void stopAll() {
        cmd("stop");
        move = "";
        sprint = false;
    }

	/**
	 * Selects a hotbar slot holding the item, first swapping it into the last hotbar slot from the main
	 * inventory if the hotbar has none. Returns false when the item is not in the inventory.
	 */
	boolean hold(class_3222 bot, class_1792 item) {
        class_1792 wanted = block(bot, item);
	    class_1661 inv = bot.method_31548();
	    int hand = -1;
	    for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31574(wanted)) {
                hand = i;
                break;
            }
        }
	    if (hand < 0) for (int i = 9; i < 36; i++) {
	        if (inv.method_5438(i).method_31574(wanted)) {
	            // An item found only in the main inventory is swapped into hotbar slot 8, and
	            // whatever was there goes to the slot the item left.
	            hand = 8;
	            class_1799 s = inv.method_5438(i);
	            inv.method_5447(i, inv.method_5438(hand));
	            inv.method_5447(hand, s);
	            break;
	        }
	    }
	    if (hand < 0) {
	        // Only misses during a plan are recorded; a miss outside a plan leaves the earlier
	        // record as it is.
	        if (inPlan) {
	            missing = wanted;
	            missingAt = now;
	        }
	        return false;
	    }
        missing = null;
	    // The hotbar command is 1-based, so slot 8 is sent as "hotbar 9"; no command is sent when
	    // that slot is already selected.
	    if (inv.method_67532() != hand) cmd("hotbar " + (hand + 1));
        return true;
    }

	/**
	 * The item actually held for a request: field_20412 falls back to field_20384 when only the
	 * latter is in the inventory.
	 */
	private static class_1792 block(class_3222 p, class_1792 item) {
        return item == class_1802.field_20412 && !has(p, item, false) && has(p, class_1802.field_20384, false) ? class_1802.field_20384 : item;
    }

	static boolean has(class_3222 p, class_1792 item) {
		return has(p, item, true);
	}

	private static boolean has(class_3222 p, class_1792 item, boolean withFallback) {
		// With withFallback set, holding the fallback item counts as having the requested one.
		if(withFallback && item == class_1802.field_20412 && has(p, class_1802.field_20384, false)) return true;
	    class_1661 inv = p.method_31548();
	    for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(item)) return true;
	    return false;
	}

	/** Count of the item in the main inventory, its fallback item included. */
	static int count(class_3222 p, class_1792 item) {
	    class_1661 inv = p.method_31548();
	    // For the item with a fallback, the fallback's count is added first; the fallback has no
	    // fallback of its own, so this recursion is one level deep.
	    int n = item == class_1802.field_20412 ? count(p, class_1802.field_20384): 0;
	    for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(item)) n += inv.method_5438(i).method_7947();
	    return n;
	}
}
