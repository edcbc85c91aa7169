/*
 * Runs the mod on a dedicated server under each loader, feeds a console script through Game.run
 * and checks the returned log, mostly with inOrder, where each expected fragment must appear after
 * the previous one. One test covers operator commands, the version handshake that refuses a client
 * without the mod or with an older protocol, and which mixins a server applies. The other follows
 * one player's ghost from logout, through ticks and commands aimed at the absent player, to her
 * rejoin.
 */
package dev.weltatec;

import static dev.weltatec.Game.inOrder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The mod in the stand-in game as a dedicated server, run from the console on both loaders. */
class ServerGameTest {
    /**
     * A fresh folder for each invocation, so each loader's run starts with no saved world or
     * config.
     */
    @TempDir Path dir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void commandsAndHandshake(String loader) throws Exception {
        boolean fabric = loader.equals("fabric");
        // Bob joins with a vanilla client and Carol with protocol 0.3.0/mc26.3/3 against the
        // server's 0.4.0-beta.1/mc26.3/4, so both must be refused before they join.
        String out = Game.run(loader, "server", dir, """
                join Alice
                op Alice
                as Alice /weltatec status
                /weltatec list
                leave Alice
                tick 40
                join Bob vanilla
                join Carol protocol 0.3.0/mc26.3/3
                stop
                """);
        // Fabric names the mod and both versions in its refusal, while NeoForge gives a generic
        // incompatible-client text; the status payload is matched only up to allowed=false, and
        // administrator=true is matched as a separate later fragment.
        inOrder(out,
                fabric ? "[fabric] entrypoint main: dev.weltatec.fabric.FabricEntrypoint"
                        : "[neoforge] @Mod(weltatec) dev.weltatec.neoforge.NeoForgeEntrypoint",
                "[server] started",
                "[join] Alice",
                "[payload] Alice <- weltatec:status Status[enabled=false, visible=true, allowed=false",
                "administrator=true",
                "[chat] Alice: Ghost on logout: false; allowed: false; ghosts on the server: 0 of 4 (0 means no limit)",
                "[chat] Server: 0 ghosts:",
                "[leave] Alice",
                fabric ? "[disconnect] Bob: WeltaTec 0.4.0-beta.1/mc26.3/4 is required on the client (Fabric, Minecraft 26.3)."
                        : "[disconnect] Bob: Incompatible client",
                fabric ? "[disconnect] Carol: WeltaTec version mismatch. Server: 0.4.0-beta.1/mc26.3/4; client: 0.3.0/mc26.3/3."
                        : "[disconnect] Carol: Incompatible client",
                "[server] stopped");
        // Server-side mixins expected on both loaders, each logged as the mixin class and the game
        // class it targets.
        for (String mixin : new String[] {"mixin.ServerPauseMixin -> net.minecraft.server.MinecraftServer",
                "mixin.PlayerListMixin -> net.minecraft.server.players.PlayerList",
                "mixin.DisconnectMixin -> net.minecraft.server.network.ServerCommonPacketListenerImpl",
                "mixin.BanListMixin -> net.minecraft.server.players.StoredUserList",
                "mixin.GameModeAccessor -> net.minecraft.server.level.ServerPlayerGameMode"})
            assertTrue(out.contains("[mixin] dev.weltatec." + mixin), out);
        // The chunk-tracking mixin must be present on Fabric and absent on NeoForge.
        assertEquals(fabric, out.contains("[mixin] dev.weltatec.fabric.mixin.ChunkTrackingMixin -> net.minecraft.server.level.ChunkMap"), out);
        // Refused players never reach the join step, and no client mixin is applied on a dedicated
        // server.
        assertFalse(out.contains("[join] Bob") || out.contains("[join] Carol") || out.contains("mixin.client."), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void ghostOnLogout(String loader) throws Exception {
        // The kill and teleport address a player who has left, so the ghost must stay at 1 64 2;
        // its tick count reads 0 right after logout and 100 after tick 100.
        String out = Game.run(loader, "server", dir, """
                join Alice
                /weltatec allow Alice
                as Alice /weltatec enable
                tp Alice 1 64 2
                leave Alice
                players
                /weltatec list
                tick 100
                kill Alice
                tp Alice 40 70 40
                players
                join Alice
                players
                stop
                """);
        inOrder(out,
                "[chat] Server: Alice may now leave a ghost.",
                "[chat] Alice: Your ghost is on: you will leave one when you log out.",
                "[leave] Alice",
                "[players] minecraft:overworld: Alice (ghost) 1.0 64.0 2.0 ticks 0",
                "[chat] Server: 1 ghosts:",
                "[chat] Server: Alice (10920508-d5d8-3eed-93d2-92f193afe7d7) · minecraft:overworld · 1.000, 64.000, 2.000",
                "[players] minecraft:overworld: Alice (ghost) 1.0 64.0 2.0 ticks 100",
                "[join] Alice",
                "[payload] Alice <- weltatec:report_notification ReportNotification[report=SessionReport[",
                "created=true, reason=REJOIN, simulatedTicks=100",
                "[players] minecraft:overworld: Alice 1.0 64.0 2.0\n",
                "[server] stopped");
        // The empty-server message must not appear, even though no real player is online during
        // the 100 ticks.
        assertFalse(out.contains("[server] empty for 60 seconds"), out);
    }
}
