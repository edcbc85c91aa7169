// Stand-in for Minecraft 26.3's LivingEntity: only what WeltaTec uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Health starts at 20 with no attributes, aiStep does nothing and addEffect always refuses, unlike
 * the game's LivingEntity. Damage only lowers health, and reaching zero just sets dead.
 */
public abstract class LivingEntity extends Entity {
    public float yBodyRot, yHeadRot;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20.0F;
    protected boolean dead;

    protected LivingEntity(Level level) { super(level); }

    public abstract HumanoidArm getMainArm();
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public boolean isAlive() { return !dead && health > 0.0F && super.isAlive(); }
    @Override public boolean isPushable() { return isAlive(); }
    @Override public boolean isPickable() { return isAlive(); }
    public boolean canPickUpLoot() { return false; }
    protected boolean canDispenserEquipIntoSlot(EquipmentSlot slot) { return true; }

    @Override public void tick() {
        super.tick();
        aiStep();
    }
    public void aiStep() { }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || isInvulnerableTo(level, source)) return false;
        health = Math.max(0.0F, health - amount);
        if (health == 0.0F) die(source);
        return true;
    }
    public void die(DamageSource source) { dead = true; }
    public boolean addEffect(MobEffectInstance effect, Entity source) { return false; }
    public void forceAddEffect(MobEffectInstance effect, Entity source) { }
}
