/*
 * Stores each owner's ghost state as world saved data and keeps one loaded instance per server.
 * readWorld finds the current file, or exactly one legacy file, and decodes it through load. A
 * legacy source is backed up and rewritten to the current path with an atomic move. load checks
 * the version, the sequence and each owner record, and keeps a copy of the tag so that unsupported
 * data is saved back unchanged. After loading, recover replays journal changes; at runtime, commit
 * writes to the journal before changing memory, and ghostOwners indexes only the owners whose
 * ghost is not null.
 */
package dev.weltatec.platform;

import dev.weltatec.WeltaTec;
import dev.weltatec.core.GhostJournal;
import dev.weltatec.core.GhostRecord;
import dev.weltatec.core.OwnerState;
import dev.weltatec.core.SessionReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;

/** Saved-data file with versioned owner records and legacy migration. */
public final class GhostSavedData extends SavedData {
    public static final String NAME = "weltatec";
    /**
     * The weak keys let a cached instance be dropped once its server is no longer referenced
     * elsewhere.
     */
    private static final Map<MinecraftServer, GhostSavedData> VALIDATED = new WeakHashMap<>();
    /**
     * The codec decodes through load with a null lookup and encodes through save into a fresh tag.
     */
    public static final SavedDataType<GhostSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("weltatec", "state"), GhostSavedData::new,
            CompoundTag.CODEC.xmap(nbt -> load(nbt, null), data -> data.save(new CompoundTag(), null)),
            DataFixTypes.LEVEL);
    private final Map<UUID, OwnerState> owners = new LinkedHashMap<>();
    private final Map<UUID, OwnerState> ghostOwners = new LinkedHashMap<>();
    /**
     * The highest sequence applied so far; commit journals the next change as sequence + 1.
     */
    private long sequence;
    private boolean supported = true;
    private int formatVersion = 3;
    /**
     * A copy of the loaded tag, which save returns while the data is unsupported or not yet at
     * version 3.
     */
    private CompoundTag original;

    public static Path path(MinecraftServer server) {
        return server.getWorldPath(LevelResource.DATA).resolve("weltatec/state.dat");
    }

    /**
     * Only supported data is registered with the server's data storage. Unsupported data is still
     * cached, so later calls return it without reading the disk again.
     */
    public static GhostSavedData get(MinecraftServer server) throws IOException {
        GhostSavedData cached = VALIDATED.get(server);
        if (cached != null) return cached;
        GhostSavedData data = readWorld(server.getWorldPath(LevelResource.ROOT), server.registryAccess());
        if (data.supported()) server.getDataStorage().set(TYPE, data);
        VALIDATED.put(server, data);
        return data;
    }

    public static GhostSavedData readWorld(Path world, HolderLookup.Provider lookup) throws IOException {
        Path generated = world.resolve("data/weltatec/state.dat");
        Path source = generated;
        // Legacy locations are searched only when the current file is absent.
        if (!Files.exists(source)) {
            List<Path> legacy = List.of(world.resolve("data/weltatec.dat"),
                    world.resolve("data/minecraft/weltatec.dat"),
                    world.resolve("dimensions/minecraft/overworld/data/minecraft/weltatec.dat"));
            List<Path> present = legacy.stream().filter(Files::exists).toList();
            // If several legacy files exist, none is chosen and loading stops.
            if (present.size() > 1) throw new IOException("Ambiguous legacy WeltaTec snapshots; migration refused");
            if (!present.isEmpty()) source = present.getFirst();
        }
        GhostSavedData data;
        if (Files.exists(source)) {
            // Reading is capped at 64 MiB by the accounter.
            CompoundTag root = NbtIo.readCompressed(source, NbtAccounter.create(64 * 1024 * 1024));
            CompoundTag payload = root.getCompound("data")
                    .orElseThrow(() -> new IOException("Missing WeltaTec saved-data payload"));
            data = load(payload, lookup);
            // Unsupported data returns before any write, so the legacy file and its directory are
            // left untouched.
            if (!data.supported()) return data;
            if (!source.equals(generated)) {
                // The backup is made only once; an existing backup from an earlier attempt is not
                // overwritten.
                Path backup = source.resolveSibling(source.getFileName() + ".pre-mc26-backup");
                if (!Files.exists(backup)) {
                    Files.copy(source, backup);
                    // The backup is forced to disk before the migrated copy is written.
                    try (FileChannel c = FileChannel.open(backup, StandardOpenOption.WRITE)) { c.force(true); }
                }
                Files.createDirectories(generated.getParent());
                // The temporary file sits in the target directory under a random name, so the move
                // is a rename within one directory.
                Path tmp = generated.resolveSibling("state.dat.migration-" + UUID.randomUUID());
                try {
                    // The whole root tag is written, with the current data version added; the
                    // legacy source itself stays in place.
                    NbtUtils.addCurrentDataVersion(root);
                    NbtIo.writeCompressed(root, tmp);
                    try (FileChannel c = FileChannel.open(tmp, StandardOpenOption.WRITE)) { c.force(true); }
                    Files.move(tmp, generated, StandardCopyOption.ATOMIC_MOVE);
                } finally {
                    // After a successful move the temp file is gone and this does nothing; after a
                    // failure it removes the partial file.
                    Files.deleteIfExists(tmp);
                }
            }
        } else {
            data = new GhostSavedData();
        }
        return data;
    }

    public static GhostSavedData load(CompoundTag nbt, HolderLookup.Provider lookup) {
        GhostSavedData data = new GhostSavedData();
        data.original = nbt.copy();
        // A missing version reads as 0, so the data is treated as unsupported.
        data.formatVersion = nbt.getIntOr("version", 0);
        // Only an int tag from 1 to 3 is accepted; for example, a long tag holding 3 is rejected.
        if (!(nbt.get("version") instanceof IntTag) || data.formatVersion < 1 || data.formatVersion > 3) {
            data.supported = false;
            WeltaTec.LOGGER.error("Unknown WeltaTec saved-data version; feature disabled without overwriting data");
            return data;
        }
        // The sequence must be a non-negative long tag. Otherwise it is flagged invalid and
        // clamped to 0, e.g. -5 becomes 0.
        boolean invalidSequence = !(nbt.get("sequence") instanceof LongTag) || nbt.getLongOr("sequence", -1) < 0L;
        data.sequence = Math.max(0L, nbt.getLongOr("sequence", -1L));
        HashSet<UUID> unreadable = new HashSet<>();
        for (Tag item : nbt.getListOrEmpty("owners")) {
            // One non-compound entry disables the whole data set, and save then returns the
            // original tag.
            if (!(item instanceof CompoundTag one)) {
                data.supported = false;
                WeltaTec.LOGGER.error("Invalid WeltaTec owner container; saved data left unchanged and inactive");
                return data;
            }
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    one.getByteArray("state").orElse(new byte[0])))) {
                OwnerState state = GhostJournal.readOwner(in, data.formatVersion);
                // A record is rejected if bytes are left unread, if the owner tag is missing, or
                // if it differs from the decoded owner.
                if (in.available() != 0 || !one.read("owner", UUIDUtil.CODEC).isPresent()
                        || !one.read("owner", UUIDUtil.CODEC).orElseThrow().equals(state.owner()))
                    throw new IOException("Owner mismatch");
                // On a duplicate owner, the first state stays in the map only until the unreadable
                // pass below replaces it.
                if (data.owners.putIfAbsent(state.owner(), state) != null)
                    unreadable.add(state.owner());
            } catch (IOException | IllegalArgumentException ex) {
                WeltaTec.LOGGER.error("Invalid WeltaTec saved record left inactive", ex);
                // A failed record with no readable owner tag is dropped entirely.
                if (one.read("owner", UUIDUtil.CODEC).isPresent())
                    unreadable.add(one.read("owner", UUIDUtil.CODEC).orElseThrow());
            }
        }
        // Each unreadable owner gets an initial state with an empty name, so containsOwner still
        // reports it but it has no ghost.
        unreadable.forEach(owner -> data.owners.put(owner, OwnerState.initial(owner, "")));
        // Owners paired with sequence 0 cannot match any committed journal entry, so all ghosts
        // are made inactive.
        if (invalidSequence || (!data.owners.isEmpty() && data.sequence == 0L)) {
            data.deactivateAll();
            WeltaTec.LOGGER.error("Invalid WeltaTec snapshot sequence; saved ghosts left inactive");
        }
        data.reindexGhosts();
        return data;
    }

    /** Applies journal recovery; ghosts from a corrupt journal or unfinished sessions are left inactive. */
    public void recover(GhostJournal.Recovery recovery) {
        // Unsupported snapshots and unsupported recoveries are both skipped.
        if (!supported || !recovery.supported()) return;
        // A checkpoint replaces the whole owner map. Otherwise only changes newer than the
        // snapshot apply; with a snapshot at 10, changes 11 and later apply.
        if (recovery.checkpoint() != null) {
            owners.clear();
            owners.putAll(recovery.materialized());
        } else {
            for (GhostJournal.Change change : recovery.changes())
                if (change.sequence() > sequence) owners.put(change.state().owner(), change.state());
        }
        // The sequence never moves backwards.
        sequence = Math.max(sequence, recovery.lastSequence());
        // A corrupt journal deactivates every owner; otherwise only owners with unfinished
        // sessions are deactivated.
        if (recovery.corrupted()) {
            long now = System.currentTimeMillis();
            owners.replaceAll((id, state) -> storageFailure(state, now));
            WeltaTec.LOGGER.error("WeltaTec journal incomplete or corrupt; all saved ghosts left inactive");
        } else {
            long now = System.currentTimeMillis();
            for (UUID owner : recovery.unfinished()) {
                OwnerState state = owners.get(owner);
                // Unfinished owners that have no state are ignored.
                if (state != null) owners.put(owner, storageFailure(state, now));
            }
        }
        reindexGhosts();
        setDirty();
    }

    public boolean supported() { return supported; }
    public int formatVersion() { return formatVersion; }
    /**
     * Dropping the original makes save write a fresh version-3 encoding, and commit is accepted
     * from then on.
     */
    public void migrated() {
        formatVersion = 3;
        original = null;
        setDirty();
    }
    public long sequence() { return sequence; }
    public boolean containsOwner(UUID owner) { return owners.containsKey(owner); }
    /** Marks every saved ghost inactive with a storage-error report. */
    public void deactivateAll() {
        if (!supported) return;
        long now = System.currentTimeMillis();
        owners.replaceAll((id, state) -> storageFailure(state, now));
        ghostOwners.clear();
        setDirty();
    }

    /**
     * Without a ghost, the state is kept and any existing report is marked consumed. With a ghost,
     * the ghost is cleared and a STORAGE_ERROR report is attached carrying the ghost's id,
     * simulated ticks and the time now.
     */
    private static OwnerState storageFailure(OwnerState state, long now) {
        GhostRecord ghost = state.ghost();
        if (ghost == null)
            return state.report(state.report() == null ? null : state.report().consumed());
        SessionReport report = new SessionReport(ghost.id(),
                true, SessionReport.Reason.STORAGE_ERROR,
                ghost.simulatedTicks(), now, true, false);
        return state.ghost(null).report(report);
    }
    /**
     * List.copyOf returns unmodifiable snapshots, so callers cannot change either map.
     */
    public Collection<OwnerState> owners() { return List.copyOf(owners.values()); }
    public Collection<OwnerState> ghostOwners() { return List.copyOf(ghostOwners.values()); }

    /**
     * An unknown owner gets a fresh initial state that is not stored until it is committed.
     */
    public OwnerState owner(UUID id, String name) {
        return owners.getOrDefault(id, OwnerState.initial(id, name));
    }

    /** Appends the state to the journal first, then updates it in memory. */
    public void commit(OwnerState state, GhostJournal journal) throws IOException {
        if (!supported || formatVersion != 3)
            throw new IOException("Saved-data migration is incomplete or unsupported");
        // The journal is written first; if append throws, the sequence and both maps stay
        // unchanged.
        journal.append(sequence + 1L, state);
        sequence++;
        owners.put(state.owner(), state);
        if (state.ghost() != null) ghostOwners.put(state.owner(), state);
        else ghostOwners.remove(state.owner());
        setDirty();
    }

    /**
     * Rebuilt from owners so that the index holds exactly the owners whose ghost is not null.
     */
    private void reindexGhosts() {
        ghostOwners.clear();
        owners.forEach((id, state) -> { if (state.ghost() != null) ghostOwners.put(id, state); });
    }

    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider lookup) {
        // Freshly created data has no original and is written as version 3.
        if ((!supported || formatVersion != 3) && original != null) return original.copy();
        nbt.putInt("version", 3);
        nbt.putLong("sequence", sequence);
        ListTag list = new ListTag();
        for (OwnerState state : owners.values()) {
            try (ByteArrayOutputStream raw = new ByteArrayOutputStream();
                 DataOutputStream data = new DataOutputStream(raw)) {
                // The encoding matches the journal's owner format, and it is wrapped with the
                // owner UUID that load cross-checks.
                GhostJournal.writeOwner(data, state);
                CompoundTag one = new CompoundTag();
                one.store("owner", UUIDUtil.CODEC, state.owner());
                one.putByteArray("state", raw.toByteArray());
                list.add(one);
            } catch (IOException ex) {
                // save cannot throw checked exceptions, so encoding failures are wrapped.
                throw new IllegalStateException("Could not encode WeltaTec saved data", ex);
            }
        }
        nbt.put("owners", list);
        return nbt;
    }
}
