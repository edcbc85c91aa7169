// Stand-in for Minecraft 26.3's LevelResource: only what WeltaTec uses.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource DATA = new LevelResource("data");
}
