/*
 * Static rules that decide whether a ghost may be created, when it has expired, which dimension
 * names are accepted, and which owners keep their ghosts in a retention pass. Lifetimes come from
 * three sources: the global setting, the owner's cap and the owner's request. minimumPositive
 * combines them, treating zero or a negative value as "no limit" and picking the smallest positive
 * value. retain reuses that lifetime arithmetic together with the dimension predicates, then keeps
 * the oldest ghosts up to capacity.
 */
package dev.weltatec.core;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/** Lifecycle rules for ghost creation, expiry and retention. */
public final class GhostPolicy {
    /**
     * This is 365 days in seconds; OwnerState bounds both of its lifetime fields by it.
     */
    public static final long MAX_LIFETIME_SECONDS = 31_536_000L;

    private GhostPolicy() {
    }

    public enum LogoutReason {
        DISCONNECTED,
        KICKED,
        DEAD,
        SERVER_STOPPING
    }

    public static long effectiveLifetimeSeconds(OwnerState owner, long globalSeconds) {
        if (globalSeconds < 0) throw new IllegalArgumentException("Negative global lifetime");
        // With global 3600, cap -1 and request 600, the inner call gives 600 and the outer call
        // min(3600, 600) gives 600; when every source is zero or negative, the result is 0, which
        // means the ghost never expires.
        return minimumPositive(globalSeconds,
                minimumPositive(owner.maxLifetimeSeconds(), owner.requestedLifetimeSeconds()));
    }

    private static long minimumPositive(long first, long second) {
        // A negative second value is clamped to 0, so the -1 "no cap" marker never comes out as a
        // negative lifetime.
        if (first <= 0) return Math.max(0, second);
        return second <= 0 ? first : Math.min(first, second);
    }

    public static boolean validDimension(String dimension) {
        // The length cap is checked before the namespace:path pattern, which only accepts
        // lower-case letters, digits and a few punctuation marks.
        return dimension != null && dimension.length() <= 256
                && dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+");
    }

    public static boolean dimensionAllowed(String dimension,
                                           java.util.Collection<? extends String> allowed,
                                           java.util.Collection<? extends String> denied) {
        // The denied list wins over the allowed list, and an empty allowed list lets every valid
        // dimension through.
        return validDimension(dimension) && !denied.contains(dimension)
                && (allowed.isEmpty() || allowed.contains(dimension));
    }

    public static boolean expired(OwnerState owner, long globalSeconds, long now) {
        long seconds = effectiveLifetimeSeconds(owner, globalSeconds);
        // Lifetime seconds are compared in milliseconds against createdAt, so a 600-second
        // lifetime expires at createdAt + 600000; a lifetime of 0 never expires.
        return owner.ghost() != null && seconds > 0
                && now - owner.ghost().createdAt() >= seconds * 1000L;
    }

    public static boolean mayCreate(OwnerState owner, boolean featureEnabled, int active, int maximum,
                                    boolean banned, LogoutReason reason) {
        // A ghost is created only on a plain disconnect, and only when the owner has no ghost yet;
        // a maximum of 0 means there is no capacity limit.
        return featureEnabled && owner.enabled() && owner.allowed() && !banned
                && owner.ghost() == null && reason == LogoutReason.DISCONNECTED
                && (maximum == 0 || active < maximum);
    }

    public static Set<UUID> retain(
            Collection<OwnerState> owners, boolean featureEnabled, int maximum, long expiresAfterMillis,
            long now, Predicate<UUID> online, Predicate<UUID> banned, Predicate<String> dimensionExists) {
        // This overload passes a predicate that accepts every dimension.
        return retain(owners, featureEnabled, maximum, expiresAfterMillis, now, online, banned,
                dimensionExists, dimension -> true);
    }

    public static Set<UUID> retain(
            Collection<OwnerState> owners, boolean featureEnabled, int maximum, long expiresAfterMillis,
            long now, Predicate<UUID> online, Predicate<UUID> banned, Predicate<String> dimensionExists,
            Predicate<String> dimensionAllowed) {
        var candidates = owners.stream()
                .filter(owner -> featureEnabled && owner.enabled() && owner.allowed() && owner.ghost() != null)
                .filter(owner -> !online.test(owner.owner()) && !banned.test(owner.owner()))
                .filter(owner -> {
                    // Passing 0 as the global lifetime leaves only the owner's cap and request in
                    // the result.
                    long ownerMillis = effectiveLifetimeSeconds(owner, 0) * 1000L;
                    long effectiveMillis = minimumPositive(expiresAfterMillis, ownerMillis);
                    // A ghost is kept only while it is strictly younger than the limit, which is
                    // the exact opposite of the >= test in expired.
                    return effectiveMillis == 0 || now - owner.ghost().createdAt() < effectiveMillis;
                })
                .map(OwnerState::ghost)
                .filter(ghost -> dimensionExists.test(ghost.dimension()) && dimensionAllowed.test(ghost.dimension()))
                .sorted(java.util.Comparator.comparingLong(GhostRecord::createdAt)
                        .thenComparing(GhostRecord::owner))
                .toList();
        // Ghosts sharing an id are all dropped, oldest ghosts win the remaining capacity.
        var ids = new java.util.HashSet<UUID>();
        var duplicates = new java.util.HashSet<UUID>();
        // The first pass finds every id that appears more than once, so none of the ghosts sharing
        // that id survive.
        for (var ghost : candidates) if (!ids.add(ghost.id())) duplicates.add(ghost.id());
        var result = new java.util.LinkedHashSet<UUID>();
        for (var ghost : candidates) {
            // Capacity counts only ghosts already accepted; the result holds owner UUIDs in
            // oldest-first order, with ties broken by owner.
            if (duplicates.contains(ghost.id()) || (maximum != 0 && result.size() >= maximum)) continue;
            result.add(ghost.owner());
        }
        return result;
    }
}
