// Stand-in for Minecraft 26.3's Entity: only what WeltaTec uses.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps position, rotation, motion and a few flags. tick only records the previous position and
 * counts ticks, and move adds the vector with no collision check. setNoGravity and
 * setCustomNameVisible are ignored, and isInvisibleTo reads only the invisible flag, with no team
 * or spectator rules, unlike the game's Entity. A teleport changes position and rotation but never
 * the level.
 */
public abstract class Entity {
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private int id;
    private double x, y, z;
    public double xo, yo, zo, xOld, yOld, zOld;
    private float yRot, xRot;
    public int tickCount;
    public boolean noPhysics;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean invisible, invulnerable;
    private Component customName;
    private RemovalReason removalReason;

    public enum RemovalReason { DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    protected Entity(Level level) {
        this.level = level;
        setPos(0.0D, 0.0D, 0.0D);
    }

    public Level level() { return level; }
    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) { }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public ChunkPos chunkPosition() { return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
    public void setDeltaMovement(Vec3 movement) { deltaMovement = movement; }
    public void setNoGravity(boolean noGravity) { }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvisibleTo(Player player) { return invisible; }
    public void setPermanentlyInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setCustomName(Component name) { customName = name; }
    public Component getCustomName() { return customName; }
    public void setCustomNameVisible(boolean visible) { }
    public boolean isAlive() { return removalReason == null; }
    public void setRemoved(RemovalReason reason) { removalReason = reason; }
    public void unsetRemoved() { removalReason = null; }

    public void tick() {
        xOld = xo = x;
        yOld = yo = y;
        zOld = zo = z;
        tickCount++;
    }

    public void move(MoverType type, Vec3 movement) {
        setPos(x + movement.x, y + movement.y, z + movement.z);
    }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); }
    public void push(Entity entity) {
        double dx = getX() - entity.getX(), dz = getZ() - entity.getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01D) push(dx / d * 0.05D, 0.0D, dz / d * 0.05D);
    }
    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeCollidedWith(Entity entity) { return false; }
    public boolean canCollideWith(Entity entity) { return entity.canBeCollidedWith(this); }
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return invulnerable; }
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);
    public boolean startRiding(Entity entity, boolean force, boolean send) { return false; }
    public boolean mayInteract(ServerLevel level, BlockPos pos) { return true; }
    public boolean broadcastToPlayer(ServerPlayer recipient) { return true; }
    public boolean saveAsPassenger(ValueOutput output) { return isAlive(); }

    public Entity teleport(TeleportTransition transition) {
        setPos(transition.position().x, transition.position().y, transition.position().z);
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        return this;
    }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean dismount) {
        Vec3 to = new Vec3(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y,
                relatives.contains(Relative.Z) ? getZ() + z : z);
        return teleport(new TeleportTransition(level, to, relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot,
                relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot)) != null;
    }
}
