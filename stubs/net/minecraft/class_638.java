// Stand-in for Minecraft's ClientWorld (intermediary class_638), for this mod's code only.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(null, key, true); }

    // The world's players become the given ones, by name at their positions (stand-in's own, for a replay's tick).
    public void replayPlayers(Map<String, class_243> players) {
        entities.removeIf(e -> e instanceof class_742);
        players.forEach((name, pos) -> {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            class_742 player = new class_742(this, new GameProfile(id, name)) {}; // the game's OtherClientPlayerEntity
            player.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            method_8649(player);
        });
    }

    public Iterable<class_1297> method_18112() { return new ArrayList<>(entities); } // getEntities

    // getPlayers
    public List<class_742> method_18456() {
        List<class_742> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (e instanceof class_742 p && e.method_35049() == null) out.add(p);
        return out;
    }
}
