// Stand-in for Fabric Loader's ClientModInitializer (the "client" entrypoint), for this mod's code only.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
