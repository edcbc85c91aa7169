// Stand-in for NeoForge's ChunkWatchEvent: only what WeltaTec uses.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Carries only the player and level; NeoForge's event also gives the chunk's position through
 * getPos().
 */
public abstract class ChunkWatchEvent extends Event {
    private final ServerPlayer player;
    private final ServerLevel level;

    protected ChunkWatchEvent(ServerPlayer player, ServerLevel level) {
        this.player = player;
        this.level = level;
    }

    public ServerPlayer getPlayer() { return player; }
    public ServerLevel getLevel() { return level; }

    public static class Watch extends ChunkWatchEvent {
        public Watch(ServerPlayer player, ServerLevel level) { super(player, level); }
    }

    public static class UnWatch extends ChunkWatchEvent {
        public UnWatch(ServerPlayer player, ServerLevel level) { super(player, level); }
    }
}
