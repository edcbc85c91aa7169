// Stand-in for Minecraft 26.3's MultiLineLabel: only what WeltaTec uses. Lines keep the text, not its style.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.network.chat.Component;

public record MultiLineLabel(List<String> lines) {
    // Breaks at '\n' and wraps at spaces.
    public static MultiLineLabel create(Font font, Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                // A word wider than maxWidth stays whole on its own line here; Minecraft's
                // splitter breaks it mid-word.
                if (line.isEmpty() || font.width(line + " " + word) <= maxWidth) line = line.isEmpty() ? word : line + " " + word;
                else {
                    lines.add(line);
                    line = word;
                }
            }
            lines.add(line);
        }
        return new MultiLineLabel(lines);
    }

    public int getLineCount() { return lines.size(); }

    public void visitLines(TextAlignment alignment, int x, int y, int lineHeight, ActiveTextCollector output) {
        for (int i = 0; i < lines.size(); i++) output.accept(alignment, x, y + i * lineHeight, Component.literal(lines.get(i)));
    }
}
