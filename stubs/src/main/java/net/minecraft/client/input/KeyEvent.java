// Stand-in for Minecraft 26.3's KeyEvent: only what WeltaTec uses. Keys are GLFW key codes.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isLeft() { return key == 263; }
    public boolean isRight() { return key == 262; }
    public boolean hasShiftDown() { return (modifiers & 1) != 0; }
}
