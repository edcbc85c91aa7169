// Stand-in for Minecraft 26.3's AvatarRenderState: only what WeltaTec uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public String name = "Steve";
    public PlayerSkin skin;
    public boolean isSpectator, showExtraEars, showCape;
    public boolean showHat = true, showJacket = true, showLeftPants = true, showRightPants = true;
    public boolean showLeftSleeve = true, showRightSleeve = true;
}
