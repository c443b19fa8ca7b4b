// Stand-in for Fabric Loader's ModInitializer (the "main" entrypoint), for this mod's code only.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
