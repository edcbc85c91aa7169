package dev.weltatec.minecraft;

import com.google.gson.JsonElement;
import com.mojang.datafixers.DataFixer;

import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Stats counter private to one ghost: nothing is loaded, stored or saved, and only
 * {@code TIME_SINCE_REST} reports a value, taken from the ghost's simulated ticks.
 */
public final class GhostStats extends ServerStatsCounter {
	private final GhostPlayer ghost;

	public GhostStats(GhostPlayer ghost) {
		// The world root path is only there for the super constructor; parse and save never touch
		// files.
		super(ghost.level().getServer(), ghost.level().getServer().getWorldPath(LevelResource.ROOT));
		this.ghost = ghost;
	}

	public void save() {
		// Intentionally empty: no writes.
	}

	public void parse(DataFixer dataFixer, JsonElement json) {
		// Intentionally empty: no reads.
	}

	public void setValue(Player player, Stat<?> stat, int value) {
		// Intentionally empty: values are never stored.
	}

	public int getValue(Stat<?> stat) {
		// The count is clamped to int, so 3,000,000,000 ticks reports Integer.MAX_VALUE. Every
		// other stat reports 0.
		return stat.equals(Stats.CUSTOM.get(Stats.TIME_SINCE_REST)) ? (int) Math.min(Integer.MAX_VALUE, ghost.simulatedTicks()) : 0;
	}
}
