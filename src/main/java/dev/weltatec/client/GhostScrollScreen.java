/*
 * Provides a screen with a clipped, vertically scrolling body between bodyTop and bodyBottom, plus
 * pinned widgets that stay in place. A subclass builds each layout in order. begin clears and
 * sizes the layout; content, paragraph and fixed register items at offsets relative to the body;
 * finishLayout clamps the scroll and places the controls. scrollTo moves content controls, while
 * paragraph text is drawn each frame at its offset minus scroll. Mouse, wheel and key handling
 * keep clicks and focus inside the visible part of the body.
 */
package dev.weltatec.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.MultiLineLabel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

abstract class GhostScrollScreen extends Screen {
	/**
	 * offset is the position relative to bodyTop before scrolling.
	 */
	private record Control(AbstractWidget widget, int offset) {}
	private record Text(MultiLineLabel label, int offset, int color) {}

	private final List<Control> controls = new ArrayList<>();
	private final List<Text> text = new ArrayList<>();
	private final List<AbstractWidget> pinned = new ArrayList<>();
	protected int left, span, bodyTop, bodyBottom, contentHeight;
	private int scroll;
	private boolean draggingScrollbar;

	protected GhostScrollScreen(Component title) { super(title); }

	protected void begin(int top, int preferredWidth) {
		controls.clear();
		text.clear();
		pinned.clear();
		contentHeight = 0;
		// The span is the preferred width, but never wider than the screen minus 40 nor narrower
		// than 120. On a 300 wide screen with 420 preferred, span is 260 and left is 20.
		span = Math.max(120, Math.min(width - 40, preferredWidth));
		left = (width - span) / 2;
		bodyTop = top;
		// The body is at least 20 pixels tall even on very short screens.
		bodyBottom = Math.max(top + 20, height - 36);
	}

	protected <T extends AbstractWidget> T content(T widget, int y) {
		// contentHeight tracks the lowest bottom edge of anything added, which sets how far the
		// body can scroll.
		controls.add(new Control(addWidget(widget), y));
		contentHeight = Math.max(contentHeight, y + widget.getHeight());
		return widget;
	}

	protected <T extends AbstractWidget> T fixed(T widget) {
		pinned.add(addWidget(widget));
		return widget;
	}

	protected int paragraph(Component message, int y, int color) {
		MultiLineLabel label = MultiLineLabel.create(font, message.copy().withStyle(style -> style.withColor(color)), span);
		text.add(new Text(label, y, color));
		// Each wrapped line takes 10 pixels, so a three-line paragraph at 60 returns 90 as the
		// next free y.
		int next = y + label.getLineCount() * 10;
		contentHeight = Math.max(contentHeight, next);
		return next;
	}

	protected void disableContent() { controls.forEach(control -> control.widget().active = false); }

	protected void discardContent() {
		controls.clear();
		text.clear();
		pinned.clear();
		clearWidgets();
	}

	protected void finishLayout() { scrollTo(scroll); }

	/**
	 * With content 500 tall and a 300 pixel body, up to 200 pixels can be scrolled; content that
	 * fits gives 0.
	 */
	private int maximumScroll() { return Math.max(0, contentHeight - (bodyBottom - bodyTop)); }

	private void scrollTo(int next) {
		scroll = Math.max(0, Math.min(maximumScroll(), next));
		controls.forEach(control -> control.widget().setY(bodyTop + control.offset() - scroll));
	}

	protected void resetScroll() { scrollTo(0); }

	@Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(left - 8, bodyTop - 3, left + span + 8, bodyBottom + 3, 0x55000000);
		graphics.enableScissor(left - 3, bodyTop, left + span + 4, bodyBottom);
		for (var line : text) line.label().visitLines(TextAlignment.LEFT, left, bodyTop + line.offset() - scroll, 10, graphics.textRenderer());
		for (var control : controls) {
			AbstractWidget widget = control.widget();
			// Controls entirely outside the body are skipped. A mouse outside the body is passed
			// far away, so clipped parts show no hover.
			if (widget.getY() + widget.getHeight() > bodyTop && widget.getY() < bodyBottom) widget.extractRenderState(graphics, mouseX, mouseY >= bodyTop && mouseY < bodyBottom ? mouseY : -9999, partialTick);
		}
		graphics.disableScissor();
		graphics.textRenderer().accept(TextAlignment.CENTER, width / 2, 15, title);
		for (var widget : pinned) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
		if (maximumScroll() > 0) {
			int track = bodyBottom - bodyTop;
			// The handle grows with the visible share of the content but is at least 16 tall. With
			// a 300 track and 500 of content it is 180, and handleY covers the remaining 120
			// pixels as scroll goes from 0 to 200.
			int handle = Math.max(16, track * track / Math.max(1, contentHeight));
			int handleY = bodyTop + scroll * (track - handle) / maximumScroll();
			graphics.fill(left + span + 7, bodyTop, left + span + 11, bodyBottom, 0xAA222222);
			graphics.fill(left + span + 7, handleY, left + span + 11, handleY + handle, 0xFF999999);
		}
	}

	@Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x(), mouseY = event.y();
		int button = event.button();
		// The hit area spans 5 to 14 pixels right of the content, a little wider than the drawn
		// bar.
		if (button == 0 && maximumScroll() > 0 && mouseX >= left + span + 5 && mouseX <= left + span + 14 && mouseY >= bodyTop && mouseY < bodyBottom) {
			draggingScrollbar = true;
			dragScroll(mouseY);
			return true;
		}
		for (var widget : pinned) if (widget.mouseClicked(event, doubleClick)) {
			setFocused(widget);
			// Marking a left-button drag lets the inherited drag handling forward movement to the
			// focused widget, which the preview relies on to rotate.
			setDragging(button == 0);
			return true;
		}
		// Content only takes clicks with the pointer inside the body, so controls scrolled under
		// the clip cannot be hit.
		if (mouseY >= bodyTop && mouseY < bodyBottom) for (var control : controls) if (control.widget().mouseClicked(event, doubleClick)) {
			setFocused(control.widget());
			setDragging(button == 0);
			return true;
		}
		return false;
	}

	private void dragScroll(double mouseY) {
		int track = bodyBottom - bodyTop;
		int handle = Math.max(16, track * track / Math.max(1, contentHeight));
		// Centers the handle on the pointer and maps its position along the free track to a scroll
		// value. With track 300, handle 180 and maximum 200, a pointer 150 below bodyTop scrolls
		// to 100.
		scrollTo((int) Math.round((mouseY - bodyTop - handle / 2.0) * maximumScroll() / Math.max(1, track - handle)));
	}

	@Override public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		double mouseY = event.y();
		if (draggingScrollbar) {
			dragScroll(mouseY);
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override public boolean mouseReleased(MouseButtonEvent event) {
		draggingScrollbar = false;
		return super.mouseReleased(event);
	}

	@Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (mouseY >= bodyTop && mouseY < bodyBottom) {
			// Each wheel step moves 24 pixels, and a positive scrollY scrolls toward the top.
			scrollTo(scroll - (int) (scrollY * 24.0));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override public boolean keyPressed(KeyEvent event) {
		int key = event.key();
		// These two keys page up or down by one body height.
		if (key == 266 || key == 267) {
			scrollTo(scroll + ((key == 266 ? -1 : 1) * (bodyBottom - bodyTop)));
			return true;
		}
		boolean handled = super.keyPressed(event);
		// Keep the focused control inside the visible body
		for (var control : controls) if (control.widget() == getFocused()) {
			// The check runs after normal key handling, so focus moved by the keyboard is
			// followed. A control above the body is aligned to its top edge, and one below is
			// aligned to its bottom edge.
			if (control.widget().getY() < bodyTop) scrollTo(control.offset());
			else if (control.widget().getY() + control.widget().getHeight() > bodyBottom)
				scrollTo(control.offset() + control.widget().getHeight() - (bodyBottom - bodyTop));
		}
		return handled;
	}

	/**
	 * The game keeps running while this screen is open.
	 */
	@Override public boolean isPauseScreen() { return false; }
}
