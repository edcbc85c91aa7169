// Stand-in for Minecraft 26.3's TeleportTransition: only what WeltaTec uses.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, float yRot, float xRot) {}
