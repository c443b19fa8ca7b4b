// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244), for this mod's code only.
package net.minecraft;

public class class_3244 {
    final class_3222 player;

    public class_3244(class_3222 player) { this.player = player; }

    // sendPacket: also printed, as the player's client would get it.
    public void method_14364(class_2596 packet) {
        // Only printed here; Minecraft's handler sends the packet over the player's connection.
        player.server.print("[to " + player.method_7334().name() + "] packet " + packet);
    }
}
