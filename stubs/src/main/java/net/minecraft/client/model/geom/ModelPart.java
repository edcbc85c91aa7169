// Stand-in for Minecraft 26.3's ModelPart: only what WeltaTec uses (a pose, no cubes).
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot, xScale, yScale, zScale;
    private final float initialX, initialY, initialZ;

    public ModelPart(float x, float y, float z) {
        initialX = x;
        initialY = y;
        initialZ = z;
        resetPose();
    }

    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = yRot = zRot = 0.0F;
        xScale = yScale = zScale = 1.0F;
    }
}
