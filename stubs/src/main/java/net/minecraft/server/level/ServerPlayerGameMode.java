// Stand-in for Minecraft 26.3's ServerPlayerGameMode: only what WeltaTec uses.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    protected void setGameModeForPlayer(GameType gameModeForPlayer, GameType previousGameModeForPlayer) {
        // The previous mode is dropped here, while the game keeps it.
        this.gameModeForPlayer = gameModeForPlayer;
    }
}
