// Stand-in for Minecraft's ClientWorld (intermediary class_638), for this mod's code only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(null, key, true); }

    public Iterable<class_1297> method_18112() { return new ArrayList<>(entities); } // getEntities

    // getPlayers
    public List<class_742> method_18456() {
        List<class_742> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (e instanceof class_742 p && e.method_35049() == null) out.add(p);
        return out;
    }
}
