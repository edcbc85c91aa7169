// Stand-in for Minecraft 26.3's EntityRenderState: only what WeltaTec uses.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public double x, y, z;
    public Component nameTag;
    public Vec3 nameTagAttachment;
    public int lightCoords = 0xF000F0;
    public float shadowRadius;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {}
}
