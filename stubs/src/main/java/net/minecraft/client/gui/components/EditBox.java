// Stand-in for Minecraft 26.3's EditBox: only what WeltaTec uses.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32, cursor;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) responder.accept(value);
    }

    /**
     * Past the length limit this keeps the front of the combined text, which can cut text after
     * the cursor; Minecraft's EditBox trims the inserted text to fit instead.
     */
    public void insertText(String text) {
        int at = cursor + text.length();
        setValue(value.substring(0, cursor) + text + value.substring(cursor));
        setCursorPosition(at);
    }

    public void setHint(Component hint) { }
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
}
