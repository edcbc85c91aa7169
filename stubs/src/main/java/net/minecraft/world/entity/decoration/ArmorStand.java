// Stand-in for Minecraft 26.3's ArmorStand: only what WeltaTec uses.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * isMarker is always false here, since this stub cannot set it, unlike the game's ArmorStand.
 */
public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        setPos(x, y, z);
    }

    public boolean isMarker() { return marker; }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
}
