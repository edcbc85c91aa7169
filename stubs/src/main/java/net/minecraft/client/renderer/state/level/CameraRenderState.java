// Stand-in for Minecraft 26.3's CameraRenderState: only what WeltaTec uses.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
