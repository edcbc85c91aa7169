/*
 * Client-side state and network hooks for ghosts. initialize installs the handlers that store the
 * latest status, pass appearances to GhostModels, post return reports to chat, and route admin
 * pages to the single tracked admin screen. disconnected resets all of this state.
 */
package dev.weltatec.client;

import dev.weltatec.platform.GhostNetwork;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GhostClient {
    /**
     * Latest status from the server, replaced by the empty defaults when the connection ends.
     */
    public static GhostNetwork.Status status = emptyStatus();

    /**
     * The admin screen that receives admin pages; null when none is open.
     */
    static GhostAdminScreen activeAdmin;
    /**
     * Session id of the last report shown, so a repeated report for the same session is ignored.
     */
    private static UUID lastNotification;

    private static GhostNetwork.Status emptyStatus() {
        return new GhostNetwork.Status(false, true, false, false,
                0, 4, 0L, GhostNetwork.Readiness.FEATURE_DISABLED, false, null);
    }

    public static void openAdmin(Screen parent) {
        activeAdmin = new GhostAdminScreen(parent);
        Minecraft.getInstance().gui.setScreen(activeAdmin);
    }

    public static void initialize() {
        GhostNetwork.receiveStatus = payload -> {
            status = payload;
            // Losing administrator rights closes any open admin screen before the status is passed
            // to a GhostScreen on display.
            if (!payload.administrator() && activeAdmin != null) activeAdmin.revoke();
            Screen current = Minecraft.getInstance().gui.screen();
            if (current instanceof GhostScreen screen) {
                screen.accept(payload);
            }
        };
        GhostNetwork.receiveAppearance = GhostModels::accept;
        GhostNetwork.receiveReport = payload -> {
            if (payload.report().sessionId().equals(lastNotification)) {
                return;
            }
            lastNotification = payload.report().sessionId();
            if (GhostClientConfig.CHAT_REPORT.get()) {
                Minecraft.getInstance().gui.hud.getChat()
                        .addClientSystemMessage(Component.translatable("weltatec.report.chat",
                                GhostText.report(payload.report())));
            }
        };
        GhostNetwork.receiveAdmin = payload -> {
            if (!payload.authorized()) {
                if (activeAdmin != null) activeAdmin.revoke();
                return;
            }
            // The server can open the admin screen itself, using whatever screen is current as its
            // parent.
            if (payload.openScreen() && activeAdmin == null) {
                openAdmin(Minecraft.getInstance().gui.screen());
            }
            if (activeAdmin != null) activeAdmin.accept(payload);
        };
    }

    public static void disconnected() {
        if (activeAdmin != null) activeAdmin.revoke();
        activeAdmin = null;
        lastNotification = null;
        GhostModels.clear();
        status = emptyStatus();
    }
}
