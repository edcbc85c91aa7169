// Stand-in for Minecraft 26.3's PackType: only what WeltaTec uses.
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
