// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222), for this mod's code only.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987 = new class_3244(this); // networkHandler
    final MinecraftServer server;
    final class_3442 stats = new class_3442();
    int lastActionTick; // server tick of this player's last action

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public class_3218 method_51469() { return (class_3218) world; } // getServerWorld

    public class_3442 method_14248() { return stats; } // getStatHandler

    // (probable; newer than the mappings at hand) marks the player as having just acted.
    public void method_75203() { lastActionTick = server.method_3780(); }
}
