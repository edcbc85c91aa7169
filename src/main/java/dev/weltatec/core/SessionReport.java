/*
 * The compact constructor checks each report, and a session that was never created must carry zero
 * simulated ticks. consumed returns a copy with pendingNotification cleared and every other field
 * unchanged, which marks the owner as having been told.
 */
package dev.weltatec.core;

import java.util.UUID;

/** Outcome of an ended ghost session and whether the owner still has to be told about it. */
public record SessionReport(UUID sessionId, boolean created, Reason reason,
                            long simulatedTicks, long endedAt, boolean approximate,
                            boolean pendingNotification) {
    public enum Reason {
        REJOIN,
        EXPIRED,
        ADMIN_REMOVAL,
        PERMISSION_REVOKED,
        BANNED,
        CAPACITY,
        FEATURE_DISABLED,
        PLAYER_DISABLED,
        MISSING_DIMENSION,
        KICKED,
        DEAD,
        STORAGE_ERROR,
        INVALID_DATA,
        DIMENSION_DISABLED
    }

    public SessionReport {
        if (sessionId == null || reason == null || simulatedTicks < 0 || endedAt < 0
                || !created && simulatedTicks != 0) {
            throw new IllegalArgumentException("Invalid session report");
        }
    }

    public SessionReport consumed() {
        return new SessionReport(sessionId, created, reason, simulatedTicks, endedAt,
                approximate, false);
    }
}
