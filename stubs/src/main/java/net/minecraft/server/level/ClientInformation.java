// Stand-in for Minecraft 26.3's ClientInformation: only what WeltaTec uses.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

public record ClientInformation(int viewDistance, HumanoidArm mainHand) {
    public static ClientInformation createDefault() { return new ClientInformation(2, HumanoidArm.RIGHT); }
}
