// Stand-in for Minecraft 26.3's Permission: only what WeltaTec uses (a command permission level).
package net.minecraft.server.permissions;

public record Permission(int level) {}
