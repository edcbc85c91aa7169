// Stand-in for Minecraft 26.3's MutableComponent: only what WeltaTec uses.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private Style style;
    private MutableComponent(ComponentContents contents, Style style) { this.contents = contents; this.style = style; }
    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents, Style.EMPTY); }
    public ComponentContents getContents() { return contents; }
    public String getString() { return contents.text(); }
    public MutableComponent copy() { return new MutableComponent(contents, style); }
    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    /**
     * Gives only the text, while the game's toString spells out the contents, style and siblings.
     */
    public String toString() { return getString(); }
}
