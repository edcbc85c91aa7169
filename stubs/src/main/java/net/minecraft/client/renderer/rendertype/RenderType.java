// Stand-in for Minecraft 26.3's RenderType: only what WeltaTec uses.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    private final String name;
    private final RenderSetup state;

    RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    // The identity tells one built render type from another (the console prints it).
    @Override public String toString() { return name + "#" + Integer.toHexString(System.identityHashCode(this)) + " " + state; }
}
