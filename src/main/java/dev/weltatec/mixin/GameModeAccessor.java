/*
 * Exposes ServerPlayerGameMode's setGameModeForPlayer so GhostPlayer can set its recorded game
 * mode directly, passing null as the previous mode.
 */
package dev.weltatec.mixin;

import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ServerPlayerGameMode.class)
public interface GameModeAccessor {
	@Invoker("setGameModeForPlayer")
	void weltatec$setMode(GameType current, GameType previous);
}
