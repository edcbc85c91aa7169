// Stand-in for Minecraft 26.3's SavedData: only what WeltaTec uses.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { dirty = true; }
}
