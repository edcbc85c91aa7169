// Stand-in for Minecraft 26.3's ClientboundSystemChatPacket: a system chat line for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content) implements Packet<Object> {}
