// Stand-in for Minecraft 26.3's AbstractButton: only what WeltaTec's buttons need.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress();

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }

    @Override public boolean keyPressed(KeyEvent event) {
        // enter, space, keypad enter
        if (!active || !visible || event.key() != 257 && event.key() != 32 && event.key() != 335) return false;
        onPress();
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        graphics.textRenderer().accept(TextAlignment.CENTER, getX() + width / 2, getY() + (height - 8) / 2, getMessage());
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
