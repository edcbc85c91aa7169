/*
 * Runs after ChunkMap applies a player's new chunk tracking view: it looks up the server's
 * GhostManager and has it sync that player's view, doing nothing when there is no manager.
 */
package dev.weltatec.fabric.mixin;

import dev.weltatec.minecraft.GhostManager;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ChunkTrackingView;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkMap.class)
abstract class ChunkTrackingMixin {
    /**
     * Injecting at RETURN means syncView sees the view already applied.
     */
    @Inject(method = "applyChunkTrackingView", at = @At("RETURN"))
    private void weltatec$tracking(ServerPlayer player, ChunkTrackingView view, CallbackInfo ci) {
        GhostManager manager = GhostManager.get(player.level().getServer());
        if (manager != null) manager.syncView(player);
    }
}
