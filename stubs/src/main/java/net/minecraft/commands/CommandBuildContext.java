// Stand-in for Minecraft 26.3's CommandBuildContext: only the type (Fabric's command callback passes one).
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {}
