/*
 * Unit tests for GhostJournal's owner encoding and its journal file. Owner records are written
 * with writeOwner and read with readOwner for a given format version, including hand-built bytes
 * for formats 1 and 2. A journal file is appended to, closed, recovered, damaged, compacted and
 * migrated. Each step checks what recover reports: the changes, the latest state per owner, the
 * last sequence, and any corruption or unfinished records.
 */
package dev.weltatec.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GhostJournalTest {
    private static final UUID A = new UUID(1, 1), B = new UUID(2, 2), GHOST = new UUID(3, 3);
    private static final List<SkinProperty> SKIN = List.of(new SkinProperty("tex", "sig"));

    /**
     * An owner with every field set, including six equipment slots, a skin, a report and both
     * lifetimes, so one round trip covers the whole format-3 record.
     */
    private static OwnerState full() {
        var equipment = new EquipmentSnapshot(List.of(new byte[]{9}, new byte[0], new byte[0], new byte[0],
                new byte[0], new byte[]{1, 2, 3}));
        var ghost = new GhostRecord(GHOST, A, "Alex", "minecraft:overworld", 1.5, 64, -3, 90, 10, 0, 10, 1000,
                SKIN, 40, true, 45, 80, false, equipment);
        var report = new SessionReport(new UUID(4, 4), true, SessionReport.Reason.KICKED, 7, 2000, false, true);
        return new OwnerState(A, "Alex", true, false, true, ghost, report, 3600, 600);
    }

    private static OwnerState read(byte[] bytes, int version) throws IOException {
        // Parses one owner from raw bytes using the given format version.
        return GhostJournal.readOwner(new DataInputStream(new ByteArrayInputStream(bytes)), version);
    }

    /**
     * Same encodings the legacy bytes use: a UUID as two longs, and a string (below) as its UTF-8
     * length followed by the bytes.
     */
    private static void uuid(DataOutputStream out, UUID id) throws IOException {
        out.writeLong(id.getMostSignificantBits());
        out.writeLong(id.getLeastSignificantBits());
    }

    private static void string(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * Format 1 ends after a skin list of one property. Format 2 adds 40 simulated ticks, two flags
     * and a KICKED report keyed by the ghost's id, with the reason stored as its enum ordinal.
     */
    private static byte[] legacy(int version) throws IOException {
        var raw = new ByteArrayOutputStream(); var out = new DataOutputStream(raw);
        uuid(out, A); string(out, "Alex");
        out.writeBoolean(true); out.writeBoolean(false); out.writeBoolean(true); out.writeBoolean(true);
        uuid(out, GHOST); string(out, "Alex"); string(out, "minecraft:overworld");
        out.writeDouble(1.5); out.writeDouble(64); out.writeDouble(-3);
        out.writeFloat(90); out.writeFloat(10);
        out.writeInt(0); out.writeInt(10); out.writeLong(1000);
        out.writeByte(1); string(out, "tex"); string(out, "sig");
        if (version == 2) {
            out.writeLong(40); out.writeBoolean(true); out.writeBoolean(true); uuid(out, GHOST);
            out.writeBoolean(true); out.writeByte(SessionReport.Reason.KICKED.ordinal());
            out.writeLong(40); out.writeLong(2000); out.writeBoolean(false); out.writeBoolean(true);
        }
        return raw.toByteArray();
    }

    @Test
    void ownerFormats() throws IOException {
        var raw = new ByteArrayOutputStream();
        GhostJournal.writeOwner(new DataOutputStream(raw), full());
        byte[] current = raw.toByteArray();
        // The current layout round-trips at version 3; one byte short throws, and version 4 is
        // refused.
        assertEquals(full(), read(current, 3));
        assertThrows(IOException.class, () -> read(Arrays.copyOf(current, current.length - 1), 3));
        assertThrows(IOException.class, () -> read(current, 4));

        var v1 = new GhostRecord(GHOST, A, "Alex", "minecraft:overworld", 1.5, 64, -3, 90, 10, 0, 10, 1000, SKIN);
        OwnerState one = read(legacy(1), 1), two = read(legacy(2), 2);
        assertEquals(new OwnerState(A, "Alex", true, false, true, v1), one);
        var report = new SessionReport(GHOST, true, SessionReport.Reason.KICKED, 40, 2000, false, true);
        // Format 2 maps to the same ghost with 40 simulated ticks, marked restored, together with
        // the stored report; format 1 has neither.
        assertEquals(new OwnerState(A, "Alex", true, false, true, v1.withSimulatedTicks(40).restored(), report), two);
    }

    @Test
    void recovery(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("weltatec.journal");
        // A missing file recovers as an empty, supported version-3 journal at sequence 0.
        var none = GhostJournal.recover(file);
        assertTrue(none.supported() && none.version() == 3 && none.changes().isEmpty() && none.lastSequence() == 0);

        OwnerState a = full();
        OwnerState b = OwnerState.initial(B, "Steve");
        OwnerState later = a.settings(false, true);
        var journal = new GhostJournal(file);
        journal.append(1, a); journal.append(2, b); journal.append(3, later);
        journal.close();
        // After close the journal no longer accepts writes.
        assertFalse(journal.writable());
        var recovered = GhostJournal.recover(file);
        assertEquals(List.of(new GhostJournal.Change(1, a), new GhostJournal.Change(2, b),
                new GhostJournal.Change(3, later)), recovered.changes());
        // The materialised state keeps only the latest change per owner, so A's change at sequence
        // 3 replaces the one at sequence 1.
        assertEquals(Map.of(A, later, B, b), recovered.materialized());
        assertEquals(3, recovered.lastSequence());
        assertFalse(recovered.corrupted() || !recovered.unfinished().isEmpty());

        byte[] bytes = Files.readAllBytes(file);
        // Cutting 5 bytes breaks only the last record, so A counts as unfinished rather than
        // corrupted and recovery stops at sequence 2.
        Files.write(file, Arrays.copyOf(bytes, bytes.length - 5));
        var cut = GhostJournal.recover(file);
        assertEquals(Set.of(A), cut.unfinished());
        assertTrue(!cut.corrupted() && cut.lastSequence() == 2);
        try (var reopened = new GhostJournal(file)) {
            // Reopening and appending sequence 3 again gives a clean journal.
            reopened.append(3, later);
        }
        var resumed = GhostJournal.recover(file);
        assertTrue(!resumed.corrupted() && resumed.unfinished().isEmpty() && resumed.lastSequence() == 3);

        // Works on the original three-record bytes: a flipped bit mid-file fails a checksum and
        // marks the journal corrupted.
        bytes[bytes.length / 2] ^= 1;
        Files.write(file, bytes);
        assertTrue(GhostJournal.recover(file).corrupted());

        // Overwriting the version int at offset 4 with 9 gives an unsupported journal that still
        // reports the version it found.
        Files.write(file, ByteBuffer.wrap(bytes).putInt(4, 9).array());
        var unknown = GhostJournal.recover(file);
        assertFalse(unknown.supported() || unknown.version() != 9);
    }

    @Test
    void compaction(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("weltatec.journal");
        OwnerState b = OwnerState.initial(B, "Steve"), shown = b.settings(true, true);
        try (var journal = new GhostJournal(file)) {
            // Twenty changes for A, each with a different requested lifetime, then one for B; only
            // A's last one should survive.
            for (int i = 1; i <= 20; i++) journal.append(i, full().requestedLifetime(i));
            journal.append(21, b);
            Map<UUID, OwnerState> before = GhostJournal.recover(file).materialized();
            long size = journal.sizeBytes();
            // With compaction disabled, or with a threshold one byte above the current size, the
            // file stays as it is; at exactly the size it compacts, so the threshold is inclusive.
            journal.maybeCompact(21, before::values, false, 0, 0, 1000);
            journal.maybeCompact(21, before::values, true, size + 1, 0, 1000);
            assertTrue(journal.sizeBytes() == size && journal.lastCompactionAt() == 0);

            journal.maybeCompact(21, before::values, true, size, 0, 1000);
            // Compaction stamps the given time, shrinks the file and writes a checkpoint at
            // sequence 21 holding the same owners.
            assertTrue(journal.lastCompactionAt() == 1000 && journal.sizeBytes() < size);
            assertNull(journal.compactionFailure());
            var compacted = GhostJournal.recover(file);
            assertEquals(21, compacted.checkpoint().sequence());
            assertEquals(before, compacted.materialized());

            journal.append(22, shown);
            // With 5000 as the fifth argument and the time at 3000, only 2000 after the compaction
            // at 1000, it does not compact again.
            journal.maybeCompact(22, before::values, true, 0, 5000, 3000);
            assertEquals(1000, journal.lastCompactionAt());
            // After cancelCompaction, even a zero threshold at time 9000 does nothing.
            journal.cancelCompaction();
            journal.maybeCompact(22, before::values, true, 0, 0, 9000);
            assertEquals(1000, journal.lastCompactionAt());
        }
        var recovered = GhostJournal.recover(file);
        // Recovery reads the checkpoint plus only change 22, so B ends as shown even though the
        // checkpoint's snapshot held its initial state.
        assertEquals(List.of(new GhostJournal.Change(22, shown)), recovered.changes());
        assertEquals(Map.of(A, full().requestedLifetime(20), B, shown), recovered.materialized());
        assertEquals(22, recovered.lastSequence());
    }

    @Test
    void legacyBackupAndMigration(@TempDir Path dir) throws IOException {
        Path journal = dir.resolve("weltatec.journal"), data = dir.resolve("state.dat");
        Files.writeString(journal, "old");
        Files.writeString(data, "new");
        // Backs up the version-1 journal once: the second call keeps the first backup, and no v3
        // backup of the data file appears.
        GhostJournal.backupLegacyFiles(journal, data, 1, 3);
        Files.writeString(journal, "newer");
        GhostJournal.backupLegacyFiles(journal, data, 1, 3);
        assertEquals("old", Files.readString(dir.resolve("weltatec.journal.v1-backup")));
        assertFalse(Files.exists(dir.resolve("state.dat.v3-backup")));

        // Migration writes a fresh version-3 journal holding the given owners, starting at
        // sequence 5.
        GhostJournal.migrate(journal, data, 5, List.of(full()), 2);
        var migrated = GhostJournal.recover(journal);
        assertTrue(migrated.version() == 3 && migrated.lastSequence() == 5);
        assertEquals(Map.of(A, full()), migrated.materialized());
    }
}
