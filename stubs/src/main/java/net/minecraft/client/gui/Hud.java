// Stand-in for Minecraft 26.3's Hud (Minecraft.gui.hud): only what WeltaTec uses.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Hud {
    private final ChatComponent chat = new ChatComponent();
    public ChatComponent getChat() { return chat; }
}
