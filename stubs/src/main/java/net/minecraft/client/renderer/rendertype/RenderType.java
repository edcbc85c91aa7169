// Stand-in for Minecraft 26.3's RenderType: only what WeltaTec uses.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    private final String name;
    private final RenderSetup state;

    RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    @Override public String toString() { return name + " " + state; }
}
