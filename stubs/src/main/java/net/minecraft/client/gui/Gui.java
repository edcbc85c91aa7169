// Stand-in for Minecraft 26.3's Gui (Minecraft.gui): only what WeltaTec uses.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    // The GUI-scaled size of an 854x480 window at scale 2.
    public static final int WIDTH = 427, HEIGHT = 240;
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() { return screen; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(WIDTH, HEIGHT);
    }
}
