/*
 * Replaces PlayerList.getPlayerAdvancements for GhostPlayer instances with a fresh
 * GhostAdvancements, while real players take the normal path. Together with the load hook, a
 * ghost's advancements start empty.
 */
package dev.weltatec.fabric.mixin;

import dev.weltatec.fabric.GhostAdvancements;
import dev.weltatec.minecraft.GhostPlayer;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerList.class)
abstract class PlayerAdvancementsMixin {
    @Inject(method = "getPlayerAdvancements", at = @At("HEAD"), cancellable = true)
    private void weltatec$privateProgress(ServerPlayer player, CallbackInfoReturnable<PlayerAdvancements> ci) {
        if (player instanceof GhostPlayer) {
            // Setting the return value cancels the original method, so each call builds a new
            // instance and nothing is stored in the player list.
            ci.setReturnValue(new GhostAdvancements(player));
        }
    }
}
