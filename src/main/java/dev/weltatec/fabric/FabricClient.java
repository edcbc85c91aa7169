/*
 * Sets up the client side: it loads the client settings file, starts the shared client logic, and
 * wires GhostNetwork's neutral hooks to Fabric's client networking. Incoming play payloads go to
 * GhostNetwork's receive callbacks, and outgoing ones go through ClientPlayNetworking once
 * clientSender is replaced here. The pause menu gains a settings button only on servers that
 * accept the Settings payload, and a resource reload clears cached models.
 */
package dev.weltatec.fabric;

import dev.weltatec.client.GhostClient;
import dev.weltatec.client.GhostClientConfig;
import dev.weltatec.client.GhostModels;
import dev.weltatec.client.GhostScreen;
import dev.weltatec.platform.GhostNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class FabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The instance is not kept. Building it loads the file, writing current values if the file
        // is missing, and registers its save routine with the settings group.
        new FabricConfiguration(
            GhostClientConfig.SPEC,
            FabricLoader.getInstance().getConfigDir().resolve("weltatec-client.json")
        );
        GhostClient.initialize();
        // Replaces the default sender, which throws, so GhostNetwork's sendToServer works on the
        // client.
        FabricNetwork.clientSender = ClientPlayNetworking::send;
        // Answer the server's handshake with this client's protocol string
        ClientConfigurationNetworking.registerGlobalReceiver(
            FabricNetwork.Hello.TYPE,
            (payload, context) -> context.responseSender().sendPacket(
                new FabricNetwork.Hello(GhostNetwork.PROTOCOL)
            )
        );
        ClientPlayNetworking.registerGlobalReceiver(GhostNetwork.Status.TYPE, (payload, context) -> GhostNetwork.receiveStatus.accept(payload));
        ClientPlayNetworking.registerGlobalReceiver(GhostNetwork.Appearance.TYPE, (payload, context) -> GhostNetwork.receiveAppearance.accept(payload));
        ClientPlayNetworking.registerGlobalReceiver(GhostNetwork.ReportNotification.TYPE, (payload, context) -> GhostNetwork.receiveReport.accept(payload));
        ClientPlayNetworking.registerGlobalReceiver(GhostNetwork.AdminPage.TYPE, (payload, context) -> GhostNetwork.receiveAdmin.accept(payload));
        // Lets the client logic drop its per-server state when leaving a world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> GhostClient.disconnected());
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // canSend is true only when the server registered the Settings channel, so servers
            // without the mod show no button.
            if (screen instanceof PauseScreen && ClientPlayNetworking.canSend(GhostNetwork.Settings.TYPE)) {
                Screens.getWidgets(screen).add(Button.builder(
                    Component.translatable("weltatec.menu"),
                    button -> client.gui.setScreen(new GhostScreen(screen))
                ).bounds(width - 110, height - 28, 104, 20).build());
            }
        });
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(
            new SimpleSynchronousResourceReloadListener() {
                @Override public Identifier getFabricId() { return Identifier.fromNamespaceAndPath("weltatec", "models"); }
                // Runs on each client resource reload, so models built from the previous resource
                // packs are discarded.
                @Override public void onResourceManagerReload(ResourceManager manager) { GhostModels.invalidateModels(); }
            }
        );
    }
}
