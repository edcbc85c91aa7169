package dev.weltatec.minecraft;

import com.mojang.authlib.GameProfile;

import dev.weltatec.core.GhostRecord;
import dev.weltatec.mixin.GameModeAccessor;
import dev.weltatec.platform.GhostPlayerBase;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Deliberately inert server player built from a {@link GhostRecord}. */
public final class GhostPlayer extends GhostPlayerBase {
	private final GhostRecord record;
	private long simulatedTicks;

	public GhostPlayer(ServerLevel level, GhostRecord record) {
		// Every ghost gets the same profile name, so only the record's id tells ghosts apart.
		super(level, new GameProfile(record.id(), "WeltaTec"));
		setPermanentlyInvulnerable(false);
		this.record = record;
		simulatedTicks = record.simulatedTicks();
		// This calls super directly because the overridden setPos drops every call once the record
		// is set.
		super.setPos(record.x(), record.y(), record.z());
		setYRot(record.yaw());
		setXRot(record.pitch());
		setYHeadRot(record.yaw());
		yBodyRot = record.yaw();
		((GameModeAccessor) gameMode).weltatec$setMode(GameType.byId(record.gameMode()), null);
		// No gravity and no physics keep the ghost fixed where the record placed it.
		setNoGravity(true);
		noPhysics = true;
	}

	public GhostRecord record() { return record; }

	public long simulatedTicks() { return simulatedTicks; }

	/**
	 * This pairs the record with the live tick count; record() still holds the count from
	 * construction.
	 */
	public GhostRecord snapshot() {
		return record.withSimulatedTicks(simulatedTicks);
	}

	/** View distance from the record; 2 while the super constructor is still running. */
	@Override
	public int requestedViewDistance() {
		return record == null ? 2 : record.viewDistance();
	}

	/// Only counts ticks; the ghost never moves or runs any player logic.
	public void tick() {
		++this.tickCount;
		// The count stops at Long.MAX_VALUE instead of wrapping to a negative number.
		if (simulatedTicks < Long.MAX_VALUE) ++simulatedTicks;
	}

	/**
	 * Only the constructor places the ghost; any later position change is ignored.
	 */
	@Override
	public void setPos(double x, double y, double z) {
		// Vanilla calls setPos while constructing the entity, before this field exists.
		if (record == null) {
			super.setPos(x, y, z);
		}
	}

	public void doTick() {
		// Intentionally empty: the ghost runs no player tick logic.
	}

	/**
	 * These overrides keep the ghost out of pushing, loot, damage, effects, riding and collision.
	 */
	public boolean isPushable() {
		return false;
	}

	public boolean canPickUpLoot() {
		return false;
	}

	protected boolean canDispenserEquipIntoSlot(EquipmentSlot slot) {
		return false;
	}

	public boolean isPickable() {
		return false;
	}

	public boolean canBeCollidedWith(Entity entity) { return false; }

	public boolean canCollideWith(Entity entity) {
		return false;
	}

	public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
		return false;
	}

	public boolean addEffect(MobEffectInstance effect, Entity source) {
		return false;
	}

	public void forceAddEffect(MobEffectInstance effect, Entity source) {
		// Effects are ignored.
	}

	public boolean startRiding(Entity entity, boolean force, boolean send) {
		return false;
	}

	public boolean mayInteract(ServerLevel level, BlockPos pos) {
		return false;
	}

	public boolean broadcastToPlayer(ServerPlayer recipient) {
		// Never sent to other players.
		return false;
	}

	@Override
	public ServerPlayer teleport(TeleportTransition transition) {
		// Gameplay teleport paths are deliberately inert.
		return null;
	}

	public void teleportTo(double x, double y, double z) {
		// Teleports are ignored.
	}

	public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> flags, float yRot, float xRot, boolean dismountVehicle) {
		// Teleports are ignored.
		return false;
	}

	public boolean saveAsPassenger(ValueOutput output) {
		// Never saved as a passenger.
		return false;
	}
	public void move(MoverType type, Vec3 movement) {}
	public void push(Entity entity) {}
	public void push(double x, double y, double z) {}
	public void aiStep() {}
	/**
	 * Velocity is always reset to zero, whatever movement is requested.
	 */
	@Override
	public void setDeltaMovement(Vec3 movement) { super.setDeltaMovement(Vec3.ZERO); }
}
