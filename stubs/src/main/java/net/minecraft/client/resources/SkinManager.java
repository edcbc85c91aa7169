// Stand-in for Minecraft 26.3's SkinManager: only what WeltaTec uses. Reads the profile's textures property
// (nothing is downloaded); a profile without a skin there has none of its own.
package net.minecraft.client.resources;

import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * The future comes back already complete (failed if a textures property is malformed), while the
 * game's completes only once the skin is fetched and registered.
 */
public class SkinManager {
    public CompletableFuture<Optional<PlayerSkin>> get(GameProfile profile) {
        try {
            for (Property property : profile.properties().get("textures")) {
                String json = new String(Base64.getDecoder().decode(property.value()), StandardCharsets.UTF_8);
                JsonObject skin = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
                if (skin == null) continue;
                String url = skin.get("url").getAsString(), hash = Hashing.sha1().hashUnencodedChars(url.substring(url.lastIndexOf('/') + 1)).toString();
                boolean slim = skin.has("metadata") && "slim".equals(skin.getAsJsonObject("metadata").get("model").getAsString());
                return CompletableFuture.completedFuture(Optional.of(new PlayerSkin(Identifier.fromNamespaceAndPath("minecraft", "skins/" + hash), slim)));
            }
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
