/*
 * Restarts one server folder several times to check how the mod's storage survives a crash, a
 * damaged journal, old formats and journal compaction, and how each loader reads its config files.
 * Each run goes through run, which fails the test on any logged error. Some tests build the binary
 * journal themselves with journal and aliceState, in the layout the server must read. They then
 * check the files the server leaves in the world's data folder.
 */
package dev.weltatec;

import static dev.weltatec.Game.inOrder;
import static org.junit.jupiter.api.Assertions.*;

import dev.weltatec.core.*;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Storage and configuration jobs at the console, over restarts of one game folder (issue 8). */
class StorageJobsTest {
    @TempDir Path dir;
    /**
     * Name-based offline UUID of Alice, which the hand-written records use as the owner.
     */
    static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes());
    /**
     * GHOST makes Alice's ghost in one run; SEEN and REPORT are the log fragments for her ghost
     * being listed and for her receiving a report.
     */
    static final String GHOST = "join Alice\n/weltatec allow Alice\nas Alice /weltatec enable\nleave Alice\n",
            SEEN = "[players] minecraft:overworld: Alice (ghost)", REPORT = "Alice <- weltatec:report_notification";

    String run(String how, String script) throws Exception { // how: "fabric", "neoforge" or "fabric client"
        // Appending " server" picks the side: "fabric" splits into fabric, server and "fabric
        // client" into fabric, client, server, where the third part is ignored.
        String[] a = (how + " server").split(" ");
        String out = Game.run(a[0], a[1], dir, script);
        // Any logged error fails the test, for every run in this class.
        assertFalse(out.contains("[error]"), out);
        return out;
    }

    Path data(String name) { return dir.resolve("world/data/" + name); }

    @Test
    void ghostComesBackAfterCrashAndStop() throws Exception {
        // The crash ends the run without a normal save.
        run("fabric", GHOST + "tick 100\ncrash\n");
        assertFalse(Files.exists(data("weltatec/state.dat"))); // only the journal knows the ghost
        // The ghost comes back from the journal alone and survives the next normal stop.
        inOrder(run("fabric", "players\ntick 100\nstop\n"), SEEN);
        // On the third start the ghost is there again; the rejoin report counts 100 simulated
        // ticks and flags them as approximate.
        inOrder(run("fabric", "players\n/weltatec inspect Alice\njoin Alice\n"), SEEN,
                "running for 5 s", REPORT, "reason=REJOIN, simulatedTicks=100", "approximate=true");
    }

    @Test
    void damagedJournalLeavesGhostsInactive() throws Exception {
        run("fabric", GHOST);
        for (int round = 0; round < 2; round++) { // cut short, then a flipped byte
            byte[] bytes = Files.readAllBytes(data("weltatec.journal"));
            // Round 0 drops the last 5 bytes. Round 1 works on the journal that the previous run
            // wrote and flips the lowest bit of its last byte.
            if (round == 0) bytes = Arrays.copyOf(bytes, bytes.length - 5); else bytes[bytes.length - 1] ^= 1;
            Files.write(data("weltatec.journal"), bytes);
            // The damaged journal is not loaded, so no ghost is listed and Alice's status reports
            // STORAGE_ERROR; logging out again then makes a new ghost.
            inOrder(run("fabric", "players\njoin Alice\nleave Alice\nplayers\n"), "[players] none", "Alice <- weltatec:status", "reason=STORAGE_ERROR", SEEN);
            int size = bytes.length;
            try (var files = Files.list(data(""))) { // moved aside
                // The damaged file is kept under a name containing journal.corrupt-, with its size
                // unchanged.
                assertTrue(files.anyMatch(f -> f.toString().contains("journal.corrupt-") && f.toFile().length() == size));
            }
            // Neither kind of damage creates the safety-reset marker file.
            assertFalse(Files.exists(data("weltatec.safety-reset")));
        }
    }

    static byte[] aliceState() throws IOException { // format 3, a ghost at 3 70 4
        var raw = new ByteArrayOutputStream();
        // Serialises one owner in the current layout with writeOwner: a ghost created now, with no
        // skin.
        GhostJournal.writeOwner(new DataOutputStream(raw), new OwnerState(ALICE, "Alice", true, true, true, new GhostRecord(
                new UUID(7, 7), ALICE, "Alice", "minecraft:overworld", 3, 70, 4, 0, 0, 0, 10, System.currentTimeMillis(), List.of())));
        return raw.toByteArray();
    }

    void journal(int version, byte[] state, int count) throws IOException { // the state as changes 1 to count
        // The header is a marker int followed by the format version. Each change takes 33 bytes
        // plus the state: type byte 1, a sequence long, the owner as two longs, a state-length
        // int, the state, and a CRC32 int. With a 100-byte state and count 2, the buffer holds 8 +
        // 2 * 133 = 274 bytes.
        ByteBuffer out = ByteBuffer.allocate(8 + count * (33 + state.length)).putInt(0x57544A4C).putInt(version);
        for (int i = 1; i <= count; i++) {
            CRC32 crc = new CRC32();
            // The put chain runs before the offset argument is computed, so position minus 29
            // minus the state length is the start of the record just written. The CRC covers those
            // 29 + state-length bytes and leaves out the CRC itself.
            crc.update(out.put((byte) 1).putLong(i).putLong(ALICE.getMostSignificantBits()).putLong(ALICE.getLeastSignificantBits())
                    .putInt(state.length).put(state).array(), out.position() - 29 - state.length, 29 + state.length);
            out.putInt((int) crc.getValue());
        }
        // Writes the complete journal in one go, replacing any file already there.
        Files.write(Files.createDirectories(data("")).resolve("weltatec.journal"), out.array());
    }

    @Test
    void legacyDataIsMigrated() throws Exception {
        // format 2: no appearance (9 bytes), slots (6 x 4) or lifetimes (16); 0: no report
        byte[] state = Arrays.copyOf(aliceState(), aliceState().length - 49);
        state[state.length - 1] = 0;
        // Builds the old NBT save: a data compound holding the format version, the sequence and an
        // owners list with Alice's UUID and raw state.
        CompoundTag root = new CompoundTag(), payload = new CompoundTag(), one = new CompoundTag();
        one.store("owner", UUIDUtil.CODEC, ALICE);
        one.putByteArray("state", state);
        payload.put("owners", new ListTag());
        payload.getListOrEmpty("owners").add(one);
        payload.putInt("version", 2);
        payload.putLong("sequence", 1L);
        root.put("data", payload);
        // The journal and the NBT file both stand at sequence 1 in format 2.
        journal(2, state, 1);
        NbtIo.writeCompressed(root, data("weltatec.dat"));
        byte[] legacy = Files.readAllBytes(data("weltatec.dat"));
        // The old ghost at 3 70 4 comes back and is reported on rejoin; her new logout makes a
        // fresh ghost at 0.5 64 0.5.
        inOrder(run("fabric", "players\njoin Alice\nleave Alice\nplayers\n"), SEEN + " 3.0 70.0 4.0",
                REPORT, "reason=REJOIN", "approximate=true", SEEN + " 0.5 64.0 0.5");
        // The old NBT file is kept byte for byte, the journal gets a v2 backup, and the new
        // journal's version int at offset 4 reads 3.
        assertArrayEquals(legacy, Files.readAllBytes(data("weltatec.dat.pre-mc26-backup")));
        assertTrue(Files.exists(data("weltatec/state.dat")) && Files.exists(data("weltatec.journal.v2-backup")));
        assertEquals(3, ByteBuffer.wrap(Files.readAllBytes(data("weltatec.journal"))).getInt(4));
    }

    // ~8500 console commands would reach 1 MiB, but fill the output pipe while Game.run still writes them
    @Test
    void journalCompaction() throws Exception {
        // Sets a 1 MiB compaction threshold; the 6000 changes written next exceed it.
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("weltatec-server.json"), "{\"journalCompactionMiB\": 1}");
        journal(3, aliceState(), 6000);
        var sizes = java.util.regex.Pattern.compile("journal size: (\\d+) bytes; last compaction: (\\d+)")
                .matcher(run("fabric", "/weltatec diagnostics\ntick 20\n/weltatec diagnostics\n"));
        // Before the first tick the journal is over 1 << 20 = 1048576 bytes and has never been
        // compacted (0); after 20 ticks it is under 1000 bytes and has a compaction time.
        assertTrue(sizes.find() && Long.parseLong(sizes.group(1)) > 1 << 20 && sizes.group(2).equals("0"));
        assertTrue(sizes.find() && Long.parseLong(sizes.group(1)) < 1000 && Long.parseLong(sizes.group(2)) > 0);
        // Compaction keeps the ghost, and the next start still lists it at 3 70 4.
        inOrder(run("fabric", "players\n"), SEEN + " 3.0 70.0 4.0");
    }

    @Test
    void fabricConfiguration() throws Exception {
        Path file = dir.resolve("config/weltatec-server.json");
        // Waits for the server to write its default config, then replaces it with a non-number for
        // maximumGhosts. The future yields the default text followed by the path string, because
        // writeString returns the path.
        var edit = CompletableFuture.supplyAsync(() -> { // while the server runs, before its ticks
            try {
                while (!Files.exists(file)) Thread.sleep(20);
                Thread.sleep(200);
                return Files.readString(file) + Files.writeString(file, "{\"maximumGhosts\": \"four\"}");
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
        String invalid = "Invalid WeltaTec configuration", off = "Alice: Ghosts are unavailable", on = "Alice: Your ghost is on";
        // The ghost is enabled under the default config. Once the bad file is picked up, the
        // server logs it as invalid and answers the next enable with ghosts unavailable.
        inOrder(run("fabric", "join Alice\n/weltatec allow Alice\nas Alice /weltatec enable\nwait 3\ntick 20\nas Alice /weltatec enable\n"), on, invalid, off);
        // The defaults written on first start.
        inOrder(edit.get(9, TimeUnit.SECONDS), "\"enabled\": true", "\"maximumGhosts\": 4", "\"journalCompactionMiB\": 16");
        Files.writeString(file, "{\"maximumGhosts\": 1}");
        // The valid file is read on the next start, which runs Fabric with the client side and so
        // also creates the client config.
        inOrder(run("fabric client", "join Alice\nas Alice /weltatec enable\nas Alice /weltatec status\n"), on, "of 1 (");
        assertTrue(Files.exists(dir.resolve("config/weltatec-client.json")));
    }

    @Test
    void neoForgeConfiguration() throws Exception {
        Path world = dir.resolve("world"), synced = world.resolve("syncedconfig/weltatec-server.toml");
        // An empty script only starts and stops the server, leaving the default TOML in
        // syncedconfig.
        run("neoforge", "");
        String toml = Files.readString(synced);
        // Capacity goes from 4 to 1 and a seconds setting from 0 to 60, matched by the endings of
        // their keys.
        Files.writeString(synced, toml.replace("Ghosts = 4", "Ghosts = 1").replace("Seconds = 0", "Seconds = 60"));
        String out = run("neoforge", GHOST.replace("Alice", "Bob") + GHOST + "players\n/weltatec inspect Bob\njoin Alice\n");
        // Bob's ghost takes the single slot, so Alice's logout makes none and her rejoin reports
        // CAPACITY.
        inOrder(out, "overworld: Bob (ghost)", "effective lifetime: 60 s", REPORT, "reason=CAPACITY");
        assertFalse(out.contains(SEEN), out);
        Files.createDirectories(world.resolve("serverconfig")); // an old world keeps its rules in serverconfig
        Files.move(synced, world.resolve("serverconfig/weltatec-server.toml"));
        Files.delete(synced.getParent());
        // The capacity of 1 still holds when the rules exist only under serverconfig.
        inOrder(run("neoforge", "join Alice\nas Alice /weltatec status\n"), "server: 1 of 1 (");
        Files.delete(synced); // migrated
        Files.delete(synced.getParent());
        Files.createFile(synced.getParent()); // the migration cannot write
        out = run("neoforge", "");
        inOrder(out, "Unable to migrate WeltaTec world rules");
        // A failed migration stops the server before it starts.
        assertFalse(out.contains("[server] started"), out);
    }
}
