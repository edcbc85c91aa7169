// Stand-in for Minecraft 26.3's AbstractClientPlayer: only what WeltaTec uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().get(getGameProfile()).exceptionally(error -> Optional.empty()).getNow(Optional.empty())
                .orElseGet(() -> DefaultPlayerSkin.get(getUUID()));
    }
}
