/*
 * Client-only setup for mod weltatec. It registers the client config spec, initializes GhostClient
 * and points NeoForgeNetwork's sender at the real server connection. It also hooks three events:
 * adding renderer layers invalidates GhostModels, the pause screen gains a menu button when the
 * server supports the Settings payload, and logging out calls GhostClient.disconnected.
 */
package dev.weltatec.neoforge;

import dev.weltatec.client.GhostClient;
import dev.weltatec.client.GhostClientConfig;
import dev.weltatec.client.GhostModels;
import dev.weltatec.client.GhostScreen;
import dev.weltatec.platform.GhostNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "weltatec", dist = Dist.CLIENT)
public final class NeoForgeClient
{
    public NeoForgeClient(IEventBus bus, ModContainer container)
    {
        container.registerConfig(ModConfig.Type.CLIENT, NeoForgeConfiguration.create(GhostClientConfig.SPEC));
        GhostClient.initialize();
        // This replaces the default sender, which always throws, so client-to-server sends only
        // work after this constructor has run.
        NeoForgeNetwork.clientSender = payload -> ClientPacketDistributor.sendToServer(payload);
        bus.addListener((EntityRenderersEvent.AddLayers event) -> GhostModels.invalidateModels());
        NeoForge.EVENT_BUS.addListener((ScreenEvent.Init.Post event) -> {
            Screen current = event.getScreen();
            // getConnection is null outside a world, and the hasChannel check hides the button on
            // servers that did not register the Settings payload.
            if (current instanceof PauseScreen screen
                    && Minecraft.getInstance().getConnection() != null
                    && Minecraft.getInstance().getConnection().hasChannel(GhostNetwork.Settings.TYPE))
            {
                // The 104 by 20 button is placed from the bottom-right corner. On a 480 by 270
                // screen its origin is at 370 by 242, which leaves a 6 pixel gap on the right and
                // an 8 pixel gap below. Clicking it opens GhostScreen, which is handed the pause
                // screen.
                event.addListener(
                        Button.builder(Component.translatable("weltatec.menu"),
                                        b -> Minecraft.getInstance().gui.setScreen(new GhostScreen(screen)))
                                .bounds(screen.width - 110, screen.height - 28, 104, 20)
                                .build());
            }
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> GhostClient.disconnected());
    }
}
