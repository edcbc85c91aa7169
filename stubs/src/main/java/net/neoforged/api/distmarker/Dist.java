// Stand-in for NeoForge's Dist: only what WeltaTec uses.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
