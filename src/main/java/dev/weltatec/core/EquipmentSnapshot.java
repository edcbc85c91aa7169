/*
 * Holds six fixed equipment slots as byte arrays, checking the per-slot and total size limits at
 * construction. Each array is cloned when it comes in and again when it goes out, so changes a
 * caller makes to its own arrays never reach the stored payloads. Equality and hashing compare
 * slot contents, so two snapshots built from identical bytes are equal. EMPTY, with every slot
 * empty, is the default equipment used by GhostRecord's shorter constructors.
 */
package dev.weltatec.core;

/**
 * Bounded snapshot of a player's visible equipment, kept as opaque byte payloads per slot.
 * Payloads are copied on the way in and on the way out.
 */
public final class EquipmentSnapshot {
    public static final int SLOT_COUNT = 6;
    public static final int MAINHAND = 0;
    public static final int OFFHAND = 1;
    public static final int FEET = 2;
    public static final int LEGS = 3;
    public static final int CHEST = 4;
    public static final int HEAD = 5;
    /**
     * The total cap holds four full 8192-byte slots, so six full slots (49152 bytes) are rejected
     * even though each slot alone is within its limit.
     */
    public static final int MAX_SLOT_BYTES = 8192;
    public static final int MAX_TOTAL_BYTES = 32768;
    public static final EquipmentSnapshot EMPTY = new EquipmentSnapshot(
            java.util.List.of(new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]));

    private final byte[][] slots;
    private final int byteSize;

    public EquipmentSnapshot(java.util.List<byte[]> slots) {
        // A null list or any size other than six is rejected before any copying happens.
        if (slots == null || slots.size() != SLOT_COUNT) {
            throw new IllegalArgumentException("Exactly six visual equipment slots are required");
        }
        this.slots = new byte[SLOT_COUNT][];
        int size = 0;
        for (int index = 0; index < SLOT_COUNT; index++) {
            byte[] slot = slots.get(index);
            if (slot == null || slot.length > MAX_SLOT_BYTES)
                throw new IllegalArgumentException("Visual equipment slot exceeds its limit");
            // The running total is checked after each slot, so with 8192-byte slots the fifth slot
            // (40960 bytes in total) is the one that fails.
            size += slot.length;
            if (size > MAX_TOTAL_BYTES)
                throw new IllegalArgumentException("Visual equipment snapshot exceeds its limit");
            this.slots[index] = slot.clone();
        }
        this.byteSize = size;
    }

    /**
     * An index outside 0 to 5 throws ArrayIndexOutOfBoundsException from the array access.
     */
    public byte[] slot(int index) {
        return slots[index].clone();
    }

    public java.util.List<byte[]> slots() {
        return java.util.Arrays.stream(slots).map(byte[]::clone).toList();
    }

    public int byteSize() {
        return byteSize;
    }

    @Override
    public boolean equals(Object other) {
        // deepEquals compares the bytes of each slot rather than array identity, which the clones
        // in the constructor make necessary.
        return other instanceof EquipmentSnapshot snapshot && java.util.Arrays.deepEquals(slots, snapshot.slots);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.deepHashCode(slots);
    }

    @Override
    public String toString() {
        // Only the slot count and total size are printed, never the payload bytes.
        return "EquipmentSnapshot[slots=" + SLOT_COUNT + ", bytes=" + byteSize + "]";
    }
}
