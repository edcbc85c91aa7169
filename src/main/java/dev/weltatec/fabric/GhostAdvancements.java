/*
 * Builds a player advancement tracker from the player's server, using its data fixer, player list,
 * advancement manager and world folder, so code expecting a normal PlayerAdvancements can hold it.
 * Every overridden method is a no-op. award and revoke report false, meaning no criterion changed.
 */
package dev.weltatec.fabric;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

// Advancement tracker that never awards, revokes, syncs or saves anything
public final class GhostAdvancements extends PlayerAdvancements {
    public GhostAdvancements(final ServerPlayer player) {
        super(
            player.level().getServer().getFixerUpper(),
            player.level().getServer().getPlayerList(),
            player.level().getServer().getAdvancements(),
            player.level().getServer().getWorldPath(LevelResource.ROOT),
            player
        );
    }

    @Override public void save() {}
    @Override public void reload(final ServerAdvancementManager manager) {}
    @Override public boolean award(final AdvancementHolder advancement, final String criterion) { return false; }
    @Override public boolean revoke(final AdvancementHolder advancement, final String criterion) { return false; }
    @Override public void flushDirty(final ServerPlayer player, final boolean showNotifications) {}
    /**
     * Tab selections sent by the client are ignored.
     */
    @Override public void setSelectedTab(final AdvancementHolder advancement) {}
}
