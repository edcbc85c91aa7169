// Stand-in for Minecraft 26.3's ResolvableProfile: only what WeltaTec uses.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile partialProfile) {
    public static ResolvableProfile createResolved(GameProfile profile) { return new ResolvableProfile(profile); }
}
