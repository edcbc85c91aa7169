// Stand-in for Minecraft 26.3's NarratedElementType: only what WeltaTec uses.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE }
