/*
 * Reads a RenderType's private state field as its RenderSetup, which RenderSetupAccessor can then
 * open for textures.
 */
package dev.weltatec.mixin.client;

import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.rendertype.RenderType")
public interface RenderTypeAccessor {
	@Accessor("state")
	RenderSetup weltatec$setup();
}
