// Stand-in for Minecraft's PlayerListEntry (intermediary class_640), for this mod's code only: a client's tab-list entry.
package net.minecraft;

public class class_640 {
    public class_1934 gameMode;

    public class_640(class_1934 gameMode) {
        this.gameMode = gameMode;
    }

    /** getGameMode */
    public class_1934 method_2958() {
        return gameMode;
    }
}
