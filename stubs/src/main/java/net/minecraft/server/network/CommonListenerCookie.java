// Stand-in for Minecraft 26.3's CommonListenerCookie: only what WeltaTec uses.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ClientInformation;

public record CommonListenerCookie(ClientInformation clientInformation) {
    public static CommonListenerCookie createInitial(GameProfile gameProfile, boolean transferred) {
        return new CommonListenerCookie(ClientInformation.createDefault());
    }
}
