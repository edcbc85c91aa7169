// Stand-in for Minecraft 26.3's SubmitNodeCollector: only the submissions the stand-in renderers make.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public interface SubmitNodeCollector {
    void submitNameTag(PoseStack pose, Vec3 attachment, Component name, int light);

    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light, int overlay, int tintColor);

    void submitItem(PoseStack pose, ItemStack stack, int light, int overlay, RenderType renderType);
}
