// Stand-in for Minecraft 26.3's AbstractSliderButton: only what WeltaTec uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    private void setValue(double next) {
        double old = value;
        value = Math.clamp(next, 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (width - 8)); }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }

    @Override protected void onDrag(MouseButtonEvent event, double dragX, double dragY) { setValueFromMouse(event.x()); }

    @Override public boolean keyPressed(KeyEvent event) {
        if (!event.isLeft() && !event.isRight()) return false;
        setValue(value + (event.isLeft() ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF2F2F2F);
        int handle = getX() + (int) (value * (width - 8));
        graphics.fill(handle, getY(), handle + 8, getY() + height, active ? 0xFF9F9F9F : 0xFF4F4F4F);
        graphics.textRenderer().accept(TextAlignment.CENTER, getX() + width / 2, getY() + (height - 8) / 2, getMessage());
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
