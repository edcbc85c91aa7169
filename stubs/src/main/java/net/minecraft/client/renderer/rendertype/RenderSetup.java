// Stand-in for Minecraft 26.3's RenderSetup: only what WeltaTec uses.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import net.minecraft.resources.Identifier;

public final class RenderSetup {
    private final Map<String, Identifier> textures; // sampler name -> texture

    RenderSetup(Map<String, Identifier> textures) { this.textures = textures; }

    @Override public String toString() { return "texture=" + textures.get("Sampler0"); }
}
