// Stand-in for FML's ModConfig: only what WeltaTec uses.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    public enum Type { CLIENT, SYNCED }
}
