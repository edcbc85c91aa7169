// Stand-in for Minecraft 26.3's ComponentContents: yields its rendered text (the game visits parts instead).
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
