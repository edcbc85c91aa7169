// Stand-in for Minecraft 26.3's ChatComponent: only what WeltaTec uses.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();
    public void addClientSystemMessage(Component message) { messages.add(message); }
}
