// Stand-in for Fabric Loader's KnotClient, the client's main class.
package net.fabricmc.loader.impl.launch.knot;

import org.spongepowered.asm.mixin.MixinEnvironment;

public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws Throwable {
        Knot.launch(MixinEnvironment.Side.CLIENT, "net.minecraft.class_310", args);
    }
}
