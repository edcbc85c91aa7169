/*
 * Runs at the start of each disconnect on a server-side connection. It reports the connection's
 * player to that server's ghost manager as kicked, unless the reason is the keep-alive timeout
 * translation key.
 */
package dev.weltatec.mixin;

import dev.weltatec.minecraft.GhostManager;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerCommonPacketListenerImpl.class)
abstract class DisconnectMixin {
	// Marks a game connection's disconnect as a kick; a keep-alive timeout is deliberately not one.
	@Inject(method = "disconnect(Lnet/minecraft/network/DisconnectionDetails;)V", at = @At("HEAD"))
	private void weltatec$kick(DisconnectionDetails details, CallbackInfo ci) {
		// Only a translatable reason is matched by key, so a literal-text reason with the same
		// wording still counts as a kick.
		if (details.reason().getContents() instanceof TranslatableContents text
				&& text.getKey().equals("disconnect.timeout")) return;

		// The common listener also backs configuration connections, which have no player, so only
		// game connections are reported.
		if ((Object) this instanceof ServerGamePacketListenerImpl connection) {
			GhostManager manager = GhostManager.get(connection.player.level().getServer());
			if (manager != null) manager.markKick(connection.player);
		}
	}
}
