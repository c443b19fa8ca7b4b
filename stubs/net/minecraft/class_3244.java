// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244), for this mod's code only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    final class_3222 player;
    final List<class_2596> sent = new ArrayList<>(); // packets sent to the player's client

    public class_3244(class_3222 player) { this.player = player; }

    public void method_14364(class_2596 packet) { sent.add(packet); } // sendPacket
}
