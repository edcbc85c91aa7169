// Stand-in for Minecraft 26.3's EntityRenderDispatcher: only what WeltaTec uses. Players have an
// AvatarRenderer; other entities are drawn as their name tag only.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final AvatarRenderer<AbstractClientPlayer> avatar = new AvatarRenderer<>();

    public AvatarRenderer<?> getRenderer(Entity entity) { return entity instanceof AbstractClientPlayer ? avatar : null; }

    public AvatarRenderer<?> getRenderer(EntityRenderState state) { return state instanceof AvatarRenderState ? avatar : null; }

    // The stand-in world has no light engine: full block and sky light.
    public int getPackedLightCoords(Entity entity, float partialTick) { return 0xF000F0; }

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state;
        if (entity instanceof AbstractClientPlayer player) {
            AvatarRenderState avatarState = new AvatarRenderState();
            avatar.extractRenderState(player, avatarState, partialTick);
            state = avatarState;
        } else {
            state = new EntityRenderState();
            state.x = entity.xo + (entity.getX() - entity.xo) * partialTick;
            state.y = entity.yo + (entity.getY() - entity.yo) * partialTick;
            state.z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        }
        state.lightCoords = getPackedLightCoords(entity, partialTick);
        return state;
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack pose, SubmitNodeCollector output) {
        pose.pushPose();
        pose.translate(x, y, z);
        // Submits only the model, items and name tag; Minecraft's dispatcher also submits the
        // shadow and the flames of a burning entity.
        if (state instanceof AvatarRenderState avatarState) avatar.submit(avatarState, pose, output, camera);
        else if (state.nameTag != null) output.submitNameTag(pose, state.nameTagAttachment, state.nameTag, state.lightCoords);
        pose.popPose();
    }
}
