// Stand-in for Minecraft 26.3's AbstractWidget: only what WeltaTec uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    private Component message;
    private boolean focused;
    public boolean active = true, visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    /**
     * Ignores the tooltip; Minecraft's widget keeps it and shows it on hover or focus.
     */
    public void setTooltip(Tooltip tooltip) { }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    // The recording graphics keep the widget itself (its label and state), not its pixels.
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) graphics.widget(this, x, y, x + width, y + height, () -> extractWidgetRenderState(graphics, mouseX, mouseY, partialTick));
    }

    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    protected void updateWidgetNarration(NarrationElementOutput output) {}

    protected void defaultButtonNarrationText(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, message); }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {}

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!active || event.button() != 0) return false;
        onDrag(event, dragX, dragY);
        return true;
    }

    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {}

    public boolean keyPressed(KeyEvent event) { return false; }
}
