// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634), for this mod's code only: the client's
// tab list by player UUID.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    public final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    /** getPlayerListEntry; null when absent */
    public class_640 method_2871(UUID id) {
        return playerList.get(id);
    }
}
