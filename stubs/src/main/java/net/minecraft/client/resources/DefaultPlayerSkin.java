// Stand-in for Minecraft 26.3's DefaultPlayerSkin: only what WeltaTec uses.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {}

    // The game's 18 default skins: the nine slim ones, then the nine wide ones.
    public static PlayerSkin get(UUID id) {
        int index = Math.floorMod(id.hashCode(), 18);
        boolean slim = index < 9;
        return new PlayerSkin(Identifier.fromNamespaceAndPath("minecraft",
                "textures/entity/player/" + (slim ? "slim/" : "wide/") + NAMES[index % 9] + ".png"), slim);
    }
}
