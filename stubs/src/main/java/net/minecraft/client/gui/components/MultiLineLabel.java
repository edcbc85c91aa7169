// Stand-in for Minecraft 26.3's MultiLineLabel: only what WeltaTec uses. Lines keep the text, not its style.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.network.chat.Component;

public final class MultiLineLabel {
    private final List<String> lines;

    private MultiLineLabel(List<String> lines) { this.lines = lines; }

    // Breaks at '\n' and wraps at spaces (or inside a word longer than the width).
    public static MultiLineLabel create(Font font, Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (line.isEmpty() || font.width(joined) <= maxWidth) line = joined;
                else {
                    lines.add(line);
                    line = word;
                }
                while (line.length() > 1 && font.width(line) > maxWidth) {
                    int fit = 1;
                    while (font.width(line.substring(0, fit + 1)) <= maxWidth) fit++;
                    lines.add(line.substring(0, fit));
                    line = line.substring(fit);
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
