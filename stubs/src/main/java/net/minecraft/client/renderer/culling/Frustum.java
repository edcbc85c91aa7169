// Stand-in for Minecraft 26.3's Frustum: only what WeltaTec uses. Sees every box within a distance of the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final double x, y, z, distance;

    public Frustum(double x, double y, double z, double distance) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.distance = distance;
    }

    public boolean isVisible(AABB box) {
        double dx = Math.max(0, Math.max(box.minX - x, x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - y, y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - z, z - box.maxZ));
        return dx * dx + dy * dy + dz * dz <= distance * distance;
    }
}
