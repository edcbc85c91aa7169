/*
 * Checks that migrating a world copies its server rules file from serverconfig into syncedconfig,
 * leaving nothing else in that folder. A rules file already in syncedconfig is kept over the old
 * one. If syncedconfig is a plain file, migration throws IllegalStateException and leaves that
 * file unchanged.
 */
package dev.weltatec.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigMigrationTest {
    private static final String RULES = "maximumGhosts = 7\nexpirationSeconds = 3600\n";

    private static Path oldWorld(Path dir, String name) throws IOException {
        Path world = dir.resolve(name);
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/weltatec-server.toml"), RULES);
        return world;
    }

    @Test
    void serverConfigMovesToSyncedConfig(@TempDir Path dir) throws IOException {
        Path world = oldWorld(dir, "copied");
        ConfigMigration.migrate(world);
        assertEquals(RULES, Files.readString(world.resolve("syncedconfig/weltatec-server.toml")));
        // Exactly one entry, so migration leaves nothing but the rules file in the folder.
        try (var files = Files.list(world.resolve("syncedconfig"))) { assertEquals(1, files.count()); }

        Path kept = oldWorld(dir, "kept");
        Path target = Files.createDirectories(kept.resolve("syncedconfig")).resolve("weltatec-server.toml");
        // This existing target must win over the old serverconfig copy holding 7 and 3600.
        Files.writeString(target, "maximumGhosts = 2\n");
        ConfigMigration.migrate(kept);
        assertEquals("maximumGhosts = 2\n", Files.readString(target));

        Path blocked = oldWorld(dir, "blocked");
        // A regular file sits where the folder should be, so the folder cannot be created.
        Files.writeString(blocked.resolve("syncedconfig"), "not a folder");
        assertThrows(IllegalStateException.class, () -> ConfigMigration.migrate(blocked));
        assertEquals("not a folder", Files.readString(blocked.resolve("syncedconfig")));
    }
}
