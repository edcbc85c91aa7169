// Stand-in for Minecraft 26.3's Font: only what WeltaTec uses.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    // Every glyph 6 px wide, as most of the default font's are.
    public int width(String text) { return text.length() * 6; }
}
