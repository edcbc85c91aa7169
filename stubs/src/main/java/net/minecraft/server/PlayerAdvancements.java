// Stand-in for Minecraft 26.3's PlayerAdvancements: only what WeltaTec uses. The stand-in game has no advancements
// to award, so progress stays in memory and nothing is written.
package net.minecraft.server;

import com.mojang.datafixers.DataFixer;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(DataFixer dataFixer, PlayerList playerList, ServerAdvancementManager manager, Path playerSavePath, ServerPlayer player) {
        load(manager);
    }

    private void load(ServerAdvancementManager manager) { progress.clear(); }
    public void save() { }
    public void reload(ServerAdvancementManager manager) { load(manager); }
    /**
     * Records any criterion string and returns true when it is new, with no rewards or
     * notifications, unlike the game.
     */
    public boolean award(AdvancementHolder advancement, String criterion) { return progress.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion); }
    public boolean revoke(AdvancementHolder advancement, String criterion) {
        Set<String> criteria = progress.get(advancement);
        return criteria != null && criteria.remove(criterion);
    }
    public void flushDirty(ServerPlayer player, boolean showNotifications) { }
    public void setSelectedTab(AdvancementHolder advancement) { }
}
