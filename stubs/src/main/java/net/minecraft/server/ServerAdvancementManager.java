// Stand-in for Minecraft 26.3's ServerAdvancementManager: only what WeltaTec uses.
package net.minecraft.server;

public class ServerAdvancementManager {}
