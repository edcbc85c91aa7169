/*
 * Hooks PlayerList so that ghosts get a private stats counter. Player removal is wrapped so the
 * ghost manager is called twice for every removed player, ghosts included: once before removal to
 * capture the logout and once after to complete it.
 */
package dev.weltatec.mixin;

import dev.weltatec.minecraft.GhostManager;
import dev.weltatec.minecraft.GhostPlayer;
import dev.weltatec.minecraft.GhostStats;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerList.class)
abstract class PlayerListMixin {
	// Ghosts get their own stats counter instead of the server's shared one.
	@Inject(method = "getPlayerStats(Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/stats/ServerStatsCounter;", at = @At("HEAD"), cancellable = true)
	private void weltatec$privateStats(Player player, CallbackInfoReturnable<ServerStatsCounter> ci) {
		if (player instanceof GhostPlayer ghost) {
			// A fresh GhostStats is built on every call, so nothing carries over between calls,
			// and its only reported value is read live from the ghost's simulated ticks.
			ci.setReturnValue(new GhostStats(ghost));
		}
	}

	/**
	 * At HEAD the player is still in the list and still holds its level, so the manager sees it
	 * before removal.
	 */
	@Inject(method = "remove", at = @At("HEAD"))
	private void weltatec$capture(ServerPlayer player, CallbackInfo ci) {
		GhostManager manager = GhostManager.get(player.level().getServer());
		if (manager != null) manager.captureLogout(player);
	}

	// Runs once the player has been removed from the list.
	@Inject(method = "remove", at = @At("RETURN"))
	private void weltatec$activate(ServerPlayer player, CallbackInfo ci) {
		GhostManager manager = GhostManager.get(player.level().getServer());
		// With no manager for this server, both hooks do nothing and removal proceeds as in
		// vanilla.
		if (manager != null) manager.logoutComplete(player);
	}
}
