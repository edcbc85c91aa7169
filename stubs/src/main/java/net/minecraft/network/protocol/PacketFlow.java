// Stand-in for Minecraft 26.3's PacketFlow.
package net.minecraft.network.protocol;

/**
 * Only SERVERBOUND here; the game's enum also has CLIENTBOUND.
 */
public enum PacketFlow { SERVERBOUND }
