// Stand-in for Minecraft 26.3's ClientInformation: only what WeltaTec uses.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

public record ClientInformation(String language, int viewDistance, HumanoidArm mainHand) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2, HumanoidArm.RIGHT); }
}
