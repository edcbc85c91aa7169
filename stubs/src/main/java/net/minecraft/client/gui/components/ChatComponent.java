// Stand-in for Minecraft 26.3's ChatComponent: only what WeltaTec uses. The chat is shown on the console.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addClientSystemMessage(Component message) { System.out.println("[chat] client: " + message.getString()); }
}
