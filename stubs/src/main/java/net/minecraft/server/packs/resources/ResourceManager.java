// Stand-in for Minecraft 26.3's ResourceManager: only what WeltaTec uses (the type).
package net.minecraft.server.packs.resources;

public interface ResourceManager {}
