// Stand-in for Minecraft 26.3's Permissions: only what WeltaTec uses.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {}
}
