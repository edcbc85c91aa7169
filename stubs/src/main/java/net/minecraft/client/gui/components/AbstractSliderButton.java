// Stand-in for Minecraft 26.3's AbstractSliderButton: only what WeltaTec uses. Left/right move a focused slider.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    public double getValue() { return value; }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override public boolean keyPressed(KeyEvent event) {
        // Arrows act at once; Minecraft's slider first needs enter or space to unlock them.
        if (!event.isLeft() && !event.isRight()) return false;
        double old = value;
        value = Math.clamp(value + (event.isLeft() ? -1.0 : 1.0) / (width - 8), 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
        return true;
    }
}
