// Stand-in for Minecraft 26.3's HumanoidModel: only what WeltaTec uses (a pose: the head follows the look, the arms sway).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> extends Model<T> {
    public final ModelPart head = new ModelPart(0.0F, 0.0F, 0.0F), body = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart rightArm = new ModelPart(-5.0F, 2.0F, 0.0F), leftArm = new ModelPart(5.0F, 2.0F, 0.0F);
    public final ModelPart rightLeg = new ModelPart(-1.9F, 12.0F, 0.0F), leftLeg = new ModelPart(1.9F, 12.0F, 0.0F);

    @Override
    public void setupAnim(T state) {
        // No walk swing here: Minecraft also swings arms and legs from the walk animation and
        // poses crouching and riding.
        for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg}) part.resetPose();
        head.yRot = state.yRot * (float) (Math.PI / 180.0);
        head.xRot = state.xRot * (float) (Math.PI / 180.0);
        float sway = (float) Math.cos(state.ageInTicks * 0.09F) * 0.05F + 0.05F;
        rightArm.zRot = sway;
        leftArm.zRot = -sway;
    }
}
