// Stand-in for Minecraft 26.3's Services: only what WeltaTec uses.
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

public record Services(UserNameToIdResolver nameToIdCache) {}
