// Stand-in for Minecraft 26.3's CommonComponents: only what WeltaTec uses.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    private CommonComponents() {}
}
