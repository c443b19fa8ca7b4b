// Stand-in for Fabric Loader's KnotServer, the dedicated server's main class.
package net.fabricmc.loader.impl.launch.knot;

import org.spongepowered.asm.mixin.MixinEnvironment;

public final class KnotServer {
    private KnotServer() {
    }

    public static void main(String[] args) throws Throwable {
        Knot.launch(MixinEnvironment.Side.SERVER, "net.minecraft.server.MinecraftServer", args);
    }
}
