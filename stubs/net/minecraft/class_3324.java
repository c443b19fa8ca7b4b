// Stand-in for Minecraft's PlayerManager (intermediary class_3324), for this mod's code only: the connected players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    public final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayer by name (any case); null when nobody has it */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer by UUID; null when nobody has it */
    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** onPlayerConnect (BotSkinMixin's target): the player joins the list and spawns in its world */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        // Only listed and spawned here; Minecraft also sends the join packets and announces the
        // player.
        players.add(player);
        player.method_51469().method_8649(player);
    }

    /** The player leaves the list and its world (stand-in's own). */
    public void remove(class_3222 player) {
        players.remove(player);
        player.method_51469().remove(player);
    }
}
