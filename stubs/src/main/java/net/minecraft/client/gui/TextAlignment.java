// Stand-in for Minecraft 26.3's TextAlignment: only what WeltaTec uses.
package net.minecraft.client.gui;

public enum TextAlignment {
    LEFT, CENTER, RIGHT;

    public int calculateLeft(int anchor, int width) {
        return switch (this) { case LEFT -> anchor; case CENTER -> anchor - width / 2; case RIGHT -> anchor - width; };
    }
}
