/*
 * Before each server tick, clears the server's empty-tick counter while its ghost manager reports
 * ghosts.
 */
package dev.weltatec.mixin;

import dev.weltatec.minecraft.GhostManager;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
abstract class ServerPauseMixin {
	/**
	 * Writes through this shadow go to MinecraftServer's own field.
	 */
	@Shadow private int emptyTicks;

	@Inject(method = "tickServer", at = @At("HEAD"))
	private void weltatec$keepFarmsTicking(BooleanSupplier haveTime, CallbackInfo ci) {
		// Resetting the empty-server counter keeps the server from pausing while ghosts exist.
		GhostManager manager = GhostManager.get((MinecraftServer) (Object) this);
		// With no manager or no ghosts the counter is left alone, so normal pausing still applies.
		if (manager != null && manager.hasGhosts()) emptyTicks = 0;
	}
}
