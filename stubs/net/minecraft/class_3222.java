// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222), for this mod's code only.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987 = new class_3244(this); // networkHandler
    final MinecraftServer server;
    final class_3442 stats = new class_3442();
    // Carpet's actions on this player (class_2170's player command): the movement held until changed, +1 forward or
    // left and -1 backward or right, and a use repeated each tick, null when none.
    int forward, sideways;
    Runnable heldUse;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    // tick: the held use repeats; the held movement pushes the player along its yaw while on the ground, settling at
    // 0.1 blocks a tick walking and 0.13 sprinting (ground friction keeps 0.6 of the velocity each tick).
    @Override
    public void method_5773() {
        if (heldUse != null) heldUse.run();
        if (onGround && (forward != 0 || sideways != 0)) {
            double push = (sprinting ? 0.13 : 0.1) * 0.4 / Math.hypot(forward, sideways), radians = Math.toRadians(yaw);
            velocity = velocity.method_1031((sideways * Math.cos(radians) - forward * Math.sin(radians)) * push, 0,
                    (forward * Math.cos(radians) + sideways * Math.sin(radians)) * push);
        }
        super.method_5773();
    }

    // A player's death: the deaths stat goes up by one, AFTER_DEATH, then the player respawns at the spawn point.
    @Override
    void die(class_1282 source) {
        stats.increaseStat(class_3468.field_15419.method_14956(class_3468.field_15421), 1);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        // The player respawns at once here; in Minecraft a dead player stays dead until its client
        // asks to respawn.
        health = maxHealth;
        field_6008 = 0;
        fireTicks = 0;
        velocity = class_243.field_1353;
        pos = server.spawnPos;
        class_3218 spawnWorld = server.overworld();
        if (world != spawnWorld) {
            ((class_3218) world).remove(this);
            spawnWorld.method_8649(this);
        }
    }

    // sendMessage: printed, as this player's client would show it.
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        server.print("[to " + method_7334().name() + "] " + message.getString());
    }

    public class_3218 method_51469() { return (class_3218) world; } // getServerWorld

    public class_3442 method_14248() { return stats; } // getStatHandler

    // (probable; newer than the mappings at hand) marks the player as having just acted.
    public void method_75203() { }
}
