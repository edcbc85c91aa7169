// Stand-in for Minecraft 26.3's StringWidget: only what WeltaTec uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    /**
     * Font ignored here.
     */
    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        active = false;
    }
}
