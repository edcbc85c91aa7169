// Stand-in for Minecraft 26.3's NarrationElementOutput: only what WeltaTec uses.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
