// Stand-in for Minecraft 26.3's NameAndId: only what WeltaTec uses.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {}
