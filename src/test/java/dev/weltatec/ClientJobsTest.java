package dev.weltatec;

import static dev.weltatec.Game.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The mod's client jobs beyond ClientGameTest; scripts are console verbs separated by "; ". Not covered: the pause
 *  menu with a server without the mod (the local client always joins the in-process server, which has it). */
class ClientJobsTest {
    @TempDir Path dir;

    // The output split at each [screen]: part i > 0 starts with the i-th screen's title.
    private String[] run(String loader, int screens, String script) throws Exception {
        String out = Game.run(loader, "client", dir, script.replace("; ", "\n") + "\n");
        String[] parts = out.split("\\[screen] ");
        assertEquals(screens + 1, parts.length, out);
        return parts;
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void reportInChatIsSavedAndShownOnceOnReturn(String loader) throws Exception {
        String out = run(loader, 1, "connect Alice; /weltatec allow Alice; pause; click Ghost settings; click Ghost on logout; "
                + "disconnect; tick 40; connect Alice; pause; click Ghost settings; click Report in chat; key escape; key escape; "
                + "tick 10; disconnect; tick 40; connect Alice; pause; click Ghost settings; key pagedown; screen")[0];
        // the first return (setting off) shows nothing, the second once
        assertEquals(2, out.split("\\[WeltaTec]").length, out);
        has(out, "[chat] client: [WeltaTec] Your ghost kept the world running for 0h 0m 2s, then ended: you came back.\n");
        has(Files.readString(dir.resolve(loader.equals("fabric") ? "config/weltatec-client.json" : "config/weltatec-client.toml"))
                .replace("\"", "").replace(" =", ":"), "returnReportInChat: true");
    }

    @Test
    void generalTabTextsReportAndLifetimeScreen() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/weltatec-server.json"),
                "{\"maximumGhosts\": 0, \"expirationSeconds\": 3600, \"deniedDimensions\": [\"minecraft:the_nether\"]}");
        String[] s = run("fabric", 6, "connect Alice; pause; click Ghost settings; screen; "
                + "/weltatec allow Alice; /weltatec limit Alice 60; tp Alice 0 64 0 minecraft:the_nether; tick 20; "
                + "click Ghost on logout; tick 10; click Ghost lifetime; click Seconds; type x; screen; "
                + "key backspace; key backspace; type 31536001; screen; key backspace; click Apply; screen; key pagedown; screen; "
                + "disconnect; tick 40; connect Alice; pause; click Ghost settings; key pagedown; screen");
        has(s[1], "[text] Not allowed: an administrator has not allowed you", "[text] You are not allowed to leave a ghost.",
                "[widget] Ghost on logout: OFF value=false active=false");
        has(s[2], "Ghost lifetime\n", "[widget] Seconds value=0x", "[widget] Apply active=false");
        has(s[3], "[widget] Seconds value=31536001", "[widget] Apply active=false");
        has(s[4], "[text] No ghost: ghosts are not allowed in this dimension.", "[text] You are allowed to leave a ghost.",
                "[text] Ghosts on the server: 0 of ∞", "[widget] Ghost on logout: ON value=true active=true");
        has(s[5], "[text] Ghosts are not allowed in this dimension.", "[text] Ghost lifetime: 0h 1m 0s\n",
                "[text] Administrator limit: 0h 1m 0s", "[text] Your requested lifetime: 876h 0m 0s", "[text] No ghost session yet.");
        has(s[6], "[text] Last ghost session\n[text] No ghost was left when you logged out: ghosts are not allowed in\n");
    }

    @Test
    void appearanceSettingsChangeHowGhostsAreDrawn() throws Exception {
        String[] s = run("fabric", 3, "connect Alice; join Bob; /weltatec allow Bob; as Bob /weltatec enable; "
                + "give Bob head minecraft:diamond_helmet; give Bob mainhand minecraft:diamond_sword; leave Bob; render; "
                + "pause; click Ghost settings; click Appearance; click Ghost opacity; " + "key right; ".repeat(5)
                + "click Mini ghosts; click Show armor; click Show held items; click Ghost visible to players; "
                + "key pagedown; key pagedown; screen; key escape; key escape; render; tp Alice 63 64 0.5; render; screen; "
                + "tp Alice 64.7 64 0.5; render; screen; "
                + "pause; click Ghost settings; click Appearance; click Show other; key escape; key escape; render");
        has(s[0], "[render] ghost Bob opacity=40 mini=false", "[render] nametag Bob's ghost");
        assertFalse(s[0].contains("[render] item"), s[0]);
        // the server's Status answered the visibility toggle
        has(s[1], "[widget] Ghost visible to players: OFF value=false active=true");
        String[] frames = s[1].split("\\[render] ghost "); // at the ghost and 63 blocks away
        assertEquals(3, frames.length, s[1]);
        for (int i = 1; i < 3; i++) has(frames[i], "Bob opacity=41 mini=true", "alpha=104", "[render] item minecraft:diamond_helmet",
                "[render] item minecraft:diamond_sword", "[render] nametag Bob's ghost");
        has(s[2], "[render] ghost Bob opacity=41");
        assertFalse(s[2].contains("nametag"), s[2]); // beyond 64 blocks
        assertFalse(s[3].contains("[render]"), s[3]); // "others" off
        has(Files.readString(dir.resolve("config/weltatec-client.json")),
                "\"miniGhostModels\": true", "\"ghostOpacityPercent\": 41", "\"showOtherGhosts\": false");
    }

    @Test
    void previewTurnsWithLeftAndRight() throws Exception {
        String[] s = run("fabric", 2, "connect Alice; pause; click Ghost settings; click Appearance; click Preview; key right; screen; "
                + "key left; key left; screen");
        has(s[1], "[entity] bodyRot=350.0");
        has(s[2], "[entity] bodyRot=320.0");
    }

    @Test
    void adminCommandRowActionsAndPages() throws Exception {
        StringBuilder players = new StringBuilder();
        for (int i = 1; i <= 21; i++) players.append("join P").append(i).append("; leave P").append(i).append("; ");
        String[] s = run("fabric", 2, "connect Alice; op Alice; join Bob; /weltatec allow Bob; as Bob /weltatec enable; leave Bob; "
                + players + "tick 25; as Alice /weltatec admin; tick 5; click Remove ghost; tick 5; screen; players; click Players; "
                + "tick 45; click >; tick 45; click Lifetime limit; click Seconds; key backspace; key backspace; type 30; click Apply; "
                + "tick 45; screen");
        has(s[1], "[text] Done.", "[text] Nothing found.", "[players] minecraft:overworld: Alice 0.5 64.0 0.5\n");
        assertFalse(s[1].contains("(ghost)"), s[1]);
        // 23 players sorted by name: the second page starts with P7, whose limit the row's button set
        has(s[2], "[text] P7: not allowed", "[text] Administrator limit: 0h 0m 30s", "[widget] Page 2 of 2 (23 entries)");
    }

    @Test
    void aGhostSetInvisibleIsSentToNobody() throws Exception {
        String out = run("fabric", 0, "connect Alice; /weltatec allow Alice; pause; click Ghost settings; click Ghost on logout; "
                + "tick 10; click Appearance; click Ghost visible to players; tick 10; key escape; key escape; disconnect; join Bob; players")[0];
        has(out, "[join] Bob", "[players] minecraft:overworld: Alice (ghost) 0.5 64.0 0.5");
        assertFalse(out.contains("Bob <- weltatec:appearance"), out);
    }

    @Test
    void adminScreenFromTheGeneralTab() throws Exception {
        String[] s = run("fabric", 7, "connect Alice; join Bob; join Carol; leave Carol; /weltatec allow Bob; "
                + "as Bob /weltatec enable; leave Bob; op Alice; tick 20; pause; click Ghost settings; click Ghost administration; "
                + "screen; click Remove all; screen; click Yes; tick 5; screen; players; click Players; tick 45; screen; "
                + "click Search; type Carol; tick 50; click Allow; tick 5; screen; click Deny; tick 5; screen; deop Alice; tick 20; screen");
        has(s[1], "Ghost administration\n", "[text] Bob: allowed, ghost on", "[text] Ghost in minecraft:overworld at 0.5, 64.0, 0.5");
        has(s[2], "Remove all ghosts?\n", "[widget] Yes");
        has(s[3], "[text] Done.", "[text] Nothing found.", "[widget] Ghosts active=false");
        assertFalse(s[3].contains("(ghost)"), s[3]);
        has(s[4], "[widget] Players active=false", "(3 entries)");
        has(s[5], "[text] Carol: allowed, ghost off", "[widget] Deny", "(1 entries)");
        has(s[6], "[text] Carol: not allowed, ghost off");
        assertTrue(s[7].startsWith("Ghost settings\n"), s[7]); // deop closed it
    }
}
