/*
 * Unit tests for GhostPolicy's three rules: the effective ghost lifetime, whether a logout may
 * create a ghost, and which stored ghosts retain keeps. The retain cases check capacity, expiry,
 * online and banned owners, shared ghost ids and dimension checks. Owners get random ids, so only
 * the relations between them matter.
 */
package dev.weltatec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GhostPolicyTest {
    /**
     * Each call makes a fresh random owner id. The caller picks the ghost id and dimension, and
     * createdAt is in milliseconds because retain compares it with now.
     */
    private static OwnerState owner(long createdAt, UUID ghostId, String dimension) {
        UUID id = UUID.randomUUID();
        GhostRecord ghost = new GhostRecord(ghostId, id, "Alice", dimension, 0, 64, 0, 0, 0, 0, 8, createdAt, List.of());
        return new OwnerState(id, "Alice", true, true, true, ghost);
    }

    @Test
    void effectiveLifetimeIsTheSmallestPositiveLimit() {
        OwnerState base = OwnerState.initial(UUID.randomUUID(), "Alice");
        // Zero means no limit, so with nothing set the result is 0. A server value of 600 alone
        // gives 600, an owner limit of 300 beats 600, and a request of 900 applies when the other
        // two are 0. Finally 120 is the smallest of 120, 300 and 600.
        assertEquals(0, GhostPolicy.effectiveLifetimeSeconds(base, 0));
        assertEquals(600, GhostPolicy.effectiveLifetimeSeconds(base, 600));
        assertEquals(300, GhostPolicy.effectiveLifetimeSeconds(base.lifetimeLimit(300), 600));
        assertEquals(900, GhostPolicy.effectiveLifetimeSeconds(base.lifetimeLimit(0).requestedLifetime(900), 0));
        assertEquals(120, GhostPolicy.effectiveLifetimeSeconds(base.lifetimeLimit(300).requestedLifetime(120), 600));
    }

    @Test
    void creationNeedsEveryCondition() {
        OwnerState ready = OwnerState.initial(UUID.randomUUID(), "Alice").permission(true).settings(true, true);
        var disconnected = GhostPolicy.LogoutReason.DISCONNECTED;
        // 3 of 4 is below capacity, and a maximum of 0 allows even 100 existing ghosts; each later
        // case breaks exactly one condition.
        assertTrue(GhostPolicy.mayCreate(ready, true, 3, 4, false, disconnected));
        assertTrue(GhostPolicy.mayCreate(ready, true, 100, 0, false, disconnected));
        assertFalse(GhostPolicy.mayCreate(ready, false, 0, 4, false, disconnected));
        assertFalse(GhostPolicy.mayCreate(ready.settings(false, true), true, 0, 4, false, disconnected));
        assertFalse(GhostPolicy.mayCreate(ready.permission(false), true, 0, 4, false, disconnected));
        assertFalse(GhostPolicy.mayCreate(ready, true, 0, 4, true, disconnected));
        // 4 of 4 means the server is full.
        assertFalse(GhostPolicy.mayCreate(ready, true, 4, 4, false, disconnected));
        assertFalse(GhostPolicy.mayCreate(ready, true, 0, 4, false, GhostPolicy.LogoutReason.KICKED));
        assertFalse(GhostPolicy.mayCreate(ready, true, 0, 4, false, GhostPolicy.LogoutReason.DEAD));
    }

    @Test
    void retainDropsExpiredAndKeepsTheOldestWithinCapacity() {
        long now = 1_000_000L;
        OwnerState oldest = owner(now - 30_000, UUID.randomUUID(), "minecraft:overworld");
        OwnerState middle = owner(now - 20_000, UUID.randomUUID(), "minecraft:overworld");
        OwnerState newest = owner(now - 10_000, UUID.randomUUID(), "minecraft:overworld");
        OwnerState expired = owner(now - 70_000, UUID.randomUUID(), "minecraft:overworld");
        OwnerState ownLimit = owner(now - 40_000, UUID.randomUUID(), "minecraft:overworld").lifetimeLimit(30);
        var all = List.of(newest, middle, oldest, expired, ownLimit);
        // With capacity 2 and a 60-second expiry, the 70-second-old ghost expires and the
        // 40-second-old one exceeds its own 30-second limit. Of the remaining three, the two
        // oldest are kept, oldest first.
        assertEquals(List.of(oldest.owner(), middle.owner()), List.copyOf(GhostPolicy.retain(all, true, 2, 60_000, now,
                id -> false, id -> false, dimension -> true)));
        // When the first flag is false, nothing is kept.
        assertEquals(Set.of(), GhostPolicy.retain(all, false, 0, 0, now, id -> false, id -> false, dimension -> true));
    }

    @Test
    void retainDropsSharedIdsOnlineBannedAndMissingOrDeniedDimensions() {
        long now = 1_000_000L;
        UUID shared = UUID.randomUUID();
        OwnerState first = owner(now, shared, "minecraft:overworld");
        OwnerState second = owner(now, shared, "minecraft:overworld");
        OwnerState online = owner(now, UUID.randomUUID(), "minecraft:overworld");
        OwnerState banned = owner(now, UUID.randomUUID(), "minecraft:overworld");
        OwnerState missing = owner(now, UUID.randomUUID(), "custom:gone");
        OwnerState denied = owner(now, UUID.randomUUID(), "minecraft:the_end");
        OwnerState kept = owner(now, UUID.randomUUID(), "minecraft:the_nether");
        // Both ghosts sharing an id are dropped, and so are the online and banned owners.
        // custom:gone fails the first dimension check and the End fails the second, leaving only
        // the Nether ghost.
        var result = GhostPolicy.retain(List.of(first, second, online, banned, missing, denied, kept), true, 0, 0, now,
                online.owner()::equals, banned.owner()::equals, dimension -> dimension.startsWith("minecraft:"),
                dimension -> !dimension.equals("minecraft:the_end"));
        assertEquals(Set.of(kept.owner()), result);
    }
}
