/*
 * Formats durations and session reports as translatable components for the settings screen.
 */
package dev.weltatec.client;

import dev.weltatec.core.SessionReport;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

final class GhostText {
	private GhostText() {}

	static Component duration(long ticks, boolean estimated) {
		// Ticks become whole seconds at 20 per second, and negatives count as 0.
		return seconds(Math.max(0, ticks) / 20, estimated);
	}

	static Component seconds(long totalSeconds, boolean estimated) {
		// Splits the total into hours, minutes and seconds; 3725 becomes 1, 2 and 5.
		MutableComponent duration = Component.translatable("weltatec.time", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60);
		return estimated ? Component.translatable("weltatec.time.approximate", duration) : duration;
	}

	static Component report(SessionReport report) {
		// A missing report gets its own text instead of a duration and reason.
		if (report == null) return Component.translatable("weltatec.report.none");
		return Component.translatable(report.created() ? "weltatec.report.created" : "weltatec.report.not_created", duration(report.simulatedTicks(), report.approximate()), reason(report.reason()));
	}

	static Component reason(SessionReport.Reason reason) {
		return Component.translatable("weltatec.reason." + reason.name().toLowerCase(Locale.ROOT));
	}
}
