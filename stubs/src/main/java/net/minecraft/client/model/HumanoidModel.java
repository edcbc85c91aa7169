// Stand-in for Minecraft 26.3's HumanoidModel: only what WeltaTec uses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> extends Model<T> {
    private static final float DEGREES = (float) (Math.PI / 180.0);
    public final ModelPart head = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart body = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart rightArm = new ModelPart(-5.0F, 2.0F, 0.0F);
    public final ModelPart leftArm = new ModelPart(5.0F, 2.0F, 0.0F);
    public final ModelPart rightLeg = new ModelPart(-1.9F, 12.0F, 0.0F);
    public final ModelPart leftLeg = new ModelPart(1.9F, 12.0F, 0.0F);

    @Override
    public void setupAnim(T state) {
        for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg}) part.resetPose();
        head.yRot = state.yRot * DEGREES;
        head.xRot = state.xRot * DEGREES;
        float swing = state.walkAnimationPos * 0.6662F, speed = state.walkAnimationSpeed;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * speed;
        leftArm.xRot = (float) Math.cos(swing) * speed;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4F * speed;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4F * speed;
        if (state.isCrouching) body.xRot = 0.5F;
        // the arms' idle sway
        float sway = (float) Math.cos(state.ageInTicks * 0.09F) * 0.05F + 0.05F;
        rightArm.zRot += sway;
        leftArm.zRot -= sway;
    }
}
