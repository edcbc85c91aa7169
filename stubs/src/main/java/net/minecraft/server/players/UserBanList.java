// Stand-in for Minecraft 26.3's UserBanList: only what WeltaTec uses.
package net.minecraft.server.players;

public class UserBanList extends StoredUserList<NameAndId, StoredUserEntry<NameAndId>> {
    @Override protected String getKeyForUser(NameAndId user) { return user.id().toString(); }

    public boolean isBanned(NameAndId user) { return contains(user); }
}
