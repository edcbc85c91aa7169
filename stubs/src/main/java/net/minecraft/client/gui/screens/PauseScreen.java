// Stand-in for Minecraft 26.3's PauseScreen: only what WeltaTec uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /**
     * Ignores showPauseMenu; Minecraft shows no menu buttons when it is false.
     */
    public PauseScreen(boolean showPauseMenu) { super(Component.translatable("menu.game")); }

    @Override protected void init() {
        addWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> onClose())
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
    }
}
