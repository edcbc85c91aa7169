// Stand-in for Minecraft 26.3's Player: only what WeltaTec uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * canHarmPlayer always allows harm, ignoring the team friendly-fire rule that the game's Player
 * applies.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    protected HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public HumanoidArm getMainArm() { return mainArm; }
    public void awardStat(Stat<?> stat, int amount) { }
    public boolean canHarmPlayer(Player player) { return true; }
    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }
}
