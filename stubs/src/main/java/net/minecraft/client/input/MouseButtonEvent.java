// Stand-in for Minecraft 26.3's MouseButtonEvent: only what WeltaTec uses.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
