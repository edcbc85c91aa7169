/*
 * After the humanoid model is animated, ghost render states get both arms reset to neutral, and
 * mini ghosts have their head and limbs shrunk.
 */
package dev.weltatec.mixin.client;

import dev.weltatec.client.GhostVisualRenderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
abstract class GhostPoseMixin {
	@Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("RETURN"))
	private void weltatec$pose(HumanoidRenderState state, CallbackInfo ci) {
		if (state instanceof GhostVisualRenderer.State ghost) {
			HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
			// Zeroing the arms' x and z rotation drops the swing or raise set by setupAnim, while
			// y rotation is kept.
			model.leftArm.zRot = 0.0F;
			model.leftArm.xRot = 0.0F;
			model.rightArm.zRot = 0.0F;
			model.rightArm.xRot = 0.0F;
			// Non-mini ghosts stop here at full size.
			if (!ghost.mini) return;
			// The head shrinks less than the body parts (0.75 against 0.5), so the figure has a
			// large head.
			scale(model.head, 0.75F, 16.0F);
			for (ModelPart part : new ModelPart[] {
					model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg
			}) {
				scale(part, 0.5F, 24.0F);
			}
		}
	}

	private static void scale(ModelPart part, float scale, float yOffset) {
		part.x *= scale;
		// Y is offset before scaling. For example, a leg pivot at 12 with offset 24 and scale 0.5
		// becomes (12 + 24) * 0.5 = 18, and a body pivot at 0 becomes 12.
		part.y = (part.y + yOffset) * scale;
		part.z *= scale;
		part.xScale *= scale;
		part.yScale *= scale;
		part.zScale *= scale;
	}
}
