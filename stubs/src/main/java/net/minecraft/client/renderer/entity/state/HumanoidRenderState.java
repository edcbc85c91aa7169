// Stand-in for Minecraft 26.3's HumanoidRenderState: only what WeltaTec uses.
package net.minecraft.client.renderer.entity.state;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot, walkAnimationPos, walkAnimationSpeed, ageInTicks, swimAmount;
    public float scale = 1.0F;
    public boolean isCrouching, isPassenger;
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
}
