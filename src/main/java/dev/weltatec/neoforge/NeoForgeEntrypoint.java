/*
 * Common entry point for mod weltatec. It registers the synced server config and payload setup,
 * then hooks server lifecycle events in order. Migration runs at about-to-start,
 * GhostManager.start runs once the server has started, and stop and finish run at stopping and
 * stopped. Tick, login, respawn and chunk watch events are forwarded to the server's GhostManager,
 * and each is skipped when GhostManager.get returns null.
 */
package dev.weltatec.neoforge;

import dev.weltatec.minecraft.GhostManager;
import dev.weltatec.platform.GhostCommands;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("weltatec")
public final class NeoForgeEntrypoint
{
    public NeoForgeEntrypoint(IEventBus bus, ModContainer container)
    {
        // The file name matches the target that ConfigMigration writes into syncedconfig.
        container.registerConfig(ModConfig.Type.SYNCED, NeoForgeConfiguration.SERVER, "weltatec-server.toml");
        bus.addListener(NeoForgeNetwork::register);
        // An IllegalStateException from migrate propagates out of this listener instead of being
        // caught here.
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent event) -> ConfigMigration.migrate(event.getServer().getWorldPath(LevelResource.ROOT)));
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> GhostManager.start(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> GhostManager.stop(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> GhostManager.finish(event.getServer()));
        // The Post phase calls tick after the server's own tick work for that step.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            GhostManager manager = GhostManager.get(event.getServer());
            if (manager != null)
            {
                manager.tick();
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // The pattern match limits this to server-side players, which GhostManager.joined
            // requires.
            if (event.getEntity() instanceof ServerPlayer player)
            {
                GhostManager manager = GhostManager.get(player.level().getServer());
                if (manager != null)
                {
                    manager.joined(player);
                }
            }
        });
        // A respawn can change the player's level and position, so the view is synced again.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player)
            {
                GhostManager manager = GhostManager.get(player.level().getServer());
                if (manager != null)
                {
                    manager.syncView(player);
                }
            }
        });
        // Both Watch and UnWatch call syncView, so the view is recomputed whenever a chunk enters
        // or leaves the player's tracking.
        NeoForge.EVENT_BUS.addListener((ChunkWatchEvent.UnWatch event) -> {
            GhostManager manager = GhostManager.get(event.getLevel().getServer());
            if (manager != null)
            {
                manager.syncView(event.getPlayer());
            }
        });
        NeoForge.EVENT_BUS.addListener((ChunkWatchEvent.Watch event) -> {
            GhostManager manager = GhostManager.get(event.getLevel().getServer());
            if (manager != null)
            {
                manager.syncView(event.getPlayer());
            }
        });
        // Commands are handed to GhostCommands each time NeoForge fires RegisterCommandsEvent.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> GhostCommands.register(event.getDispatcher()));
    }
}
