/*
 * Cancels PlayerAdvancements.load at its head for GhostAdvancements instances, so a ghost's
 * tracker never reads stored progress, while every other tracker loads as usual.
 */
package dev.weltatec.fabric.mixin;

import dev.weltatec.fabric.GhostAdvancements;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerAdvancements.class)
abstract class AdvancementsMixin {
    @Inject(method = "load", at = @At("HEAD"), cancellable = true)
    private void weltatec$noProgress(ServerAdvancementManager manager, CallbackInfo ci) {
        // The cast to Object lets instanceof compile against a type unrelated to the mixin class.
        if ((Object) this instanceof GhostAdvancements) ci.cancel();
    }
}
