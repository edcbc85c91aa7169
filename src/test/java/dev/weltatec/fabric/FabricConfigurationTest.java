/*
 * Checks that a configuration file tied to the shared option set is written with one entry per
 * option when first constructed, is applied to the options on reload, and is rejected when a value
 * is malformed or out of range. A rejected file turns the enabled option off and leaves the other
 * options at their last accepted values. A later valid file turns it back on. The options are
 * process-wide statics, so every test resets them afterwards.
 */
package dev.weltatec.fabric;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import dev.weltatec.platform.ConfigOption;
import dev.weltatec.platform.GhostConfig;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricConfigurationTest {
    private long stamp = 1_000_000L;

    @AfterEach
    void reset() {
        // Options outlive a test, so each one is put back to its default.
        GhostConfig.SPEC.options().forEach(FabricConfigurationTest::restore);
        // Swaps in a no-op saver so none set during this test carries into the next.
        GhostConfig.SPEC.saver(() -> {});
    }

    /**
     * A generic method captures each wildcard option's own type T, which set(defaultValue) needs.
     */
    private static <T> void restore(ConfigOption<T> option) { option.set(option.defaultValue); }

    private void edit(FabricConfiguration config, Path path, String json) throws IOException {
        Files.writeString(path, json);
        // The field is raised before use, so edits are stamped 1,001,000 ms, then 1,002,000, and
        // so on, always distinct and increasing.
        Files.setLastModifiedTime(path, FileTime.fromMillis(stamp += 1000));
        config.reload();
    }

    @Test
    void reloadAndInvalidFiles(@TempDir Path dir) throws IOException {
        // The config folder does not exist yet, so the constructor must create both the folder and
        // the file read just below.
        Path path = dir.resolve("config/weltatec.json");
        FabricConfiguration config = new FabricConfiguration(GhostConfig.SPEC, path);
        var written = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        assertEquals(GhostConfig.SPEC.options().size(), written.size());
        assertEquals(4, written.get("maximumGhosts").getAsInt());
        assertTrue(written.get("enabled").getAsBoolean());
        assertTrue(written.get("allowedDimensions").getAsJsonArray().isEmpty());

        // These accepted values, 7 and 3600, must survive every rejected file below.
        edit(config, path, "{\"maximumGhosts\": 7, \"expirationSeconds\": 3600}");
        assertEquals(7, GhostConfig.MAXIMUM.get());
        assertEquals(3600L, GhostConfig.EXPIRATION.get());

        // Each file is wrong in one way: a number given as a string, one second past 31,536,000,
        // or a dimension id with capitals.
        for (String invalid : new String[] {"{\"maximumGhosts\": \"8\"}", "{\"expirationSeconds\": 31536001}",
                "{\"allowedDimensions\": [\"Minecraft:Overworld\"]}"}) {
            // Reset each round so assertFalse proves this file switched it off, not the previous
            // one.
            GhostConfig.ENABLED.set(true);
            edit(config, path, invalid);
            assertFalse(GhostConfig.ENABLED.get(), invalid);
            assertEquals(7, GhostConfig.MAXIMUM.get(), invalid);
            assertEquals(3600L, GhostConfig.EXPIRATION.get(), invalid);
        }

        edit(config, path, "{\"enabled\": true, \"maximumGhosts\": 9}");
        assertTrue(GhostConfig.ENABLED.get());
        assertEquals(9, GhostConfig.MAXIMUM.get());
    }
}
