/*
 * Wraps another submit collector so one entity is drawn see-through. Each model submission gets a
 * translucent entity render type on the same texture, and its tint alpha is scaled by the opacity
 * percent; items and name tags pass through unchanged. The translucent types sit in a static cache
 * shared by all instances until clear() empties it.
 */
package dev.weltatec.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatec.mixin.client.RenderSetupAccessor;
import dev.weltatec.mixin.client.RenderTypeAccessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Passes a ghost's submissions on, with its model drawn translucent at the given opacity percent. */
public final class GhostOpacity implements SubmitNodeCollector {
	/**
	 * One translucent type per texture Identifier; the concurrent map's computeIfAbsent builds
	 * each one only once.
	 */
	private static final Map<Object, RenderType> TRANSLUCENT = new ConcurrentHashMap<>();

	private final SubmitNodeCollector output;
	private final int opacity;

	public GhostOpacity(SubmitNodeCollector output, int opacity) {
		this.output = output;
		this.opacity = opacity;
	}

	public static void clear() {
		TRANSLUCENT.clear();
	}

	private static RenderType translucent(RenderType type) {
		// A type with no Identifier on Sampler0 is kept as it is, so only its alpha changes.
		Object texture = ((RenderSetupAccessor) (Object) ((RenderTypeAccessor) (Object) type).weltatec$setup()).weltatec$textures().get("Sampler0");
		if (!(texture instanceof Identifier id)) return type;
		return TRANSLUCENT.computeIfAbsent(id, ignored -> RenderTypes.entityTranslucent(id));
	}

	@Override public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light, int overlay, int tintColor) {
		// With >>> the top byte stays unsigned: tint 0xFFFFFFFF at opacity 50 gives 255 * 50 / 100
		// = 127.
		int alpha = (tintColor >>> 24) * opacity / 100;
		// Shifts bind tighter than & and |, so the RGB is kept and only the alpha is replaced:
		// here 0x7FFFFFFF.
		output.submitModel(model, state, pose, translucent(renderType), light, overlay, alpha << 24 | tintColor & 0xFFFFFF);
	}

	@Override public void submitItem(PoseStack pose, ItemStack stack, int light, int overlay, RenderType renderType) {
		output.submitItem(pose, stack, light, overlay, renderType);
	}

	@Override public void submitNameTag(PoseStack pose, Vec3 attachment, Component name, int light) {
		output.submitNameTag(pose, attachment, name, light);
	}
}
