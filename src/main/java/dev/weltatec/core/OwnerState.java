/*
 * Immutable per-player state: the settings flags, permission, the current ghost, the last session
 * report and two lifetime bounds. Every change goes through a copying method that runs the compact
 * constructor's checks again. That means a ghost belonging to another player, or a lifetime
 * outside its range, can never be stored. GhostPolicy reads these flags and lifetime fields when
 * it decides creation, expiry and retention.
 */
package dev.weltatec.core;

import java.util.UUID;

public record OwnerState(UUID owner, String name, boolean enabled, boolean visible, boolean allowed,
                         GhostRecord ghost, SessionReport report, long maxLifetimeSeconds, long requestedLifetimeSeconds) {
    public OwnerState(UUID owner, String name, boolean enabled, boolean visible, boolean allowed,
                      GhostRecord ghost, SessionReport report) {
        // A cap of -1 and a request of 0 both mean "none" to GhostPolicy.minimumPositive, so this
        // state adds no lifetime limit of its own.
        this(owner, name, enabled, visible, allowed, ghost, report, -1, 0);
    }

    public OwnerState(UUID owner, String name, boolean enabled, boolean visible, boolean allowed,
                      GhostRecord ghost) {
        this(owner, name, enabled, visible, allowed, ghost, null);
    }

    public OwnerState {
        // Because && binds tighter than ||, the ghost-ownership test only applies when a ghost is
        // present. The cap may go down to -1, while the request must be 0 or more.
        if (owner == null || name == null || name.length() > 16
                || ghost != null && !ghost.owner().equals(owner)
                || maxLifetimeSeconds < -1
                || maxLifetimeSeconds > GhostPolicy.MAX_LIFETIME_SECONDS
                || requestedLifetimeSeconds < 0
                || requestedLifetimeSeconds > GhostPolicy.MAX_LIFETIME_SECONDS) {
            throw new IllegalArgumentException("Invalid owner state");
        }
    }

    public static OwnerState initial(UUID owner, String name) {
        // New players start disabled, visible, without permission and without a ghost.
        return new OwnerState(owner, name, false, true, false, null);
    }

    public OwnerState settings(boolean enabled, boolean visible) {
        return new OwnerState(owner, name, enabled, visible, allowed, ghost, report,
                maxLifetimeSeconds, requestedLifetimeSeconds);
    }

    public OwnerState permission(boolean allowed) {
        // Revoking permission also drops the ghost, while granting it keeps any existing ghost.
        return new OwnerState(owner, name, enabled, visible, allowed, allowed ? ghost : null,
                report, maxLifetimeSeconds, requestedLifetimeSeconds);
    }

    public OwnerState ghost(GhostRecord ghost) {
        return new OwnerState(owner, name, enabled, visible, allowed, ghost, report,
                maxLifetimeSeconds, requestedLifetimeSeconds);
    }

    /**
     * The new name is checked again against the 16-character limit.
     */
    public OwnerState named(String name) {
        return new OwnerState(owner, name, enabled, visible, allowed, ghost, report,
                maxLifetimeSeconds, requestedLifetimeSeconds);
    }

    public OwnerState report(SessionReport report) {
        return new OwnerState(owner, name, enabled, visible, allowed, ghost, report,
                maxLifetimeSeconds, requestedLifetimeSeconds);
    }

    public OwnerState lifetimeLimit(long seconds) {
        return new OwnerState(owner, name, enabled, visible, allowed, ghost, report,
                seconds, requestedLifetimeSeconds);
    }

    public OwnerState requestedLifetime(long seconds) {
        return new OwnerState(owner, name, enabled, visible, allowed, ghost, report,
                maxLifetimeSeconds, seconds);
    }
}
