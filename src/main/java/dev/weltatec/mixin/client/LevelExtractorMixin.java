/*
 * After the level's visible entities are extracted for a frame, passes the camera, frustum and
 * level render state to GhostModels so ghost states land in the same output.
 */
package dev.weltatec.mixin.client;

import dev.weltatec.client.GhostModels;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelExtractor.class)
abstract class LevelExtractorMixin {
	@Inject(method = "extractVisibleEntities", at = @At("RETURN"))
	private void weltatec$extract(Camera camera, Frustum frustum, DeltaTracker delta, LevelRenderState output, CallbackInfo ci) {
		// Injected at RETURN, so any ghost states are added after the vanilla entity states.
		GhostModels.extract(camera, frustum, output);
	}
}
