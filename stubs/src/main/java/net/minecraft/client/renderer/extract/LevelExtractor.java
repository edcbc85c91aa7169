// Stand-in for Minecraft 26.3's LevelExtractor: only what WeltaTec uses.
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.AABB;

public class LevelExtractor {
    // The level's players other than the local one (seen in first person), where the frustum sees them.
    public void extractVisibleEntities(Camera camera, Frustum frustum, DeltaTracker delta, LevelRenderState output) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        for (AbstractClientPlayer player : minecraft.level.players()) {
            if (player == minecraft.player || !frustum.isVisible(new AABB(player.getX() - 0.3, player.getY(), player.getZ() - 0.3,
                    player.getX() + 0.3, player.getY() + 1.8, player.getZ() + 0.3))) continue;
            output.entityRenderStates.add(minecraft.getEntityRenderDispatcher().extractEntity(player, partialTick));
        }
    }
}
