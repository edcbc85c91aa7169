/*
 * Presents the mod's settings menu with two tabs, laid out on the scrolling body of
 * GhostScrollScreen and rebuilt whenever the tab, the server status or a pending request changes.
 * Server-side settings (enabled, visible and requested lifetime) are not changed locally. Instead,
 * send posts all three values together and marks the screen as awaiting, which disables those
 * controls until accept delivers a new status. Local options in GhostClientConfig are written
 * straight to the config, and the config is saved again when the screen is removed.
 */
package dev.weltatec.client;

import dev.weltatec.platform.ConfigOption;
import dev.weltatec.platform.GhostNetwork;

import java.util.Locale;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class GhostScreen extends GhostScrollScreen {
	private enum Tab { GENERAL, APPEARANCE }

	private final Screen parent;
	private Tab tab = Tab.GENERAL;
	private float previewRotation = 335.0F;
	private boolean awaiting;
	/**
	 * Starts from the client's last known status; init compares it by identity to notice a newer
	 * one.
	 */
	private GhostNetwork.Status status = GhostClient.status;

	public GhostScreen(Screen parent) {
		super(Component.translatable("weltatec.menu"));
		this.parent = parent;
	}

	@Override protected void init() {
		// If the shared status object was replaced since this screen stored its own, adopt it and
		// clear the pending flag so the server controls become usable again.
		if (status != GhostClient.status) {
			status = GhostClient.status;
			awaiting = false;
		}
		begin(64, 420);
		// Splits the width into two tab buttons with a 6 pixel gap; with span 420 each is 207 wide
		// and the second starts at left + 213.
		int half = (span - 6) / 2;
		// The button for the tab already shown is inactive.
		fixed(Button.builder(Component.translatable("weltatec.tab.general"), button -> select(Tab.GENERAL)).bounds(left, 34, half, 20).build()).active = tab != Tab.GENERAL;
		fixed(Button.builder(Component.translatable("weltatec.tab.appearance"), button -> select(Tab.APPEARANCE)).bounds(left + half + 6, 34, span - half - 6, 20).build()).active = tab != Tab.APPEARANCE;
		if (tab == Tab.GENERAL) general();
		else appearance();
		fixed(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(left, height - 28, span, 20).build());
		// All content must be added before this call, which clamps the kept scroll against the
		// final content height.
		finishLayout();
	}

	private void select(Tab next) {
		tab = next;
		// Scrolling resets so a newly selected tab never opens at the previous tab's offset.
		resetScroll();
		rebuildWidgets();
	}

	private void general() {
		var enabled = content(CycleButton.onOffBuilder(status.enabled()).create(left, 0, span, 20, Component.translatable("weltatec.toggle.enabled"), (button, value) -> send(value, status.visible(), status.requestedLifetimeSeconds())), 0);
		// Turning the feature off is allowed whenever no request is pending. Turning it on also
		// needs the server to report it as available and allowed.
		enabled.active = !awaiting && (status.enabled() || status.available() && status.allowed());
		localToggle(GhostClientConfig.CHAT_REPORT, "chat_report", 26);
		int y = paragraph(Component.translatable("weltatec.description"), 60, 0x00BBBBBB) + 12;
		y = paragraph(Component.translatable("weltatec.readiness." + status.readiness().name().toLowerCase(Locale.ROOT)), y, 0x00E6DCA7) + 6;
		y = paragraph(Component.translatable(status.allowed() ? "weltatec.status.allowed" : "weltatec.status.denied"), y, 0x00DDDDDD) + 6;
		// A maximum of 0 is shown as an infinity sign instead of a number.
		y = paragraph(Component.translatable("weltatec.status.capacity", status.count(), status.maximum() == 0 ? "∞" : status.maximum()), y, 0x00DDDDDD) + 6;
		y = paragraph(Component.translatable(status.currentDimensionAllowed() ? "weltatec.dimension.allowed" : "weltatec.dimension.blocked"), y, 0x00DDDDDD) + 6;
		y = paragraph(status.lifetimeSeconds() == 0 ? Component.translatable("weltatec.lifetime.unlimited") : Component.translatable("weltatec.lifetime.limit", GhostText.seconds(status.lifetimeSeconds(), false)), y, 0x00DDDDDD) + 6;
		y = paragraph(Component.translatable("weltatec.lifetime.admin_value", limit(status.maxLifetimeSeconds())), y, 0x00BBBBBB) + 6;
		y = paragraph(Component.translatable("weltatec.lifetime.requested", status.requestedLifetimeSeconds() == 0 ? Component.translatable("weltatec.lifetime.automatic") : GhostText.seconds(status.requestedLifetimeSeconds(), false)), y, 0x00BBBBBB) + 8;
		// The lifetime picker returns to this screen and sends the chosen value along with the
		// current enabled and visible flags, because send always transmits all three.
		content(Button.builder(Component.translatable("weltatec.lifetime.player_title"), button -> minecraft.gui.setScreen(new GhostLifetimeScreen(this, false, status.requestedLifetimeSeconds(), result -> { minecraft.gui.setScreen(this); send(status.enabled(), status.visible(), result); }))).bounds(left, 0, span, 20).build(), y).active = !awaiting && status.available();
		// Leaves room for the 20 pixel button plus a 14 pixel gap.
		y += 34;
		y = paragraph(Component.translatable("weltatec.report.title"), y, 0x00FFFFFF) + 6;
		y = paragraph(GhostText.report(status.report()), y, 0x00DDDDDD) + 6;
		y = paragraph(Component.translatable("weltatec.report.time_help"), y, 0x00AAAAAA) + 12;
		if (status.administrator()) content(Button.builder(Component.translatable("weltatec.admin.title"), button -> GhostClient.openAdmin(this)).bounds(left, 0, span, 20).build(), y);
	}

	private void appearance() {
		// The preview writes rotation changes back into previewRotation, so the angle survives
		// rebuilds caused by other controls.
		content(new GhostPreview(left, span, previewRotation, value -> previewRotation = value), 0);
		// Help text starts at 122, just below the preview's fixed height of 116.
		int y = paragraph(Component.translatable("weltatec.appearance.preview_help"), 122, 0x00AAAAAA) + 10;
		// The slider works from 0 to 1 while the option stores a whole percentage, so a slider
		// value of 0.456 is saved as 46. The initializer block sets the label for the starting
		// value.
		content(new AbstractSliderButton(left, 0, span, 20, Component.empty(), GhostClientConfig.OPACITY.get() / 100.0) {
			{ updateMessage(); }
			@Override protected void updateMessage() { setMessage(Component.translatable("weltatec.appearance.opacity", Math.round(value * 100.0))); }
			// Unlike the toggles, this does not save the config itself; removed saves it when the
			// screen closes.
			@Override protected void applyValue() { GhostClientConfig.OPACITY.set((int) Math.round(value * 100.0)); }
		}, y);
		y += 26;
		localToggle(GhostClientConfig.MINI, "mini", y); y += 26;
		localToggle(GhostClientConfig.SHOW_ARMOR, "armor", y); y += 26;
		localToggle(GhostClientConfig.SHOW_HANDS, "hands", y); y += 26;
		localToggle(GhostClientConfig.SHOW_LOOK, "look", y); y += 26;
		localToggle(GhostClientConfig.SHOW_OTHERS, "others", y); y += 26;
		localToggle(GhostClientConfig.SHOW_NAMES, "names", y); y += 26;
		var visible = content(CycleButton.onOffBuilder(status.visible()).create(left, 0, span, 20, Component.translatable("weltatec.toggle.visible"), (button, value) -> send(status.enabled(), value, status.requestedLifetimeSeconds())), y);
		visible.active = !awaiting && status.available();
		paragraph(Component.translatable("weltatec.appearance.local_help"), y + 28, 0x00AAAAAA);
	}

	private void localToggle(ConfigOption<Boolean> option, String key, int y) {
		// Each local toggle writes its option and saves the whole config at once.
		content(CycleButton.onOffBuilder(option.get()).create(left, 0, span, 20, Component.translatable("weltatec.toggle." + key), (button, value) -> { option.set(value); GhostClientConfig.SPEC.save(); }), y);
	}

	/**
	 * Negative means inherit, zero means no extra cap, and any positive value is formatted as a
	 * duration.
	 */
	static Component limit(long seconds) {
		return seconds < 0 ? Component.translatable("weltatec.lifetime.inherit") : seconds == 0 ? Component.translatable("weltatec.lifetime.no_extra_cap") : GhostText.seconds(seconds, false);
	}

	private void send(boolean enabled, boolean visible, long lifetime) {
		awaiting = true;
		GhostNetwork.sendToServer(new GhostNetwork.Settings(enabled, visible, lifetime));
		// Rebuilding right away shows the controls disabled while the request is pending.
		rebuildWidgets();
	}

	public void accept(GhostNetwork.Status status) {
		this.status = status;
		awaiting = false;
		// Without a minecraft instance the screen has not been initialized yet, so there is
		// nothing to rebuild.
		if (minecraft != null) rebuildWidgets();
	}

	@Override public void onClose() { minecraft.gui.setScreen(parent); }
	@Override public void removed() { GhostClientConfig.SPEC.save(); }
}
