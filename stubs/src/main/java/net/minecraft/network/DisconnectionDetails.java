// Stand-in for Minecraft 26.3's DisconnectionDetails: only what WeltaTec uses.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public record DisconnectionDetails(Component reason) {}
