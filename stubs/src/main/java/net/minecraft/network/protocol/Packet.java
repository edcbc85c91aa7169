// Stand-in for Minecraft 26.3's Packet: only the type (T is the listener type in the game).
package net.minecraft.network.protocol;

public interface Packet<T> {}
