// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer), for this mod's code only.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_8915;

public class MinecraftServer {
    // Filled in by the server runtime when it builds the server.
    protected class_2170 commandManager;
    protected class_2168 commandSource;
    protected class_3324 playerManager;
    protected class_2995 scoreboard;
    protected class_8915 tickManager;
    protected class_5455 registryManager;
    protected final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    protected int ticks;
    protected boolean dedicated = true;

    public class_2170 method_3734() { return commandManager; } // getCommandManager

    public class_2168 method_3739() { return commandSource; } // getCommandSource

    public class_3324 method_3760() { return playerManager; } // getPlayerManager

    public class_2995 method_3845() { return scoreboard; } // getScoreboard

    public class_8915 method_54833() { return tickManager; } // getTickManager

    public class_5455 method_30611() { return registryManager; } // getRegistryManager

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); } // getWorld

    public int method_3780() { return ticks; } // getTicks

    public boolean method_3816() { return dedicated; } // isDedicated
}
