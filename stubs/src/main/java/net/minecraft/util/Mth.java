// Stand-in for Minecraft 26.3's Mth: only what WeltaTec uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
