/*
 * Copies a world's rules file from serverconfig into syncedconfig, but only when the source exists
 * and the target does not yet exist. The copy is written to a uniquely named sibling file, flushed
 * to disk, and then renamed onto the target in one atomic step. Any I/O failure is rethrown
 * unchecked.
 */
package dev.weltatec.neoforge;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public final class ConfigMigration
{
    private ConfigMigration()
    {
    }

    public static void migrate(Path world)
    {
        Path source = world.resolve("serverconfig/weltatec-server.toml");
        Path target = world.resolve("syncedconfig/weltatec-server.toml");
        // Because an existing target returns early, a synced file is never overwritten and
        // repeated starts do nothing.
        if (!Files.exists(source) || Files.exists(target))
        {
            return;
        }
        // The random suffix avoids clashing with files left by earlier attempts, and placing the
        // file beside the target keeps the atomic move within one directory.
        Path temporary = target.resolveSibling("weltatec-server.toml.migration-" + UUID.randomUUID());
        try
        {
            Files.createDirectories(target.getParent());
            Files.copy(source, temporary);
            try (FileChannel channel = FileChannel.open(temporary, StandardOpenOption.WRITE))
            {
                // force(true) flushes both data and metadata before the rename, so the target
                // cannot appear with unwritten contents.
                channel.force(true);
            }
            // The target appears whole or not at all; a file system that cannot move atomically
            // throws here.
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (IOException failure)
        {
            throw new IllegalStateException("Unable to migrate WeltaTec world rules; refusing to start with different limits",
                    failure);
        }
        finally
        {
            try
            {
                // After a successful move this finds nothing to delete, and after a failure it
                // removes the partial copy. Its own errors are swallowed so they cannot replace
                // the migration exception.
                Files.deleteIfExists(temporary);
            }
            catch (IOException ignored)
            {
            }
        }
    }
}
