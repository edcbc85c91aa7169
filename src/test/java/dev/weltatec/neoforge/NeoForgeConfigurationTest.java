/*
 * Checks that numbers read from TOML reach each option in its declared Java type. A long option
 * yields Long and an int option yields Integer, even though both values are small whole numbers.
 */
package dev.weltatec.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import dev.weltatec.platform.ConfigGroup;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeConfigurationTest {
    @Test
    void tomlNumbersKeepTheirOptionTypes(@TempDir Path dir) throws IOException {
        // A fresh group: GhostConfig.SPEC (bound once per JVM by NeoForgeConfiguration.SERVER) is left alone
        ConfigGroup group = new ConfigGroup();
        var expiration = group.number("expirationSeconds", 0L, 0L, 31_536_000L);
        var maximum = group.integer("maximumGhosts", 4, 0, 10_000);
        ModConfigSpec spec = NeoForgeConfiguration.create(group);
        Path file = Files.writeString(dir.resolve("weltatec-server.toml"), "expirationSeconds = 3600\nmaximumGhosts = 7\n");
        spec.load(file);
        // Held as Object so assertEquals compares boxed types: Integer 3600 would not equal Long
        // 3600.
        Object seconds = expiration.get(), ghosts = maximum.get();
        assertEquals(Long.valueOf(3600L), seconds);
        assertEquals(Integer.valueOf(7), ghosts);
    }
}
