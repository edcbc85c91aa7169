/*
 * Hooks the return of StoredUserList.add. When the list is a user ban list, each server tracked by
 * GhostManager that owns this exact list has its ghost manager reconciled.
 */
package dev.weltatec.mixin;

import dev.weltatec.minecraft.GhostManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.StoredUserEntry;
import net.minecraft.server.players.StoredUserList;
import net.minecraft.server.players.UserBanList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StoredUserList.class)
abstract class BanListMixin {
	// Any entry added to a server's player ban list triggers a ghost reconcile on that server's thread.
	@Inject(method = "add", at = @At("RETURN"))
	private void weltatec$ban(StoredUserEntry<?> entry, CallbackInfoReturnable<Boolean> ci) {
		// Other StoredUserList subclasses share this add method, so only user ban lists go on.
		if ((Object) this instanceof UserBanList) {
			for (MinecraftServer server : GhostManager.servers()) {
				// The identity check picks only the server that owns this list instance.
				if (server.getPlayerList().getBans() == (Object) this) {
					Runnable reconcile = () -> {
						GhostManager manager = GhostManager.get(server);
						if (manager != null) manager.reconcile();
					};
					// Server threads run it at once; any other thread queues it with execute.
					if (server.isSameThread()) {
						reconcile.run();
					} else {
						server.execute(reconcile);
					}
				}
			}
		}
	}
}
