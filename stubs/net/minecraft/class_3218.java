// Stand-in for Minecraft's ServerWorld (intermediary class_3218), for this mod's code only.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    final LongSet forcedChunks = new LongOpenHashSet();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(server, key, false); }

    // spawnParticles for one viewer: sent when the viewer is in this world and in range (512 forced, else 32).
    public boolean method_14166(class_3222 viewer, class_2394 particle, boolean force, boolean important,
                                double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        double range = force ? 512 : 32;
        return viewer.method_73183() == this && viewer.method_73189().method_1028(x, y, z) < range * range;
    }

    // spawnEntity: the entity joins the world and ENTITY_LOAD fires.
    @Override
    public boolean method_8649(class_1297 entity) {
        if (!super.method_8649(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    // The entity leaves the world and ENTITY_UNLOAD fires (stand-in's own).
    public void remove(class_1297 entity) {
        if (entities.remove(entity)) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    // One world tick (stand-in's own): every entity ticks, then the removed ones leave.
    public void tick() {
        time++;
        for (class_1297 e : new ArrayList<>(entities))
            if (e.removalReason == null && e.world == this) e.method_5773();
        for (class_1297 e : new ArrayList<>(entities))
            if (e.removalReason != null) remove(e);
    }

    // The entities in this world, in the order they joined (stand-in's own).
    public List<class_1297> entities() {
        return entities;
    }

    public LongSet method_17984() { return forcedChunks; } // getForcedChunks

    // setChunkForced: true when the chunk's forced state changed
    public boolean method_17988(int x, int z, boolean forced) {
        // Only the set changes here; Minecraft's setChunkForced also loads or releases the chunk
        // and records the change in saved state.
        long key = class_1923.method_8331(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    // getPlayers
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (e instanceof class_3222 p && e.method_35049() == null) out.add(p);
        return out;
    }
}
