/*
 * Draws a framed, rotatable preview of the local player as a ghost, using a Carrier that copies
 * the player's equipment and main arm once, at construction. Each frame asks
 * GhostVisualRenderer.extract for a fresh pose from the stored rotation and the player's live head
 * turn and pitch, then hands it to the GUI entity renderer. Dragging and the left and right arrow
 * keys change the rotation. Each change goes to the rotationChanged callback, so the owning screen
 * can restore the angle when it rebuilds its widgets.
 */
package dev.weltatec.client;

import dev.weltatec.minecraft.GhostEquipment;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class GhostPreview extends AbstractWidget {
	private final GhostVisualRenderer.Carrier carrier;
	private final Consumer<Float> rotationChanged;
	private float rotation;

	GhostPreview(int left, int width, float rotation, Consumer<Float> rotationChanged) {
		super(left, 0, width, 116, Component.translatable("weltatec.appearance.preview"));
		this.rotation = rotation;
		this.rotationChanged = rotationChanged;
		var minecraft = Minecraft.getInstance();
		// With no level or player loaded the carrier stays null, and rendering then shows only the
		// panel and its label.
		carrier = minecraft.level != null && minecraft.player != null ? new GhostVisualRenderer.Carrier(minecraft.level, minecraft.player.getGameProfile()) : null;
		if (carrier != null) carrier.equipment(GhostEquipment.decode(GhostEquipment.capture(minecraft.player), minecraft.level.registryAccess()), minecraft.player.getMainArm() == HumanoidArm.RIGHT);
	}

	@Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xBB161B24);
		var minecraft = Minecraft.getInstance();
		if (carrier != null && minecraft.player != null) {
			// Head yaw is passed as the preview rotation plus the player's head offset from its
			// body, and extract subtracts the body yaw again. So rotation 335 with the head 10
			// degrees right of the body gives a relative head turn of 10.
			var state = GhostVisualRenderer.extract(carrier, minecraft.player.getSkin(), rotation, rotation + minecraft.player.yHeadRot - minecraft.player.yBodyRot, minecraft.player.getXRot());
			state.lightCoords = 0x00F000F0;
			graphics.entity(state, 48.0F, new Vector3f(0.0F, 0.95F, 0.0F), new Quaternionf().rotationZ((float) Math.PI), null, getX(), getY() + 8, getX() + width, getY() + height);
		}
		graphics.textRenderer().accept(getX() + 6, getY() + 6, getMessage());
	}

	@Override protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
		// Each unit of horizontal drag turns the model 2 degrees.
		rotate((float) dragX * 2.0F);
	}

	private void rotate(float amount) {
		// Java's remainder keeps the sign, so the angle stays strictly between -360 and 360, and
		// turning left from 0 gives negative angles.
		rotation = (rotation + amount) % 360.0F;
		rotationChanged.accept(rotation);
	}

	@Override public boolean keyPressed(KeyEvent event) {
		if (event.isLeft() || event.isRight()) {
			rotate(event.isLeft() ? -15.0F : 15.0F);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
