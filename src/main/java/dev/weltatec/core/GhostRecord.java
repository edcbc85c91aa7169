/*
 * An immutable record of one ghost: its owner, where it stands, how it looks and how long it has
 * been simulated. The compact constructor checks every field and copies the skin list. The shorter
 * constructors fill in defaults: approximate false, zero simulated ticks, body and head yaw copied
 * from yaw, right main arm and EMPTY equipment. The with-style methods rebuild the whole record,
 * so every change passes the same checks again.
 */
package dev.weltatec.core;

import java.util.UUID;

public record GhostRecord(UUID id, UUID owner, String name, String dimension, double x, double y, double z,
                          float yaw, float pitch, int gameMode, int viewDistance, long createdAt,
                          java.util.List<SkinProperty> skin, long simulatedTicks, boolean approximate,
                          float bodyYaw, float headYaw, boolean mainArmRight, EquipmentSnapshot equipment) {
    public GhostRecord(UUID id, UUID owner, String name, String dimension, double x, double y, double z,
                       float yaw, float pitch, int gameMode, int viewDistance, long createdAt,
                       java.util.List<SkinProperty> skin, long simulatedTicks, boolean approximate) {
        // Body and head yaw take the facing yaw, so a ghost without stored appearance data faces
        // the same way as its body.
        this(id, owner, name, dimension, x, y, z, yaw, pitch, gameMode, viewDistance, createdAt, skin,
                simulatedTicks, approximate, yaw, yaw, true, EquipmentSnapshot.EMPTY);
    }

    public GhostRecord(UUID id, UUID owner, String name, String dimension, double x, double y, double z,
                       float yaw, float pitch, int gameMode, int viewDistance, long createdAt,
                       java.util.List<SkinProperty> skin, long simulatedTicks) {
        this(id, owner, name, dimension, x, y, z, yaw, pitch, gameMode, viewDistance, createdAt, skin,
                simulatedTicks, false);
    }

    public GhostRecord(UUID id, UUID owner, String name, String dimension, double x, double y, double z,
                       float yaw, float pitch, int gameMode, int viewDistance, long createdAt,
                       java.util.List<SkinProperty> skin) {
        this(id, owner, name, dimension, x, y, z, yaw, pitch, gameMode, viewDistance, createdAt, skin, 0L);
    }

    public GhostRecord {
        // The ghost id must differ from the owner id. The name must be 1 to 16 characters and not
        // blank. Coordinates must be finite and within 30,000,000, gameMode must be 0 to 3, view
        // distance 2 to 32, and there may be at most four skin properties. The dimension uses the
        // same pattern as GhostPolicy.validDimension, but without the 256-character cap.
        if (id == null || owner == null || id.equals(owner)
                || name == null || name.isBlank() || name.length() > 16
                || dimension == null || !dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")
                || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || Math.abs(x) > 30_000_000D || Math.abs(z) > 30_000_000D
                || Math.abs(y) > 30_000_000D || !Float.isFinite(yaw) || !Float.isFinite(pitch)
                || gameMode < 0 || gameMode > 3 || viewDistance < 2 || viewDistance > 32
                || createdAt < 0 || simulatedTicks < 0 || skin == null || skin.size() > 4
                || !Float.isFinite(bodyYaw) || !Float.isFinite(headYaw) || equipment == null) {
            throw new IllegalArgumentException("Invalid ghost record");
        }
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach the record, and it throws if the list holds a null element.
        skin = java.util.List.copyOf(skin);
    }

    /**
     * A negative tick count is rejected by the canonical constructor.
     */
    public GhostRecord withSimulatedTicks(long ticks) {
        return new GhostRecord(id, owner, name, dimension, x, y, z, yaw, pitch, gameMode,
                viewDistance, createdAt, skin, ticks, approximate, bodyYaw, headYaw,
                mainArmRight, equipment);
    }

    /**
     * Only the approximate flag changes; it is set to true and every other field is kept.
     */
    public GhostRecord restored() {
        return new GhostRecord(id, owner, name, dimension, x, y, z, yaw, pitch, gameMode,
                viewDistance, createdAt, skin, simulatedTicks, true, bodyYaw, headYaw,
                mainArmRight, equipment);
    }

    public GhostRecord withAppearance(float bodyYaw, float headYaw, boolean mainArmRight,
                                      EquipmentSnapshot equipment) {
        return new GhostRecord(id, owner, name, dimension, x, y, z, yaw, pitch, gameMode,
                viewDistance, createdAt, skin, simulatedTicks, approximate, bodyYaw, headYaw,
                mainArmRight, equipment);
    }
}
