/*
 * Starts the mod on Fabric: it registers the network payloads and handshake, loads the server
 * settings file and registers commands. Server lifecycle events start, stop and finish
 * GhostManager. Each tick, player join and dimension change is forwarded to that server's manager
 * when one exists.
 */
package dev.weltatec.fabric;

import dev.weltatec.minecraft.GhostManager;
import dev.weltatec.platform.GhostCommands;
import dev.weltatec.platform.GhostConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricEntrypoint implements ModInitializer {
    @Override
    public void onInitialize() {
        FabricNetwork.initialize();
        // Kept in a local so the tick handler reloads this same instance.
        FabricConfiguration config = new FabricConfiguration(
            GhostConfig.SPEC,
            FabricLoader.getInstance().getConfigDir().resolve("weltatec-server.json")
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> GhostCommands.register(dispatcher));
        ServerLifecycleEvents.SERVER_STARTED.register(GhostManager::start);
        ServerLifecycleEvents.SERVER_STOPPING.register(GhostManager::stop);
        ServerLifecycleEvents.SERVER_STOPPED.register(GhostManager::finish);
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            // Check the config file for changes once a second
            if (server.getTickCount() % 20 == 0) {
                config.reload();
            }
            // get can return null, so this hook and the ones below skip the call in that case.
            GhostManager manager = GhostManager.get(server);
            if (manager != null) {
                manager.tick();
            }
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            GhostManager manager = GhostManager.get(server);
            if (manager != null) {
                manager.joined(handler.player);
            }
        });
        // Resyncs what the player sees after moving to another dimension.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> {
            GhostManager manager = GhostManager.get(player.level().getServer());
            if (manager != null) {
                manager.syncView(player);
            }
        });
    }
}
