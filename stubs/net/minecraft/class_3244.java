// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244), for this mod's code only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    final class_3222 player;
    final List<class_2596> sent = new ArrayList<>(); // packets sent to the player's client

    public class_3244(class_3222 player) { this.player = player; }

    // sendPacket: also printed, as the player's client would get it.
    public void method_14364(class_2596 packet) {
        sent.add(packet);
        player.server.print("[to " + player.method_7334().name() + "] packet " + packet);
    }
}
