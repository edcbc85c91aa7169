// Stand-in for Minecraft 26.3's Model: only what WeltaTec uses.
package net.minecraft.client.model;

public abstract class Model<S> {
    public void setupAnim(S state) {}
}
