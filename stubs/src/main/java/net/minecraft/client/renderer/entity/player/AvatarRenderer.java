// Stand-in for Minecraft 26.3's AvatarRenderer: only what WeltaTec uses.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderer<T extends AbstractClientPlayer> {
    private static final int NO_OVERLAY = 0xA0000; // OverlayTexture.NO_OVERLAY
    private static final RenderType ITEMS = RenderTypes.entityCutoutNoCull(
            Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/items.png"));
    private final HumanoidModel<AvatarRenderState> model = new HumanoidModel<>();

    public void extractRenderState(T player, AvatarRenderState state, float partialTick) {
        state.x = player.xo + (player.getX() - player.xo) * partialTick;
        state.y = player.yo + (player.getY() - player.yo) * partialTick;
        state.z = player.zo + (player.getZ() - player.zo) * partialTick;
        state.bodyRot = player.yBodyRot;
        state.yRot = Mth.wrapDegrees(player.getYHeadRot() - player.yBodyRot);
        state.xRot = player.getXRot();
        state.ageInTicks = player.tickCount + partialTick;
        state.name = player.getGameProfile().name();
        state.skin = player.getSkin();
        // Always set here; Minecraft sets the name tag only when the name should show, for example
        // not for the camera's own player.
        state.nameTag = Component.literal(player.getGameProfile().name());
        state.nameTagAttachment = new Vec3(0.0, 1.8, 0.0);
        state.equipment.clear();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) state.equipment.put(slot, stack);
        }
    }

    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector output, CameraRenderState camera) {
        model.setupAnim(state);
        output.submitModel(model, state, pose, RenderTypes.entityCutoutNoCull(state.skin.texture()), state.lightCoords, NO_OVERLAY, -1);
        // Each item is submitted at the body's pose; Minecraft puts held items in the hands and
        // draws armour through layers.
        for (ItemStack item : state.equipment.values()) output.submitItem(pose, item, state.lightCoords, NO_OVERLAY, ITEMS);
        if (state.nameTag != null) output.submitNameTag(pose, state.nameTagAttachment, state.nameTag, state.lightCoords);
    }
}
