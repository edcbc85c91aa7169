/*
 * Runs live admin panel sessions on the server. A gamemaster opens a session, the client sends
 * page requests and actions, and each reply is an AdminPage built from GhostManager state.
 * Per-player state sits in three identity maps: the current subscription, the tick of the last
 * accepted action, and the tick of the last page sent. Each entry point re-checks authorization
 * and, on failure, drops that state and revokes admin access over the network. tick() resends open
 * subscriptions at most once per 40 ticks, and request and action refresh them within the same
 * limits.
 */
package dev.weltatec.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.weltatec.core.GhostPolicy;
import dev.weltatec.core.GhostRecord;
import dev.weltatec.core.OwnerState;
import dev.weltatec.platform.GhostCommands;
import dev.weltatec.platform.GhostNetwork;

import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Server-authoritative administration sessions.
 */
public final class GhostAdministration {
    /**
     * action() maps failures back to message keys by comparing these instances by identity, so
     * each must stay a single shared object.
     */
    private static final SimpleCommandExceptionType UNAVAILABLE = error("weltatec.error.unavailable");
    private static final SimpleCommandExceptionType DENIED = error("weltatec.admin.denied");
    private static final SimpleCommandExceptionType STALE = error("weltatec.admin.stale");

    private final MinecraftServer server;
    private final GhostManager manager;
    /**
     * Keyed by object identity: with the identity check in authorized, a stale ServerPlayer object
     * for the same UUID fails and gets dropped.
     */
    private final Map<ServerPlayer, Subscription> subscriptions = new IdentityHashMap<>();
    private final Map<ServerPlayer, Integer> actionsAt = new IdentityHashMap<>();
    /**
     * Tick of the last page sent. It survives closing the panel, so reopening through request()
     * cannot skip the 40-tick throttle.
     */
    private final Map<ServerPlayer, Integer> queriesAt = new IdentityHashMap<>();

    /**
     * Latest request to resend and the tick it was last sent. It is mutable so request, action and
     * tick can update it in place.
     */
    private static final class Subscription {
        GhostNetwork.AdminRequest request;
        int sentAt;
        Subscription(GhostNetwork.AdminRequest request, int sentAt) { this.request = request; this.sentAt = sentAt; }
    }

    public GhostAdministration(MinecraftServer server, GhostManager manager) {
        this.server = server;
        this.manager = manager;
    }

    private static SimpleCommandExceptionType error(String key) {
        return new SimpleCommandExceptionType(Component.translatable(key));
    }

    /**
     * The player list must still map this UUID to this very object, so a disconnected or replaced
     * player fails even with permission.
     */
    private boolean authorized(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                && server.getPlayerList().getPlayer(player.getUUID()) == player;
    }

    /**
     * On failure this clears every map entry for the player and tells the client to drop admin
     * access, so callers only need to return.
     */
    private boolean check(ServerPlayer player) {
        if (authorized(player)) return true;
        disconnected(player);
        GhostNetwork.revokeAdmin(player);
        return false;
    }

    /**
     * Starts on the ghosts tab, with an empty query and page 0. It sends at once with open=true,
     * ignoring the throttle.
     */
    public void open(ServerPlayer player) throws CommandSyntaxException {
        if (!check(player)) throw DENIED.create();
        GhostNetwork.AdminRequest query = new GhostNetwork.AdminRequest(
                true, GhostNetwork.AdminTab.GHOSTS, "", 0);
        subscriptions.put(player, new Subscription(query, server.getTickCount()));
        send(player, query, true, "");
    }

    public void request(ServerPlayer player, GhostNetwork.AdminRequest request) {
        if (!check(player)) return;
        if (!request.open()) {
            // Closing removes only the subscription. The cooldown entries stay.
            subscriptions.remove(player);
            return;
        }
        Subscription subscription = subscriptions.get(player);
        if (subscription == null) {
            // With no earlier send, last defaults to 40 ticks ago, so the first request sends at
            // once. Example: last sent at tick 100 and a request at 120 stores sentAt 100 and
            // sends nothing, so tick() sends at 140.
            int last = queriesAt.getOrDefault(player, server.getTickCount() - 40);
            subscription = new Subscription(request, last);
            subscriptions.put(player, subscription);
            if (server.getTickCount() - last >= 40) {
                subscription.sentAt = server.getTickCount();
                send(player, request, false, "");
            }
        } else {
            // The new request is always adopted, so the next throttled send reflects it even when
            // this call sends nothing.
            subscription.request = request;
            if (server.getTickCount() - subscription.sentAt >= 40) {
                subscription.sentAt = server.getTickCount();
                send(player, request, false, "");
            }
        }
    }

    /**
     * Needs an open session and at least 5 ticks since the last accepted action. An action
     * accepted at tick 200 means one at 203 is dropped without any reply and one at 205 runs.
     */
    public void action(ServerPlayer player, GhostNetwork.AdminAction request) {
        if (!check(player)) return;
        Subscription subscription = subscriptions.get(player);
        if (subscription == null) return;
        int tick = server.getTickCount();
        Integer previous = actionsAt.get(player);
        if (previous != null && tick - previous < 5) return;
        // The tick is recorded before execute, so a failing action still starts the cooldown.
        actionsAt.put(player, tick);
        String message = "weltatec.admin.updated";
        try {
            execute(player.createCommandSourceStack(), request.action(), request.target(),
                    request.expectedGhostId(), true, request.lifetimeSeconds());
        } catch (CommandSyntaxException error) {
            // Any other CommandSyntaxException, such as one from resolving the target, is reported
            // with the owner error key.
            message = error.getType() == STALE ? "weltatec.admin.stale" : error.getType() == UNAVAILABLE
                    ? "weltatec.error.unavailable" : error.getType() == DENIED ? "weltatec.admin.denied"
                    : "weltatec.error.owner";
        }
        // The reply after an action ignores the 40-tick throttle and restarts it.
        subscription.sentAt = tick;
        send(player, subscription.request, false, message);
    }

    public record ActionResult(int count, String name) {}

    public ActionResult execute(CommandSourceStack source, GhostNetwork.Action action,
                                String target, UUID expectedGhostId, boolean requireExpected)
            throws CommandSyntaxException {
        // Delegates with a lifetime of -1L, the lowest value SET_LIMIT accepts.
        return execute(source, action, target, expectedGhostId, requireExpected, -1L);
    }

    public ActionResult execute(CommandSourceStack source, GhostNetwork.Action action,
                                String target, UUID expectedGhostId, boolean requireExpected,
                                long lifetimeSeconds) throws CommandSyntaxException {
        // Permission is checked first, then storage health. REMOVE_ALL ignores the target, and the
        // other actions resolve it into a profile.
        if (!source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) throw DENIED.create();
        if (!manager.storageHealthy()) throw UNAVAILABLE.create();
        if (action == GhostNetwork.Action.REMOVE_ALL) {
            int removed = 0;
            for (OwnerState owner : manager.owners()) {
                // Counts only owners that had a ghost and whose removal returned true.
                if (owner.ghost() != null && manager.remove(owner.owner())) removed++;
            }
            // Health is checked again after the writes, so a storage failure during removal
            // surfaces as UNAVAILABLE instead of a count.
            if (!manager.storageHealthy()) throw UNAVAILABLE.create();
            return new ActionResult(removed, "");
        }
        GameProfile profile = GhostCommands.resolve(source, manager, target.strip());
        // Falls back to the UUID string when the profile name is blank.
        String label = profile.name().isBlank() ? profile.id().toString() : profile.name();
        if (action == GhostNetwork.Action.SET_LIMIT) {
            // Accepts values from -1 to MAX_LIFETIME_SECONDS inclusive. Anything outside that
            // range, or a value the manager rejects, gives UNAVAILABLE.
            if (lifetimeSeconds < -1L
                    || lifetimeSeconds > GhostPolicy.MAX_LIFETIME_SECONDS
                    || !manager.lifetimeLimit(profile.id(), profile.name(), lifetimeSeconds)) {
                throw UNAVAILABLE.create();
            }
            return new ActionResult(1, label);
        }
        if (action == GhostNetwork.Action.REMOVE) {
            // The ghost must still be the one the panel showed. The id check here and the
            // id-scoped remove below both turn a ghost replaced between page and click into STALE.
            if (requireExpected) {
                OwnerState state = manager.owner(profile.id(), profile.name());
                if (expectedGhostId == null || state.ghost() == null || !state.ghost().id().equals(expectedGhostId)) {
                    throw STALE.create();
                }
            }
            boolean removed = requireExpected ? manager.remove(profile.id(), expectedGhostId) : manager.remove(profile.id());
            if (!manager.storageHealthy()) throw UNAVAILABLE.create();
            if (requireExpected && !removed) throw STALE.create();
            return new ActionResult(removed ? 1 : 0, label);
        }
        // Every action not handled above is a permission change: ALLOW grants, and any other
        // action revokes.
        if (!manager.permission(profile.id(), profile.name(), action == GhostNetwork.Action.ALLOW)) {
            throw UNAVAILABLE.create();
        }
        return new ActionResult(1, label);
    }

    public void tick() {
        // Iterates a copy because check() can remove entries through disconnected().
        for (Map.Entry<ServerPlayer, Subscription> entry : List.copyOf(subscriptions.entrySet())) {
            ServerPlayer player = entry.getKey();
            if (!check(player)) continue;
            Subscription subscription = entry.getValue();
            if (server.getTickCount() - subscription.sentAt >= 40) {
                subscription.sentAt = server.getTickCount();
                send(player, subscription.request, false, "");
            }
        }
    }

    public void disconnected(ServerPlayer player) {
        subscriptions.remove(player);
        actionsAt.remove(player);
        queriesAt.remove(player);
    }

    public void close() {
        // Drops all sessions without notifying clients.
        subscriptions.clear();
        actionsAt.clear();
        queriesAt.clear();
    }

    private void send(ServerPlayer player, GhostNetwork.AdminRequest request, boolean open, String message) {
        if (!check(player)) return;
        // Records the send tick before building the page. The page is then rebuilt with the
        // caller's open flag and message, because page() always returns open=false and an empty
        // message.
        queriesAt.put(player, server.getTickCount());
        GhostNetwork.AdminPage page = page(player, request);
        GhostNetwork.adminPage(player, new GhostNetwork.AdminPage(
                page.authorized(), open, page.tab(), page.query(), page.page(), page.totalPages(),
                page.totalEntries(), page.entries(), message));
    }

    public GhostNetwork.AdminPage page(ServerPlayer player, GhostNetwork.AdminRequest request) {
        if (!authorized(player)) {
            return new GhostNetwork.AdminPage(false, false, GhostNetwork.AdminTab.GHOSTS, "", 0, 1, 0,
                    List.of(), "weltatec.admin.denied");
        }
        List<GhostNetwork.AdminRow> rows = rows(request.tab(), request.query());
        // Adding PAGE_SIZE - 1 before dividing rounds up, and max(1, …) keeps one empty page when
        // there are no rows.
        int pages = Math.max(1, (rows.size() + GhostNetwork.PAGE_SIZE - 1) / GhostNetwork.PAGE_SIZE);
        // Clamps a page past the end to the last page.
        int page = Math.min(request.page(), pages - 1);
        int from = page * GhostNetwork.PAGE_SIZE;
        return new GhostNetwork.AdminPage(true, false, request.tab(), request.query(), page, pages,
                rows.size(), rows.subList(from, Math.min(rows.size(), from + GhostNetwork.PAGE_SIZE)), "");
    }

    /**
     * The GHOSTS tab lists only owners with a live ghost. The other tab merges stored owners with
     * online players, and an online player's current name overrides the stored one.
     */
    private List<GhostNetwork.AdminRow> rows(GhostNetwork.AdminTab tab, String query) {
        HashMap<UUID, GhostRecord> live = new HashMap<>();
        for (GhostPlayer ghost : manager.ghosts()) live.put(ghost.record().owner(), ghost.snapshot());
        HashMap<UUID, OwnerState> owners = new HashMap<>();
        if (tab == GhostNetwork.AdminTab.GHOSTS) {
            for (GhostRecord ghost : live.values()) owners.put(ghost.owner(), manager.owner(ghost.owner(), ghost.name()));
        } else {
            for (OwnerState owner : manager.owners()) owners.put(owner.owner(), owner);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                owners.put(player.getUUID(), manager.owner(player.getUUID(), player.getGameProfile().name())
                        .named(player.getGameProfile().name()));
            }
        }
        // Matches a case-insensitive substring of the name or the UUID text, so an empty query
        // keeps every owner.
        String needle = query.strip().toLowerCase(Locale.ROOT);
        // On the GHOSTS tab every owner key came from live, so live.get cannot miss here. Ties are
        // broken by UUID.
        Comparator<OwnerState> sorting = tab == GhostNetwork.AdminTab.GHOSTS
                ? Comparator.<OwnerState>comparingLong(owner -> live.get(owner.owner()).createdAt()).thenComparing(OwnerState::owner)
                : Comparator.<OwnerState, String>comparing(owner -> owner.name().toLowerCase(Locale.ROOT)).thenComparing(OwnerState::owner);
        long now = System.currentTimeMillis();
        return owners.values().stream()
                .filter(owner -> owner.name().toLowerCase(Locale.ROOT).contains(needle)
                        || owner.owner().toString().contains(needle))
                .sorted(sorting)
                .map(owner -> {
                    GhostRecord ghost = live.get(owner.owner());
                    long lifetime = manager.effectiveLifetime(owner);
                    // An owner without a live ghost gets a null ghost id, zero coordinates and -1
                    // remaining seconds.
                    return ghost == null
                            ? new GhostNetwork.AdminRow(owner.owner(), owner.name(), owner.allowed(), owner.enabled(),
                            null, "", 0D, 0D, 0D, 0L, -1L, false, owner.maxLifetimeSeconds(),
                            owner.requestedLifetimeSeconds(), lifetime)
                            : new GhostNetwork.AdminRow(owner.owner(), owner.name(), owner.allowed(), owner.enabled(),
                            ghost.id(), ghost.dimension(), ghost.x(), ghost.y(), ghost.z(),
                            ghost.simulatedTicks(), remainingSeconds(ghost, lifetime, now), ghost.approximate(),
                            owner.maxLifetimeSeconds(), owner.requestedLifetimeSeconds(), lifetime);
                }).toList();
    }

    /**
     * A lifetime of 0 gives -1. Otherwise it is the lifetime minus whole elapsed seconds, and a
     * future createdAt counts as 0 elapsed. Example: a lifetime of 600 with 125,500 ms elapsed
     * gives 600 - 125 = 475.
     */
    public static long remainingSeconds(GhostRecord ghost, long lifetimeSeconds, long now) {
        return lifetimeSeconds == 0L ? -1L
                : Math.max(0L, lifetimeSeconds - Math.max(0L, now - ghost.createdAt()) / 1_000L);
    }
}
