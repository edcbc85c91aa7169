/*
 * Takes over the entity render dispatcher's submit for ghost render states. The normal path is
 * cancelled, and the ghost is drawn through its avatar renderer with the collector wrapped in a
 * GhostOpacity that carries the ghost's opacity.
 */
package dev.weltatec.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatec.client.GhostOpacity;
import dev.weltatec.client.GhostVisualRenderer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
abstract class GhostRenderMixin {
	@Inject(method = "submit", at = @At("HEAD"), cancellable = true)
	private void weltatec$submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack pose, SubmitNodeCollector output, CallbackInfo ci) {
		if (!(state instanceof GhostVisualRenderer.State ghost)) return;
		// Cancelling comes before the opacity check, so a ghost with zero or negative opacity is
		// not drawn at all rather than falling back to the normal path.
		ci.cancel();
		if (ghost.opacity <= 0) return;
		AvatarRenderer<?> renderer = ((EntityRenderDispatcher) (Object) this).getRenderer(ghost);
		pose.pushPose();
		try {
			// The x, y, z passed in are applied here because the cancelled call no longer places
			// the model.
			pose.translate(x, y, z);
			renderer.submit(ghost, pose, new GhostOpacity(output, ghost.opacity), camera);
		} finally {
			// Popping in finally keeps the shared pose stack balanced even if the renderer throws.
			pose.popPose();
		}
	}
}
