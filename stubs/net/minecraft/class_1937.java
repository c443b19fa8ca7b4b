// Stand-in for Minecraft's World (intermediary class_1937), for this mod's code only: a flat world
// (stone below y=100, air above unless set) with its blocks in a map and a list of entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public final class_5819 field_9229 = class_5819.method_43047(); // random
    final Map<class_2338, class_2680> blocks = new HashMap<>();
    final List<class_1297> entities = new ArrayList<>();
    final class_2784 border = new class_2784();
    final MinecraftServer server;
    final class_5321<class_1937> key;
    final boolean isClient;
    long time;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key, boolean isClient) {
        this.server = server;
        this.key = key;
        this.isClient = isClient;
    }

    public class_5321<class_1937> method_27983() { return key; } // getRegistryKey

    public MinecraftServer method_8503() { return server; } // getServer

    public boolean method_8608() { return isClient; } // isClient

    public long method_75260() { return time; } // world tick time

    public class_2784 method_8621() { return border; } // getWorldBorder

    // playSound: sounds are not modelled; nothing reads them back.
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return pos.method_10264() < 100 ? class_2246.field_10340.method_9564() : class_2246.field_10124.method_9564();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); } // setBlockState

    // setBlockState with flags (flags only steer client updates in the game, nothing here)
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2338 key = new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
        return blocks.put(key, state) != state;
    }

    // spawnEntity
    public boolean method_8649(class_1297 entity) {
        if (entities.contains(entity)) return false;
        entity.world = this;
        entities.add(entity);
        return true;
    }

    // getOtherEntities
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (e != except && e.method_35049() == null && box.method_994(e.method_5829()) && predicate.test(e)) out.add(e);
        return out;
    }

    // getEntitiesByClass
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (type.isInstance(e) && e.method_35049() == null && box.method_994(e.method_5829()) && predicate.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    // Is the block at pos solid for a collider ray?
    boolean solid(class_2338 pos) { return !method_8320(pos).method_26220(this, pos).method_1110(); }

    // raycast: walk the blocks the segment crosses, in order, and stop at the first solid one.
    @Override
    public class_3965 method_17742(class_3959 ctx) {
        class_243 a = ctx.start, b = ctx.end, d = b.method_1020(a);
        int x = class_3532.method_15357(a.field_1352), y = class_3532.method_15357(a.field_1351), z = class_3532.method_15357(a.field_1350);
        int ex = class_3532.method_15357(b.field_1352), ey = class_3532.method_15357(b.field_1351), ez = class_3532.method_15357(b.field_1350);
        int sx = (int) Math.signum(d.field_1352), sy = (int) Math.signum(d.field_1351), sz = (int) Math.signum(d.field_1350);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.field_1352);
        double tdy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.field_1351);
        double tdz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.field_1350);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - a.field_1352 : a.field_1352 - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - a.field_1351 : a.field_1351 - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - a.field_1350 : a.field_1350 - z) * tdz;
        double t = 0;
        class_2350 side = class_2350.facing(-d.field_1352, -d.field_1351, -d.field_1350);
        while (true) {
            class_2338 pos = new class_2338(x, y, z);
            // The hit point is where the ray enters the cell of the first block whose collision
            // shape is not empty, and the context's shape and fluid settings are never read.
            // Minecraft instead traces the block's actual shape, which the context picks as
            // outline or collider, and can also stop at fluids.
            if (solid(pos)) return new class_3965(a.method_1019(d.method_1021(t)), side, pos, false);
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                t = tx; tx += tdx; x += sx;
                side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (ty <= tz) {
                t = ty; ty += tdy; y += sy;
                side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tz; tz += tdz; z += sz;
                side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
            if (t > 1) break;
        }
        return new class_3965(b, class_2350.facing(-d.field_1352, -d.field_1351, -d.field_1350), class_2338.method_49638(b), true);
    }
}
