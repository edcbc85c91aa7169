// Stand-in for Fabric Loader's ModInitializer: only what WeltaTec uses.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
