// Stand-in for Minecraft 26.3's DataComponentType: only what WeltaTec uses (an identity with a name).
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;
    DataComponentType(String name) { this.name = name; }
    public String toString() { return "minecraft:" + name; }
}
