// Stand-in for Minecraft 26.3's GuiGraphicsExtractor: only what WeltaTec uses. Records what a screen shows:
// its texts (Component), widgets (AbstractWidget) and entities (EntityRenderState) in drawing order, without what is clipped away.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    public final List<Object> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final Font font;
    private boolean inWidget;

    public GuiGraphicsExtractor(Font font) { this.font = font; }

    private void add(Object value, int x0, int y0, int x1, int y1) {
        int[] s = scissors.peek();
        if (!inWidget && (s == null || x0 < s[2] && x1 > s[0] && y0 < s[3] && y1 > s[1])) drawn.add(value);
    }

    public void widget(AbstractWidget widget, int x0, int y0, int x1, int y1, Runnable draw) {
        add(widget, x0, y0, x1, y1);
        inWidget = true;
        try { draw.run(); } finally { inWidget = false; }
    }

    /**
     * Draws and records nothing, while Minecraft's fill draws a coloured rectangle.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {}

    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] s = scissors.peek();
        scissors.push(s == null ? new int[] {x0, y0, x1, y1}
                : new int[] {Math.max(x0, s[0]), Math.max(y0, s[1]), Math.min(x1, s[2]), Math.min(y1, s[3])});
    }

    public void disableScissor() { scissors.pop(); }

    public ActiveTextCollector textRenderer() {
        return (alignment, x, y, text) -> {
            int width = font.width(text.getString()), left = alignment.calculateLeft(x, width);
            add(text, left, y, left + width, y + font.lineHeight);
        };
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            Quaternionf overrideCameraAngle, int x0, int y0, int x1, int y1) {
        drawn.add(state); // a widget's entity, such as a preview, is recorded too
    }
}
