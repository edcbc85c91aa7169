// Stand-in for Minecraft 26.3's PlainTextContents: the contents of Component.literal.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {}
