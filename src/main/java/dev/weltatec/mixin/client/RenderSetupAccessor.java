/*
 * Exposes RenderSetup's private textures map with String keys; the value type is left as a
 * wildcard.
 */
package dev.weltatec.mixin.client;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.rendertype.RenderSetup")
public interface RenderSetupAccessor {
	@Accessor("textures")
	Map<String, ?> weltatec$textures();
}
