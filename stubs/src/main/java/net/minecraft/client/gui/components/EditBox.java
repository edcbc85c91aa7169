// Stand-in for Minecraft 26.3's EditBox: only what WeltaTec uses.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) responder.accept(value);
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public int getCursorPosition() { return cursor; }
    public void setCursorPosition(int position) { cursor = Math.clamp(position, 0, value.length()); }

    @Override public boolean keyPressed(KeyEvent event) {
        if (!active || !isFocused()) return false;
        switch (event.key()) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    int at = cursor - 1;
                    setValue(value.substring(0, at) + value.substring(cursor));
                    cursor = at;
                }
            }
            case 263 -> setCursorPosition(cursor - 1);
            case 262 -> setCursorPosition(cursor + 1);
            default -> { return false; }
        }
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        Component shown = value.isEmpty() && hint != null && !isFocused() ? hint : Component.literal(value);
        graphics.textRenderer().accept(getX() + 4, getY() + (height - 8) / 2, shown);
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
