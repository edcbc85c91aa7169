package dev.weltatec;

import static dev.weltatec.Game.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The mod's client on the stand-in game (--side client): pause menu, settings screen, ghost rendering. */
class ClientGameTest {
    @TempDir Path dir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void pauseMenuOpensTheGhostScreenWhoseToggleSendsSettings(String loader) throws Exception {
        String out = Game.run(loader, "client", dir, """
                connect Alice
                /weltatec allow Alice
                pause
                screen
                click Ghost settings
                screen
                click Ghost on logout
                screen
                key escape
                screen
                """);
        String[] screens = out.split("\\[screen] ");
        assertEquals(5, screens.length, out);
        has(screens[0], loader.equals("fabric") ? "[fabric] entrypoint client: dev.weltatec.fabric.FabricClient"
                : "[neoforge] @Mod(weltatec) dev.weltatec.neoforge.NeoForgeClient");
        has(screens[1], "Game Menu", "[widget] Back to Game active=true", "[widget] Ghost settings active=true focused=false");
        has(screens[2], "Ghost settings", "[widget] General active=false", "[widget] Appearance active=true",
                "[widget] Ghost on logout: OFF value=false active=true", "[text] You are allowed to leave a ghost.");
        // the server's Status answers the Settings the toggle sent
        has(screens[3], "[widget] Ghost on logout: ON value=true active=true", "[text] Ready: a ghost will stay at your spot");
        has(screens[4], "Game Menu", "[widget] Ghost settings");
    }

    @ParameterizedTest
    @CsvSource({"fabric, 40", "neoforge, 40", "fabric, 100", "neoforge, 100"})
    void aRemotePlayersGhostIsDrawnTranslucentAtTheConfiguredOpacity(String loader, int opacity) throws Exception {
        if (opacity != 40) { // issue 4: at 100 % the ghost is drawn fully opaque
            Files.createDirectories(dir.resolve("config"));
            if (loader.equals("fabric")) Files.writeString(dir.resolve("config/weltatec-client.json"), "{\"ghostOpacityPercent\": " + opacity + "}");
            else Files.writeString(dir.resolve("config/weltatec-client.toml"), "ghostOpacityPercent = " + opacity + "\n");
        }
        String out = Game.run(loader, "client", dir, """
                connect Alice
                join Bob
                /weltatec allow Bob
                as Bob /weltatec enable
                render
                leave Bob
                render
                render
                disconnect
                connect Alice
                render
                """);
        String[] frames = out.split("\\[leave] Bob\n", 2);
        assertEquals(2, frames.length, out);
        Matcher skin = Pattern.compile("\\[render] model entity_cutout_no_cull#\\w+ (texture=minecraft:textures/entity/player/\\S+)").matcher(frames[0]);
        assertTrue(skin.find(), out);
        has(frames[0], "[render] nametag Bob\n");
        int alpha = 255 * opacity / 100;
        has(frames[1], "[render] ghost Bob opacity=" + opacity + " mini=false",
                "[render] model entity_translucent#", skin.group(1),
                String.format("colour=%02XFFFFFF alpha=%d", alpha, alpha), "[render] nametag Bob's ghost");
        assertFalse(frames[1].contains("entity_cutout_no_cull"), out);
        // the translucent type is cached per texture until the models are cleared (here by the disconnect)
        Matcher types = Pattern.compile("entity_translucent#(\\w+)").matcher(frames[1]);
        String[] ids = {types.find() ? types.group(1) : "", types.find() ? types.group(1) : "", types.find() ? types.group(1) : ""};
        assertEquals(ids[0], ids[1], out);
        assertFalse(ids[2].isEmpty() || ids[2].equals(ids[1]), out);
    }
}
