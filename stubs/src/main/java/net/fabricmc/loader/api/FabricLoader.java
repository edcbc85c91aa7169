// Stand-in for Fabric Loader's FabricLoader: only what WeltaTec uses.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import standin.ModLoader;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }
    public Path getConfigDir() { return ModLoader.gameDir().resolve("config"); }
}
