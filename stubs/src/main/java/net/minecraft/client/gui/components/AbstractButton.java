// Stand-in for Minecraft 26.3's AbstractButton: only what WeltaTec's buttons need.
package net.minecraft.client.gui.components;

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
        // No click sound here; Minecraft's AbstractButton plays one before onPress.
        onPress();
        return true;
    }
}
