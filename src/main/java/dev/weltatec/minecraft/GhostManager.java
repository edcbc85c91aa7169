/*
 * Keeps logged-out players present in the world as server-side ghost players, and saves every
 * ghost and owner setting so that ghosts survive restarts. On logout, captureLogout records the
 * player's position, game mode, view distance, skin and appearance. logoutComplete then commits
 * that record and attaches a ghost entity. All persistent changes go through commit, which writes
 * owner state into saved data and an append-only journal. Any write failure marks the manager
 * unhealthy, writes a reset marker and detaches every live ghost. A once-per-tick driver
 * reconciles stored ghosts against policy, updates which ghost models each online player sees,
 * compacts the journal and checkpoints ghost snapshots. One manager exists per server; start, stop
 * and finish must be called in that order.
 */
package dev.weltatec.minecraft;

import com.mojang.authlib.GameProfile;

import dev.weltatec.WeltaTec;
import dev.weltatec.core.GhostJournal;
import dev.weltatec.core.GhostPolicy;
import dev.weltatec.core.GhostRecord;
import dev.weltatec.core.OwnerState;
import dev.weltatec.core.SessionReport;
import dev.weltatec.core.SkinProperty;
import dev.weltatec.platform.GhostConfig;
import dev.weltatec.platform.GhostNetwork;
import dev.weltatec.platform.GhostSavedData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;

public final class GhostManager implements AutoCloseable {
    /**
     * A manager is registered here only after its constructor succeeds, and finish unregisters it.
     * get therefore returns null before start, after finish, or when storage threw during
     * construction.
     */
    private static final Map<MinecraftServer, GhostManager> INSTANCES = new ConcurrentHashMap<>();
    private final MinecraftServer server;
    private final GhostSavedData data;
    private final GhostJournal journal;
    /**
     * If this marker file exists at startup, recovery is treated as unsafe: all ghosts are
     * deactivated and the old journal is moved aside.
     */
    private final Path resetPath;
    private final GhostAdministration administration;
    /**
     * Keyed by owner UUID, not ghost UUID, so each owner has at most one live ghost. Insertion
     * order fixes the order in which ghosts are checkpointed and detached.
     */
    private final Map<UUID, GhostPlayer> active = new LinkedHashMap<>();
    /**
     * Logout records waiting between captureLogout and logoutComplete. Identity keys tie each
     * record to that exact player object.
     */
    private final Map<ServerPlayer, GhostRecord> pending = new IdentityHashMap<>();
    /**
     * Players flagged by markKick. captureLogout removes the flag and reports the logout as KICKED
     * instead of creating a ghost. This is the only collection here wrapped for synchronized
     * access.
     */
    private final Set<ServerPlayer> kicked = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    /**
     * For each viewer, the ghost ids whose models were already sent, so syncView only sends the
     * differences.
     */
    private final Map<ServerPlayer, Set<UUID>> views = new IdentityHashMap<>();
    /**
     * Server tick of each player's last accepted settings request, used by the five-tick rate
     * limit.
     */
    private final Map<ServerPlayer, Integer> settingsAt = new IdentityHashMap<>();
    /**
     * Last status sent to each player; unforced sends are skipped while the status has not
     * changed.
     */
    private final Map<ServerPlayer, GhostNetwork.Status> sentStatus = new IdentityHashMap<>();
    private boolean stopping;
    private boolean healthy;
    /**
     * Starts at MIN_VALUE so the first real tick count never looks like a repeated tick.
     */
    private int lastTick = Integer.MIN_VALUE;

    /**
     * Uses storage that is already open and runs no recovery; healthy simply mirrors whether the
     * given journal is writable.
     */
    GhostManager(MinecraftServer server, GhostSavedData data, GhostJournal journal, Path resetPath) {
        this.server = server;
        this.data = data;
        this.journal = journal;
        this.resetPath = resetPath;
        this.administration = new GhostAdministration(server, this);
        healthy = journal.writable();
    }

    /**
     * If saved data is unsupported or the journal version is unknown, journal stays null and
     * healthy stays false. The manager is still registered, but every commit returns false and no
     * ghost attaches.
     */
    private GhostManager(MinecraftServer server) throws IOException {
        this.server = server;
        this.data = GhostSavedData.get(server);
        this.administration = new GhostAdministration(server, this);
        Path journalPath = server.getWorldPath(LevelResource.ROOT).resolve("data/weltatec.journal");
        this.resetPath = journalPath.resolveSibling("weltatec.safety-reset");
        if (!data.supported()) {
            this.journal = null;
            return;
        }
        GhostJournal.Recovery recovery = GhostJournal.recover(journalPath);
        if (!recovery.supported()) {
            WeltaTec.LOGGER.error("Unknown WeltaTec journal version; storage left unchanged");
            this.journal = null;
            return;
        }
        // Recovery is unsafe if the journal is corrupted or has unfinished entries, a reset marker
        // remains, or saved data is ahead of the journal. For example, a data sequence of 12
        // against a journal that ends at 10 means the journal lacks changes the data already
        // holds.
        boolean unsafe = recovery.corrupted() || !recovery.unfinished().isEmpty()
                || data.sequence() > recovery.lastSequence() || Files.exists(resetPath);
        // Legacy files are backed up before data.recover changes anything, so the pre-migration
        // copies hold the old contents.
        if (data.formatVersion() < 3 || recovery.version() < 3) {
            GhostJournal.backupLegacyFiles(journalPath, GhostSavedData.path(server), recovery.version(),
                    data.formatVersion());
        }
        data.recover(recovery);
        // The marker is written before ghosts are deactivated. If the process dies partway, the
        // next start still finds the marker and repeats the reset.
        if (unsafe) {
            writeResetMarker();
            data.deactivateAll();
            if (Files.exists(journalPath)) {
                // The random suffix keeps every earlier corrupt journal, and a fresh journal is
                // then created at the usual path.
                Files.move(journalPath, journalPath.resolveSibling("weltatec.journal.corrupt-" + UUID.randomUUID()));
            }
        }
        // Migration runs after the reset, so it writes the already-deactivated owner set.
        if (data.formatVersion() < 3 || recovery.version() < 3) {
            GhostJournal.migrate(journalPath, GhostSavedData.path(server), data.sequence(), data.owners(),
                    data.formatVersion());
            data.migrated();
        }
        // healthy becomes true only once the new journal is open, because commit needs it.
        this.journal = new GhostJournal(journalPath);
        healthy = true;
        try {
            // Rewrites every owner into the journal, replacing each stored ghost with its
            // restored() form; owners without a ghost keep null.
            for (OwnerState state : data.owners()) {
                data.commit(state.ghost(state.ghost() == null ? null : state.ghost().restored()), journal);
            }
            // The marker is removed only after every owner was rewritten. A failure above leaves
            // it in place, so the next start is unsafe again.
            if (unsafe) Files.deleteIfExists(resetPath);
        } catch (IOException error) {
            // On failure the journal is closed, any close error is attached as suppressed, and the
            // original error reaches start. start logs it and registers nothing.
            try {
                journal.close();
            } catch (IOException closeFailure) {
                error.addSuppressed(closeFailure);
            }
            throw error;
        }
    }

    /**
     * Writes a single byte, truncating any existing marker, and loops because one channel write
     * may be partial. force(true) flushes content and metadata to the device before returning.
     */
    private void writeResetMarker() throws IOException {
        Files.createDirectories(resetPath.getParent());
        try (java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(
                resetPath, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE,
                java.nio.file.StandardOpenOption.TRUNCATE_EXISTING)) {
            java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap(new byte[]{1});
            while (bytes.hasRemaining()) channel.write(bytes);
            channel.force(true);
        }
    }
    /**
     * Returns a copy, so callers can iterate while servers start or finish.
     */
    public static Collection<MinecraftServer> servers() { return List.copyOf(INSTANCES.keySet()); }
    public static GhostManager get(MinecraftServer server) { return INSTANCES.get(server); }

    /**
     * reconcile runs right after registration and attaches the stored ghosts that policy keeps.
     */
    public static void start(MinecraftServer server) {
        try {
            GhostManager manager = new GhostManager(server);
            INSTANCES.put(server, manager);
            manager.reconcile();
        } catch (IOException e) {
            WeltaTec.LOGGER.error("WeltaTec storage unavailable; no ghosts will be activated", e);
        }
    }
    /**
     * checkpoint runs first, while ghosts are still in active; after the detach loop it would save
     * nothing. Setting stopping then blocks logout capture, ticks and reconcile. Stored ghost
     * records are left unchanged, so a later start can reattach them. refreshViews, with active
     * now empty, removes every ghost model from viewers.
     */
    public static void stop(MinecraftServer server) {
        GhostManager manager = get(server);
        if (manager == null) return;
        manager.checkpoint();
        manager.stopping = true;
        if (manager.journal != null) manager.journal.cancelCompaction();
        manager.administration.close();
        manager.pending.clear();
        for (UUID id : List.copyOf(manager.active.keySet())) manager.detach(id);
        manager.refreshViews();
    }
    /**
     * Close errors are logged rather than thrown, so server shutdown continues.
     */
    public static void finish(MinecraftServer server) {
        GhostManager manager = INSTANCES.remove(server);
        if (manager != null) {
            try {
                manager.close();
            } catch (IOException e) {
                WeltaTec.LOGGER.error("Closing WeltaTec journal", e);
            }
        }
    }

    public OwnerState owner(UUID id, String name) { return data.owner(id, name); }
    public Collection<OwnerState> owners() { return data.owners(); }
    public Collection<GhostPlayer> ghosts() { return List.copyOf(active.values()); }
    public boolean hasGhosts() { return !active.isEmpty(); }
    public GhostAdministration administration() { return administration; }
    public boolean storageHealthy() { return healthy; }
    /**
     * Returns 0 when there is no journal and -1 when its size cannot be read.
     */
    public long journalBytes() {
        try {
            return journal == null ? 0 : journal.sizeBytes();
        } catch (IOException e) {
            return -1;
        }
    }
    public long lastCompactionAt() { return journal == null ? 0L : journal.lastCompactionAt(); }
    public String compactionFailure() { return journal == null ? "Storage unavailable" : journal.compactionFailure(); }
    public boolean usable() { return healthy && !stopping && GhostConfig.ENABLED.get(); }

    public void markKick(ServerPlayer player) { kicked.add(player); }

    /**
     * Returns false without writing while unhealthy. A state equal to the one already stored
     * counts as saved with no journal write; for example, joined calling commit with an unchanged
     * name writes nothing. A write error turns the whole manager unhealthy.
     */
    private boolean commit(OwnerState state) {
        if (!healthy) return false;
        if (data.containsOwner(state.owner()) && state.equals(owner(state.owner(), state.name()))) return true;
        try {
            data.commit(state, journal);
            return true;
        } catch (IOException e) {
            storageFailed(e);
            return false;
        }
    }

    /**
     * Compaction is cancelled and the reset marker written so the next startup runs unsafe
     * recovery. A marker failure is kept as suppressed on the original error. Live ghosts are
     * detached, but their stored records stay as they are.
     */
    private void storageFailed(IOException failure) {
        healthy = false;
        if (journal != null) journal.cancelCompaction();
        try {
            writeResetMarker();
        } catch (IOException markerFailure) {
            failure.addSuppressed(markerFailure);
        }
        WeltaTec.LOGGER.error("WeltaTec durable storage failed; all live ghosts disabled", failure);
        for (UUID id : List.copyOf(active.keySet())) detach(id);
    }

    private boolean banned(UUID id) { return server.getPlayerList().getBans().isBanned(new NameAndId(id, "WeltaTec")); }
    /**
     * False both for an unparseable id and for a dimension with no loaded level.
     */
    private boolean dimensionExists(String id) {
        Identifier location = Identifier.tryParse(id);
        return location != null && server.getLevel(ResourceKey.create(Registries.DIMENSION, location)) != null;
    }
    public boolean dimensionAllowed(String id) {
        return GhostPolicy.dimensionAllowed(id, GhostConfig.ALLOWED_DIMENSIONS.get(),
                GhostConfig.DENIED_DIMENSIONS.get());
    }
    public long effectiveLifetime(OwnerState state) {
        return GhostPolicy.effectiveLifetimeSeconds(state, GhostConfig.EXPIRATION.get());
    }
    private SessionReport.Reason creationBlock(OwnerState state, ServerPlayer player) {
        return creationBlock(state, player.isAlive(), player.level().dimension().identifier().toString());
    }
    /**
     * Checks run in a fixed order and the first failure wins, so a banned player who is dead gets
     * BANNED. A MAXIMUM of 0 means no limit; with MAXIMUM 10 and 10 live ghosts, CAPACITY is
     * returned. null means a ghost may be created.
     */
    private SessionReport.Reason creationBlock(OwnerState state, boolean alive, String dimension) {
        if (!healthy) return SessionReport.Reason.STORAGE_ERROR;
        if (banned(state.owner())) return SessionReport.Reason.BANNED;
        if (!alive) return SessionReport.Reason.DEAD;
        if (!GhostConfig.ENABLED.get()) return SessionReport.Reason.FEATURE_DISABLED;
        if (!state.allowed()) return SessionReport.Reason.PERMISSION_REVOKED;
        if (!state.enabled()) return SessionReport.Reason.PLAYER_DISABLED;
        if (!dimensionExists(dimension)) return SessionReport.Reason.MISSING_DIMENSION;
        if (!dimensionAllowed(dimension)) return SessionReport.Reason.DIMENSION_DISABLED;
        if (GhostConfig.MAXIMUM.get() != 0 && active.size() >= GhostConfig.MAXIMUM.get()) {
            return SessionReport.Reason.CAPACITY;
        }
        return null;
    }

    /**
     * Records a new SessionReport with zero ticks explaining why no ghost was made. It is skipped
     * while unhealthy or when a ghost is stored, so an existing ghost's state is never
     * overwritten.
     */
    private void prevented(OwnerState state, SessionReport.Reason reason) {
        if (!healthy || state.ghost() != null) return;
        commit(state.report(new SessionReport(UUID.randomUUID(), false, reason, 0,
                System.currentTimeMillis(), false, true)));
    }

    /**
     * First half of logout. It ignores ghosts and any player object that is no longer the one in
     * the player list. Per-viewer caches are cleared even while stopping, and the kick flag is
     * taken before the stopping check so it cannot linger. A ban outranks a kick, and a kick
     * outranks the normal checks.
     */
    public void captureLogout(ServerPlayer player) {
        if (player instanceof GhostPlayer || server.getPlayerList().getPlayer(player.getUUID()) != player) return;
        views.remove(player);
        sentStatus.remove(player);
        settingsAt.remove(player);
        administration.disconnected(player);
        boolean wasKicked = kicked.remove(player);
        if (stopping) return;
        // named(...) stores the owner's current profile name.
        OwnerState state = owner(player.getUUID(), player.getGameProfile().name()).named(player.getGameProfile().name());
        SessionReport.Reason reason = banned(player.getUUID()) ? SessionReport.Reason.BANNED
                : wasKicked ? SessionReport.Reason.KICKED : creationBlock(state, player);
        if (reason != null) {
            prevented(state, reason);
            if (reason == SessionReport.Reason.CAPACITY) {
                WeltaTec.LOGGER.info("No ghost for {}: capacity unavailable", state.name());
            }
            return;
        }
        try {
            GameProfile profile = player.getGameProfile();
            // At most four texture properties are kept, and an unsigned property is stored with an
            // empty signature.
            List<SkinProperty> skin = profile.properties().get("textures").stream().limit(4)
                    .map(p -> new SkinProperty(p.value(), p.hasSignature() ? p.signature() : "")).toList();
            pending.put(player, new GhostRecord(UUID.randomUUID(), player.getUUID(), profile.name(),
                    player.level().dimension().identifier().toString(),
                    player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(),
                    player.gameMode.getGameModeForPlayer().getId(),
                    Math.clamp(player.requestedViewDistance(), 2, 32),
                    System.currentTimeMillis(), skin)
                    .withAppearance(player.yBodyRot, player.getYHeadRot(),
                            player.getMainArm() == HumanoidArm.RIGHT,
                            GhostEquipment.capture(player)));
        } catch (IllegalArgumentException e) {
            // Record construction or appearance capture rejected the logout data; the owner gets
            // an INVALID_DATA report instead of a ghost.
            prevented(state, SessionReport.Reason.INVALID_DATA);
            WeltaTec.LOGGER.warn("Invalid logout facts for {}; no ghost created", state.name(), e);
        }
    }

    /**
     * Second half of logout; it only acts on a record that captureLogout stored. Nothing is
     * created if the owner is online again. The checks run again with alive set to true, because
     * liveness was already checked at capture, and use the record's dimension.
     */
    public void logoutComplete(ServerPlayer player) {
        GhostRecord record = pending.remove(player);
        if (record == null) return;
        if (stopping || server.getPlayerList().getPlayer(record.owner()) != null) return;
        OwnerState state = owner(record.owner(), record.name()).named(record.name());
        SessionReport.Reason block = creationBlock(state, true, record.dimension());
        if (block != null) {
            prevented(state, block);
        } else if (state.ghost() == null && commit(state.ghost(record))) attach(record);
        refreshViews();
    }

    /**
     * Any ghost of the joining player is ended first with REJOIN.
     */
    public void joined(ServerPlayer player) {
        if (player instanceof GhostPlayer) return;
        remove(player.getUUID(), SessionReport.Reason.REJOIN);
        OwnerState state = owner(player.getUUID(), player.getGameProfile().name()).named(player.getGameProfile().name());
        SessionReport report = state.report();
        if (report != null && report.pendingNotification()) {
            // The notification is sent only after the consumed report is saved. A failed commit
            // leaves it pending, to be sent on a later join.
            if (commit(state.report(report.consumed()))) GhostNetwork.notification(player, report.consumed());
        } else commit(state);
        sendStatus(player);
        refreshViews();
    }

    /**
     * Does nothing when unhealthy or when the owner already has a live ghost.
     */
    private void attach(GhostRecord record) {
        if (!healthy || active.containsKey(record.owner())) return;
        // The ghost UUID must not match a stored owner, a saved player-data file, an online
        // player, or an entity in any loaded level. On a match the stored ghost is ended with
        // INVALID_DATA.
        boolean collision = data.containsOwner(record.id())
                || Files.exists(server.getWorldPath(LevelResource.PLAYER_DATA_DIR)
                        .resolve(record.id() + ".dat"))
                || server.getPlayerList().getPlayer(record.id()) != null;
        for (ServerLevel world : server.getAllLevels()) collision |= world.getEntity(record.id()) != null;
        if (collision) {
            WeltaTec.LOGGER.error("Conflicting ghost UUID for {}; record left inactive", record.name());
            remove(record.owner(), SessionReport.Reason.INVALID_DATA);
            return;
        }
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                Identifier.parse(record.dimension())));
        if (level == null) {
            remove(record.owner(), SessionReport.Reason.MISSING_DIMENSION);
            return;
        }
        GhostPlayer ghost = new GhostPlayer(level, record);
        // The ghost goes into active before registration so the failure path's remove sees it and
        // detaches it.
        active.put(record.owner(), ghost);
        try {
            level.addNewPlayer(ghost);
            if (!level.players().contains(ghost)) {
                throw new IllegalStateException("Ghost world registration rejected");
            }
        } catch (RuntimeException e) {
            WeltaTec.LOGGER.error("Could not register ghost for {}", record.name(), e);
            remove(record.owner(), SessionReport.Reason.INVALID_DATA);
        }
    }

    /**
     * Only removes the entity; stored owner state is not touched.
     */
    private void detach(UUID owner) {
        GhostPlayer ghost = active.remove(owner);
        if (ghost != null) ghost.level().removePlayerImmediately(ghost, Entity.RemovalReason.DISCARDED);
    }

    /**
     * Prefers the live ghost's snapshot to the stored record, so the report holds the latest
     * simulated ticks. Returns the state unchanged when there is no ghost at all.
     */
    private OwnerState ended(OwnerState state, SessionReport.Reason reason) {
        GhostPlayer live = active.get(state.owner());
        GhostRecord record = live == null ? state.ghost() : live.snapshot();
        if (record == null) return state;
        return state.ghost(null).report(new SessionReport(record.id(), true, reason,
                record.simulatedTicks(), System.currentTimeMillis(), record.approximate(), true));
    }

    public boolean remove(UUID id) { return remove(id, SessionReport.Reason.ADMIN_REMOVAL); }

    /**
     * Removes only if the stored ghost id still matches expectedGhost, so a request aimed at an
     * older ghost leaves a newer one alone.
     */
    public boolean remove(UUID id, UUID expectedGhost) {
        OwnerState state = owner(id, "");
        return state.ghost() != null && state.ghost().id().equals(expectedGhost) && remove(id);
    }

    /**
     * Returns true only when a ghost existed and its end was saved. The entity is detached even
     * when the save fails. With no ghost, nothing is committed.
     */
    private boolean remove(UUID id, SessionReport.Reason reason) {
        OwnerState state = owner(id, "");
        boolean existed = state.ghost() != null || active.containsKey(id);
        boolean saved = !existed || commit(ended(state, reason));
        detach(id);
        refreshViews();
        return existed && saved;
    }

    /**
     * When revoking, the ghost's end and the permission change go into a single commit. If that
     * commit fails, nothing is detached and false is returned.
     */
    public boolean permission(UUID id, String name, boolean allowed) {
        OwnerState state = owner(id, name).named(name);
        if (!allowed) state = ended(state, SessionReport.Reason.PERMISSION_REVOKED);
        if (!commit(state.permission(allowed))) return false;
        if (!allowed) {
            for (var entry : List.copyOf(pending.entrySet())) {
                if (entry.getValue().owner().equals(id)) {
                    pending.remove(entry.getKey());
                    // After the commit the owner holds no ghost, so prevented can write the
                    // PERMISSION_REVOKED report for each dropped capture.
                    prevented(owner(id, name), SessionReport.Reason.PERMISSION_REVOKED);
                }
            }
            detach(id);
        }
        refreshViews();
        return true;
    }
    public boolean settings(ServerPlayer player, boolean enabled, boolean visible) {
        return settings(player, enabled, visible,
                owner(player.getUUID(), player.getGameProfile().name()).requestedLifetimeSeconds());
    }
    /**
     * Only the player object currently in the player list may change settings. A requested
     * lifetime must lie between 0 and MAX_LIFETIME_SECONDS inclusive. Enabling needs a usable
     * manager and an allowed owner; disabling does not. The status is sent back in every case.
     */
    public boolean settings(ServerPlayer player, boolean enabled, boolean visible,
                            long requestedSeconds) {
        if (server.getPlayerList().getPlayer(player.getUUID()) != player) return false;
        OwnerState state = owner(player.getUUID(), player.getGameProfile().name());
        if (requestedSeconds < 0 || requestedSeconds > GhostPolicy.MAX_LIFETIME_SECONDS) {
            sendStatus(player);
            return false;
        }
        if (enabled && (!usable() || !state.allowed())) {
            sendStatus(player);
            return false;
        }
        if (!commit(state.named(player.getGameProfile().name()).settings(enabled, visible)
                .requestedLifetime(requestedSeconds))) {
            sendStatus(player);
            return false;
        }
        sendStatus(player);
        return true;
    }
    /**
     * Admin limits may be as low as -1, unlike player requests. reconcile applies the new limit to
     * any live ghost, and the return is healthy because that reconcile may itself fail storage.
     */
    public boolean lifetimeLimit(UUID id, String name, long seconds) {
        if (seconds < -1 || seconds > GhostPolicy.MAX_LIFETIME_SECONDS) return false;
        if (!commit(owner(id, name).named(name).lifetimeLimit(seconds))) return false;
        reconcile();
        refreshViews();
        return healthy;
    }
    public void requestedSettings(ServerPlayer player, boolean enabled, boolean visible) {
        requestedSettings(player, enabled, visible,
                owner(player.getUUID(), player.getGameProfile().name()).requestedLifetimeSeconds());
    }
    /**
     * A request less than five ticks after the last accepted one is dropped and the status resent.
     * For example, a request accepted at tick 100 blocks one at 103 (3 < 5), but one at 105 goes
     * through. Dropped requests do not move the timestamp.
     */
    public void requestedSettings(ServerPlayer player, boolean enabled, boolean visible,
                                  long requestedSeconds) {
        int tick = server.getTickCount();
        Integer last = settingsAt.get(player);
        if (last != null && tick - last < 5) {
            sendStatus(player);
            return;
        }
        settingsAt.put(player, tick);
        settings(player, enabled, visible, requestedSeconds);
    }

    /**
     * Administration ticks on every call; the rest runs at most once per server tick count.
     */
    public void tick() {
        if (stopping) return;
        administration.tick();
        int tick = server.getTickCount();
        if (tick == lastTick) return;
        lastTick = tick;
        if (tick % 20 == 0) {
            reconcile();
            refreshViews();
            if (healthy) try {
                // Size is given in MiB and converted to bytes, and the interval in seconds
                // converted to milliseconds; for example, 64 becomes 67108864 bytes.
                journal.maybeCompact(data.sequence(), data::owners,
                        GhostConfig.COMPACTION_ENABLED.get(),
                        GhostConfig.COMPACTION_MIB.get() * 1024L * 1024L,
                        GhostConfig.COMPACTION_INTERVAL.get() * 1000L, System.currentTimeMillis());
            } catch (IOException e) {
                // A compaction error while the journal is still writable only logs a warning;
                // otherwise it is treated as a storage failure.
                if (!journal.writable()) {
                    storageFailed(e);
                    refreshViews();
                } else WeltaTec.LOGGER.warn("WeltaTec journal compaction skipped; original journal retained", e);
            }
        }
        // Tick 0 is a multiple of both 20 and 1200, so it runs reconcile and a checkpoint.
        if (tick % 1200 == 0) checkpoint();
    }

    /**
     * GhostPolicy.retain decides which stored ghosts stay.
     */
    public void reconcile() {
        if (!healthy || stopping) return;
        Collection<OwnerState> candidates = data.ghostOwners();
        long now = System.currentTimeMillis();
        Set<UUID> retain = GhostPolicy.retain(candidates, usable(), GhostConfig.MAXIMUM.get(),
                GhostConfig.EXPIRATION.get() * 1000L, now,
                playerId -> server.getPlayerList().getPlayer(playerId) != null,
                this::banned, this::dimensionExists, this::dimensionAllowed);
        var seen = new HashSet<UUID>();
        var duplicateIds = new HashSet<UUID>();
        // Finds ghost ids that more than one owner holds; a dropped owner with such an id is
        // reported as INVALID_DATA.
        for (OwnerState state : candidates) if (!seen.add(state.ghost().id())) duplicateIds.add(state.ghost().id());
        for (OwnerState state : candidates) {
            if (!retain.contains(state.owner())) {
                // Picks the first matching cause in a fixed order and falls back to CAPACITY when
                // nothing else explains the removal.
                SessionReport.Reason reason = !GhostConfig.ENABLED.get()
                        ? SessionReport.Reason.FEATURE_DISABLED
                        : banned(state.owner()) ? SessionReport.Reason.BANNED
                        : !state.allowed() ? SessionReport.Reason.PERMISSION_REVOKED
                        : !state.enabled() ? SessionReport.Reason.PLAYER_DISABLED
                        : server.getPlayerList().getPlayer(state.owner()) != null
                        ? SessionReport.Reason.REJOIN
                        : !dimensionExists(state.ghost().dimension()) ? SessionReport.Reason.MISSING_DIMENSION
                        : !dimensionAllowed(state.ghost().dimension()) ? SessionReport.Reason.DIMENSION_DISABLED
                        : duplicateIds.contains(state.ghost().id())
                        ? SessionReport.Reason.INVALID_DATA
                        : GhostPolicy.expired(state, GhostConfig.EXPIRATION.get(), now)
                        ? SessionReport.Reason.EXPIRED : SessionReport.Reason.CAPACITY;
                remove(state.owner(), reason);
                continue;
            }
            if (!active.containsKey(state.owner())) attach(state.ghost());
        }
        // Detaches live ghosts whose owners were not kept, including owners that no longer have a
        // stored ghost.
        for (UUID id : List.copyOf(active.keySet())) if (!retain.contains(id)) detach(id);
    }

    /**
     * Saves each live ghost's snapshot while its owner still has a stored ghost; commit skips
     * snapshots that have not changed.
     */
    private void checkpoint() {
        if (!healthy) return;
        for (GhostPlayer ghost : List.copyOf(active.values())) {
            OwnerState state = owner(ghost.record().owner(), ghost.record().name());
            if (state.ghost() != null) commit(state.ghost(ghost.snapshot()));
        }
    }

    public void refreshViews() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncView(player);
            sendStatus(player, false);
        }
    }
    /**
     * A ghost counts as visible to a player when its owner allows visibility, it is in the same
     * level, and its chunk is in the player's tracking view. Only changes are sent: with {A,B}
     * sent before and {B,C} visible now, A is removed and C added.
     */
    public void syncView(ServerPlayer player) {
        if (player instanceof GhostPlayer || player.connection == null) return;
        var visible = new HashMap<UUID, GhostRecord>();
        for (GhostPlayer ghost : active.values()) {
            OwnerState state = owner(ghost.record().owner(), ghost.record().name());
            ChunkPos chunk = ghost.chunkPosition();
            if (state.visible() && ghost.level() == player.level()
                    && player.getChunkTrackingView().contains(chunk.x(), chunk.z())) {
                visible.put(ghost.record().id(), ghost.record());
            }
        }
        Set<UUID> previous = views.getOrDefault(player, Set.of());
        for (UUID id : previous) if (!visible.containsKey(id)) GhostNetwork.removeModel(player, id);
        for (var entry : visible.entrySet()) if (!previous.contains(entry.getKey())) GhostNetwork.addModel(player, entry.getValue());
        views.put(player, Set.copyOf(visible.keySet()));
    }

    /**
     * Turns the first blocking reason into a readiness value; any reason not listed maps to
     * STORAGE_ERROR.
     */
    public GhostNetwork.Status status(ServerPlayer player) {
        OwnerState state = owner(player.getUUID(), player.getGameProfile().name());
        SessionReport.Reason block = creationBlock(state, player);
        GhostNetwork.Readiness readiness = block == null ? GhostNetwork.Readiness.READY : switch (block) {
            case PERMISSION_REVOKED -> GhostNetwork.Readiness.NOT_ALLOWED;
            case FEATURE_DISABLED -> GhostNetwork.Readiness.FEATURE_DISABLED;
            case PLAYER_DISABLED -> GhostNetwork.Readiness.PLAYER_DISABLED;
            case CAPACITY -> GhostNetwork.Readiness.CAPACITY;
            case STORAGE_ERROR -> GhostNetwork.Readiness.STORAGE_ERROR;
            case DEAD -> GhostNetwork.Readiness.DEAD;
            case BANNED -> GhostNetwork.Readiness.BANNED;
            case MISSING_DIMENSION -> GhostNetwork.Readiness.MISSING_DIMENSION;
            case DIMENSION_DISABLED -> GhostNetwork.Readiness.DIMENSION_BLOCKED;
            default -> GhostNetwork.Readiness.STORAGE_ERROR;
        };
        return GhostNetwork.buildStatus(player, state, usable(), active.size(), GhostConfig.MAXIMUM.get(),
                effectiveLifetime(state), readiness,
                dimensionAllowed(player.level().dimension().identifier().toString()));
    }
    public void sendStatus(ServerPlayer player) { sendStatus(player, true); }
    /**
     * Forced sends always go out. Unforced ones, from refreshViews, go out only when the status
     * differs from the last one sent.
     */
    private void sendStatus(ServerPlayer player, boolean force) {
        if (player instanceof GhostPlayer || player.connection == null) return;
        GhostNetwork.Status status = status(player);
        if (force || !status.equals(sentStatus.get(player))) {
            GhostNetwork.status(player, status);
            sentStatus.put(player, status);
        }
    }

    /**
     * Same order as stop: checkpoint, then stopping, then detach, so snapshots are saved while
     * ghosts are still live. The journal is closed only after that, and the per-player caches are
     * cleared last.
     */
    @Override public void close() throws IOException {
        checkpoint();
        stopping = true;
        administration.close();
        for (UUID id : List.copyOf(active.keySet())) detach(id);
        refreshViews();
        if (journal != null) journal.close();
        pending.clear(); views.clear(); kicked.clear(); settingsAt.clear(); sentStatus.clear();
    }
}
