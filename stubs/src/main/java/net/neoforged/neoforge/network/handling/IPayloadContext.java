// Stand-in for NeoForge's IPayloadContext: only what WeltaTec uses.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
