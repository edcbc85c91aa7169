// Stand-in for Minecraft 26.3's CameraRenderState: only what WeltaTec uses.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {}
