/*
 * Tests saved ghost state in three areas: loading from legacy and current world file locations,
 * recovery after a journal replay, and committing through a journal. Payloads are built by hand.
 * Each owner state is serialized with the journal's owner writer and stored as bytes next to its
 * UUID. That list goes inside a compound with a version and a sequence of 5, which is wrapped in a
 * compressed root. Tags are compared by their uncompressed encoding.
 */
package dev.weltatec.platform;

import static org.junit.jupiter.api.Assertions.*;

import dev.weltatec.core.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GhostSavedDataTest {
    /**
     * ghostOf builds the ghost id from the owner's high bits and 9, so A's ghost is (1, 9) and B's
     * is (2, 9).
     */
    private static final UUID A = new UUID(1, 1), B = new UUID(2, 2);

    /**
     * The same owner and name always give the same state, so expected values can be built afresh.
     */
    private static OwnerState ghostOf(UUID owner, String name) {
        return new OwnerState(owner, name, true, true, true, new GhostRecord(new UUID(owner.getMostSignificantBits(), 9),
                owner, name, "minecraft:overworld", 1, 64, 1, 0, 0, 0, 10, 1000, List.of(), 40));
    }

    /**
     * The version field selects the format: below, 3 is read normally and 9 is kept as
     * unsupported.
     */
    private static CompoundTag payload(int version, OwnerState... states) throws IOException {
        CompoundTag nbt = new CompoundTag();
        nbt.putInt("version", version);
        nbt.putLong("sequence", 5L);
        ListTag owners = new ListTag();
        for (OwnerState state : states) {
            var raw = new ByteArrayOutputStream();
            GhostJournal.writeOwner(new DataOutputStream(raw), state);
            CompoundTag one = new CompoundTag();
            one.store("owner", UUIDUtil.CODEC, state.owner());
            one.putByteArray("state", raw.toByteArray());
            owners.add(one);
        }
        nbt.put("owners", owners);
        return nbt;
    }

    /**
     * Produces a world saved-data file: DataVersion 100 with the payload under data,
     * gzip-compressed, with parent folders created first.
     */
    private static Path write(Path file, CompoundTag payload) throws IOException {
        CompoundTag root = new CompoundTag();
        root.putInt("DataVersion", 100);
        root.put("data", payload);
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);
        return file;
    }

    private static byte[] bytes(CompoundTag tag) throws IOException {
        var raw = new ByteArrayOutputStream();
        NbtIo.write(tag, new DataOutputStream(raw));
        return raw.toByteArray();
    }

    @Test
    void legacyMigration(@TempDir Path dir) throws IOException {
        // Version-3 data at the legacy path data/weltatec.dat must be loaded, backed up byte for
        // byte, and rewritten to data/weltatec/state.dat.
        Path world = dir.resolve("old"), legacy = write(world.resolve("data/weltatec.dat"), payload(3, ghostOf(A, "Alex")));
        byte[] original = Files.readAllBytes(legacy);
        GhostSavedData data = GhostSavedData.readWorld(world, null);
        assertEquals(List.of(ghostOf(A, "Alex")), List.copyOf(data.ghostOwners()));
        assertEquals(5L, data.sequence());
        assertArrayEquals(original, Files.readAllBytes(world.resolve("data/weltatec.dat.pre-mc26-backup")));
        Path migrated = world.resolve("data/weltatec/state.dat");
        CompoundTag root = NbtIo.readCompressed(migrated, NbtAccounter.create(1 << 20));
        // The migrated file's data tag encodes exactly like the input payload.
        assertArrayEquals(bytes(payload(3, ghostOf(A, "Alex"))), bytes(root.getCompound("data").orElseThrow()));
        // Reading the world again yields the same owners.
        assertEquals(List.copyOf(data.owners()), List.copyOf(GhostSavedData.readWorld(world, null).owners()));

        Path twice = dir.resolve("twice");
        // Data at both the legacy and the data/minecraft path is ambiguous: readWorld throws and
        // creates no data/weltatec folder.
        write(twice.resolve("data/weltatec.dat"), payload(3));
        write(twice.resolve("data/minecraft/weltatec.dat"), payload(3));
        assertThrows(IOException.class, () -> GhostSavedData.readWorld(twice, null));
        assertFalse(Files.exists(twice.resolve("data/weltatec")));

        Path future = dir.resolve("future");
        // Version 9 is unknown: the data is marked unsupported, no backup or migrated copy
        // appears, and save returns the payload unchanged.
        CompoundTag unknown = payload(9, ghostOf(A, "Alex"));
        Path file = write(future.resolve("data/minecraft/weltatec.dat"), unknown);
        byte[] before = Files.readAllBytes(file);
        GhostSavedData kept = GhostSavedData.readWorld(future, null);
        assertFalse(kept.supported());
        assertArrayEquals(before, Files.readAllBytes(file));
        assertEquals(List.of(file), Files.walk(future).filter(Files::isRegularFile).toList());
        assertArrayEquals(bytes(unknown), bytes(kept.save(new CompoundTag(), null)));
    }

    @Test
    void recoveryAndCommit(@TempDir Path dir) throws IOException {
        CompoundTag nbt = payload(3, ghostOf(A, "Alex"), ghostOf(B, "Bo"));
        GhostSavedData corrupt = GhostSavedData.load(nbt, null);
        // With the seventh argument true and an empty set, every owner loses its ghost and reports
        // STORAGE_ERROR.
        corrupt.recover(new GhostJournal.Recovery(3, true, List.of(), null, Map.of(), 5, true, Set.of(), 0));
        assertTrue(corrupt.ghostOwners().isEmpty());
        for (OwnerState state : corrupt.owners()) {
            assertNull(state.ghost());
            assertEquals(SessionReport.Reason.STORAGE_ERROR, state.report().reason());
        }

        GhostSavedData unfinished = GhostSavedData.load(nbt, null);
        // With the seventh argument false and A in the set, only A loses its ghost and gets
        // STORAGE_ERROR, while B keeps its ghost.
        unfinished.recover(new GhostJournal.Recovery(3, true, List.of(), null, Map.of(), 5, false, Set.of(A), 0));
        assertEquals(SessionReport.Reason.STORAGE_ERROR, unfinished.owner(A, "Alex").report().reason());
        assertNull(unfinished.owner(A, "Alex").ghost());
        assertEquals(List.of(ghostOf(B, "Bo")), List.copyOf(unfinished.ghostOwners()));

        GhostSavedData data = GhostSavedData.load(nbt, null);
        Path file = dir.resolve("weltatec.journal");
        OwnerState hidden = ghostOf(A, "Alex").settings(true, false);
        try (GhostJournal journal = new GhostJournal(file)) {
            data.commit(hidden, journal);
        }
        // One change is journaled at sequence 6, one past the loaded 5, and memory holds the new
        // state.
        assertEquals(List.of(new GhostJournal.Change(6, hidden)), GhostJournal.recover(file).changes());
        assertEquals(hidden, data.owner(A, "Alex"));
        GhostJournal closed = new GhostJournal(file);
        closed.close();
        // A commit through a closed journal throws and changes nothing: the sequence stays 6, the
        // owner is unchanged, and the file still holds one change.
        assertThrows(IOException.class, () -> data.commit(hidden.ghost(null), closed));
        assertEquals(6L, data.sequence());
        assertEquals(hidden, data.owner(A, "Alex"));
        assertEquals(1, GhostJournal.recover(file).changes().size());
    }
}
