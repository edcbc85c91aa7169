// Stand-in for Minecraft 26.3's RenderTypes: only what WeltaTec uses.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    /**
     * Returns a new object on each call, where Minecraft memoizes one per texture.
     */
    public static RenderType entityCutoutNoCull(Identifier texture) {
        return new RenderType("entity_cutout_no_cull", new RenderSetup(Map.of("Sampler0", texture)));
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", new RenderSetup(Map.of("Sampler0", texture)));
    }
}
