/*
 * Drives Brain's private planning code directly through reflection on one Brain, with players
 * placed in `world` at y=100. The `set` and `get` helpers read and write Brain's private fields by
 * name, and `call` invokes a private method by name and exact parameter types. Tests seed the
 * fields a method reads and then check what it returns or changes: TNT timing in `findSpot`,
 * motion in `predictPos`, hit spacing in `nextGap`, the step queue in `runPlan`, and
 * `resetForRound`. `restore` puts back the static settings that some tests change.
 */
package pvp.creeper.bot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Deque;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import pvp.creeper.config.Config;

/** The rules Brain's tick loop rests on, run through Brain's own code in the stand-in world. */
class BrainTest {
    // the stand-in world is stone below y=100, so everyone stands at y=100
    private final class_3218 world = new class_3218(null, null);
    /**
     * JUnit 5 makes a new test-class instance for each test method by default, so every test
     * starts with a fresh Brain and an empty `world`.
     */
    private final Brain brain = new Brain(UUID.randomUUID(), null, 3);

    /**
     * Brain.launchSpacing and the Config fields are static, so a value set in one test would carry
     * into the next; these are the values the other tests assume, such as the 20-tick fuse the
     * findSpot check adds.
     */
    @AfterEach
    void restore() {
        Brain.launchSpacing = 0;
        Config.creeperHitCooldown = 0;
        Config.tntFuse = 20;
    }

    /**
     * Gives each player a random UUID, passes x, 100, z to method_5814 and adds the player to
     * `world` through method_8649, so every player starts at y=100.
     */
    private class_3222 player(String name, double x, double z) {
        class_3222 pl = new class_3222(null, world, new GameProfile(UUID.randomUUID(), name));
        pl.method_5814(x, 100, z);
        world.method_8649(pl);
        return pl;
    }

    /**
     * getDeclaredField sees only fields declared on Brain itself, and setAccessible lets private
     * ones be written; renaming a Brain field breaks these tests only at run time, with
     * NoSuchFieldException.
     */
    private void set(String field, Object value) throws Exception {
        Field f = Brain.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(brain, value);
    }

    private Object get(String field) throws Exception {
        Field f = Brain.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(brain);
    }

    /**
     * getDeclaredMethod needs the exact parameter types, so primitives must be passed as int.class
     * and not Integer.class; a return value comes back boxed, and an exception thrown inside is
     * wrapped in InvocationTargetException.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Brain.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(brain, args);
    }

    /**
     * Worked numbers: with 30 ticks left and a lag of 4, the check 30 - 1 == spot[3] + 4 + 20
     * forces spot[3] to 5. With 24 ticks left, even spot[3] = 0 gives 24, which is past 23, so no
     * spot fits and the result is null.
     */
    @Test
    void waveTntGoesOffOneTickBeforeTheBlastOnTheFarSideFromTheOpponent() throws Exception {
        set("p", player("bot", 0.5, 0.5));
        set("opp", player("them", 10.5, 0.5));
        // Their TNT is at x=2.5, between the bot at 0.5 and the opponent at 10.5, so the side away
        // from the opponent is the block at x=1.
        class_1541 theirs = new class_1541(world, 2.5, 100, 0.5, null);
        world.method_8649(theirs);
        Class<?>[] types = {class_1297.class, int.class, int.class};
        int[] spot = (int[]) call("findSpot", types, theirs, 30, 4);
        // used 5 ticks from now: 4 lag and the 20-tick TNT fuse later it bursts at tick 29 of 30
        assertEquals(30 - 1, spot[3] + 4 + Config.tntFuse);
        // its ground block is beside theirs, on the side away from the opponent at +x
        assertArrayEquals(new int[]{1, 99, 0}, new int[]{spot[0], spot[1], spot[2]});
        // too little fuse left for our TNT to go off first
        assertNull(call("findSpot", types, theirs, 24, 4));
    }

    /**
     * Worked first tick: x goes from 0.5 to 1.0 with the full 0.5 velocity, and y drops by 0.04,
     * from 105 to 104.96.
     */
    @Test
    void predictedTntFallsWithDragAndRestsOnTheFloor() throws Exception {
        set("p", player("bot", 0.5, 0.5));
        // Starts 5 blocks above the stone floor at y=100, so 80 ticks is long enough for it to
        // land.
        class_1541 tnt = new class_1541(world, 0.5, 105, 0.5, null);
        tnt.method_18799(new class_243(0.5, 0, 0));
        Class<?>[] types = {class_1297.class, int.class};
        class_243 one = (class_243) call("predictPos", types, tnt, 1);
        assertEquals(1.0, one.field_1352, 1e-9);
        assertEquals(104.96, one.field_1351, 1e-9);
        class_243 late = (class_243) call("predictPos", types, tnt, 80);
        assertEquals(100.0, late.field_1351, 1e-9);
        // sideways it slows on the ground, well short of the 25 blocks drag alone allows
        assertTrue(late.field_1352 > 5 && late.field_1352 < 25, "x " + late.field_1352);
    }

    /**
     * With launchSpacing at 0, a cooldown of 5 gives a gap of 6, one tick longer than the
     * cooldown; once launchSpacing is set to 3, that value is used instead.
     */
    @Test
    void launchHitsAreSpacedBySpacingOrTheConfigCooldown() throws Exception {
        Config.creeperHitCooldown = 5;
        assertEquals(6, call("nextGap", new Class<?>[0]));
        Brain.launchSpacing = 3;
        assertEquals(3, call("nextGap", new Class<?>[0]));
    }

    /**
     * The timed step's supplier never returns true, so the step can end only through its 2-tick
     * limit.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aTimedStepLetsTheStepsAfterItRun() throws Exception {
        Deque<Object> plan = (Deque<Object>) get("plan");
        plan.add(call("timedStep", new Class<?>[]{BooleanSupplier.class, int.class}, (BooleanSupplier) () -> false, 2));
        boolean[] after = {false};
        // Step is nested in Brain and not reachable by name here, so it is loaded by its binary
        // name and implemented with a dynamic Proxy. The proxy's handler answers true to whatever
        // method runPlan calls on it and records that it ran.
        Class<?> step = Class.forName("pvp.creeper.bot.Brain$Step");
        plan.add(Proxy.newProxyInstance(step.getClassLoader(), new Class<?>[]{step}, (proxy, m, args) -> {
            after[0] = true;
            return true;
        }));
        // Three ticks cover the 2-tick limit plus one more tick for the step queued after it.
        for (int i = 0; i < 3; i++) call("runPlan", new Class<?>[0]);
        // the timeout ended only the timed step; the one queued after it still ran
        assertTrue(after[0]);
        assertTrue(plan.isEmpty());
    }

    @Test
    void resetForRoundClearsTheRoundState() throws Exception {
        set("pearlCooldown", 40);
        set("retreat", 12);
        set("recovering", true);
        set("defendAt", new class_243(1, 100, 1));
        set("doing", "pearl");
        ((class_243[]) get("oppTrail"))[5] = new class_243(3, 100, 3);
        // lastThreatTick is a public field, so it is set directly and not through reflection.
        brain.lastThreatTick = 77;
        brain.resetForRound();
        assertEquals(0, get("pearlCooldown"));
        assertEquals(0, get("retreat"));
        assertEquals(false, get("recovering"));
        assertNull(get("defendAt"));
        assertNull(((class_243[]) get("oppTrail"))[5]);
        assertEquals("idle", brain.doing());
        // The reset leaves it far below zero rather than at 0.
        assertTrue(brain.lastThreatTick < -9000);
    }
}
