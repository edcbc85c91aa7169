// Stand-in for Minecraft 26.3's DeltaTracker: only what WeltaTec uses.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
