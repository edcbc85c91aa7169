/*
 * Server-driven administration screen that shows ghosts or players one page at a time and lets an
 * administrator search, allow or deny owners, remove one ghost or all ghosts, and edit lifetime
 * limits. Each init rebuilds every widget from the fields tab, query, page, result and awaiting.
 * Only the first init sends a request, and later requests come from tab, page, search and action
 * changes. Server pages arrive through accept, which drops answers that no longer match the
 * current view and then redraws. Child screens for confirmation and limit editing are tracked in
 * confirmation so that removed() leaves state in place while they are open. revoke clears
 * everything once administrator rights are lost.
 */
package dev.weltatec.client;

import dev.weltatec.platform.GhostNetwork;
import dev.weltatec.platform.GhostNetwork.Action;
import dev.weltatec.platform.GhostNetwork.AdminAction;
import dev.weltatec.platform.GhostNetwork.AdminPage;
import dev.weltatec.platform.GhostNetwork.AdminRequest;
import dev.weltatec.platform.GhostNetwork.AdminRow;
import dev.weltatec.platform.GhostNetwork.AdminTab;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class GhostAdminScreen extends GhostScrollScreen {
    private final Screen parent;
    private AdminTab tab = AdminTab.GHOSTS;
    private String query = "";
    private int page;
    private AdminPage result;
    /**
     * Ticks left before a typed query is sent to the server; -1 means no search is pending.
     */
    private int searchDelay = -1;
    /**
     * Set once the opening request has gone out, so rebuilds do not resend it; also decides
     * whether closing sends the final request.
     */
    private boolean requested;
    /**
     * True from each request or action until a matching page arrives; while true, rows are hidden
     * and paging is disabled.
     */
    private boolean awaiting = true;
    /**
     * Child screen currently shown on top of this one; while set, removed() skips its teardown.
     */
    private Screen confirmation;
    private EditBox searchBox;

    public GhostAdminScreen(Screen parent) {
        super(Component.translatable("weltatec.admin.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Clears the tracked child only when this screen is the one displayed, so a layout pass
        // while a child is on top keeps it tracked.
        if (minecraft.gui.screen() == this) {
            confirmation = null;
        }
        begin(116, 660);
        // Width of each of two side-by-side buttons with a 6-pixel gap; for example a span of 300
        // gives 147, and the right button starts at left + 153.
        int half = (span - 6) / 2;
        Button ghosts = fixed(Button.builder(Component.translatable("weltatec.admin.ghosts"),
                ignored -> select(AdminTab.GHOSTS)).bounds(left, 34, half, 20).build());
        ghosts.active = tab != AdminTab.GHOSTS;
        Button players = fixed(Button.builder(Component.translatable("weltatec.admin.players"),
                ignored -> select(AdminTab.PLAYERS)).bounds(left + half + 6, 34, span - half - 6, 20).build());
        players.active = tab != AdminTab.PLAYERS;
        EditBox search = searchBox = fixed(new EditBox(font, left, 60, span - 70, 20,
                Component.translatable("weltatec.admin.search")));
        search.setMaxLength(GhostNetwork.MAX_QUERY);
        search.setValue(query);
        search.setHint(Component.translatable("weltatec.admin.search"));
        search.setTooltip(Tooltip.create(Component.translatable("weltatec.admin.search_help")));
        // Each keystroke returns to page 0 and restarts an 8-tick countdown that tick() finishes,
        // so quick typing sends only one request.
        search.setResponder(value -> {
            query = value;
            page = 0;
            searchDelay = 8;
            awaiting = true;
            disableContent();
        });
        // Uses the raw search text as the owner; action() strips it and ignores it when blank.
        fixed(Button.builder(Component.translatable("weltatec.admin.allow"),
                ignored -> action(Action.ALLOW, query, null)).bounds(left + span - 64, 60, 64, 20).build());
        Button previous = fixed(Button.builder(Component.literal("<"), ignored -> changePage(-1))
                .bounds(left, 86, 30, 20).build());
        previous.active = !awaiting && page > 0;
        Button next = fixed(Button.builder(Component.literal(">"), ignored -> changePage(1))
                .bounds(left + span - 30, 86, 30, 20).build());
        // Next needs a result and a following page; on index 2 of 3 pages, 2 + 1 < 3 fails and the
        // button stays off.
        next.active = !awaiting && result != null && page + 1 < result.totalPages();
        // Shows a 1-based page number, a total of at least 1, and 0 entries before any result.
        fixed(new StringWidget(left + 34, 86, span - 68, 20,
                Component.translatable("weltatec.admin.page", page + 1,
                        result == null ? 1 : Math.max(1, result.totalPages()),
                        result == null ? 0 : result.totalEntries()), font));
        int y = 2;
        // The server message is shown above the rows even while a new page is still awaited.
        if (result != null && !result.messageKey().isBlank()) {
            y = paragraph(Component.translatable(result.messageKey()), y, 0xE6DCA7) + 8;
        }
        if (result != null && !awaiting) {
            if (result.entries().isEmpty()) {
                paragraph(Component.translatable("weltatec.admin.empty"), y, 0xBBBBBB);
            } else for (AdminRow row : result.entries()) {
                // Falls back to the owner UUID text when the row has no name.
                y = paragraph(Component.translatable("weltatec.admin.owner",
                        row.name().isEmpty() ? row.owner().toString() : row.name(),
                        Component.translatable(row.allowed()
                                ? "weltatec.admin.allowed" : "weltatec.admin.permission_denied"),
                        Component.translatable(row.enabled()
                                ? "weltatec.admin.enabled" : "weltatec.admin.disabled")), y, 0xFFFFFF) + 3;
                y = paragraph(Component.literal(row.owner().toString()), y, 0x999999) + 4;
                // Ghost location and timing only exist for rows that carry a ghost id.
                if (row.ghostId() != null) {
                    y = paragraph(Component.translatable("weltatec.admin.location", row.dimension(),
                            String.format(Locale.ROOT, "%.1f, %.1f, %.1f", row.x(), row.y(), row.z())),
                            y, 0xBBBBBB) + 3;
                    y = paragraph(Component.translatable("weltatec.admin.duration",
                            GhostText.duration(row.simulatedTicks(), row.approximate()),
                            row.remainingSeconds() < 0L ? Component.translatable("weltatec.lifetime.none")
                                    : GhostText.seconds(row.remainingSeconds(), false)), y, 0xBBBBBB) + 5;
                }
                // A requested lifetime of 0 reads as automatic and an effective lifetime of 0
                // reads as none.
                y = paragraph(Component.translatable("weltatec.admin.limits",
                        GhostScreen.limit(row.maxLifetimeSeconds()),
                        row.requestedLifetimeSeconds() == 0L
                                ? Component.translatable("weltatec.lifetime.automatic")
                                : GhostText.seconds(row.requestedLifetimeSeconds(), false),
                        row.effectiveLifetimeSeconds() == 0L
                                ? Component.translatable("weltatec.lifetime.none")
                                : GhostText.seconds(row.effectiveLifetimeSeconds(), false)), y, 0xBBBBBB) + 6;
                // The row button toggles permission: allowed owners get Deny and denied owners get
                // Allow.
                Action action = row.allowed() ? Action.DENY : Action.ALLOW;
                content(Button.builder(Component.translatable(row.allowed()
                        ? "weltatec.admin.deny" : "weltatec.admin.allow"),
                        ignored -> action(action, row.owner().toString(), null))
                        .bounds(left, 0, half, 20).build(), y);
                if (row.ghostId() != null) {
                    content(Button.builder(Component.translatable("weltatec.admin.remove"),
                            ignored -> action(Action.REMOVE, row.owner().toString(), row.ghostId()))
                            .bounds(left + half + 6, 0, span - half - 6, 20).build(), y);
                }
                // Moves past the action button row, and after the limit button moves a further 34
                // to leave a gap before the next row.
                y += 26;
                content(Button.builder(Component.translatable("weltatec.lifetime.admin_title"),
                        ignored -> editLimit(row)).bounds(left, 0, span, 20).build(), y);
                y += 34;
            }
        } else {
            paragraph(Component.translatable("weltatec.admin.loading"), y, 0xBBBBBB);
        }
        fixed(Button.builder(CommonComponents.GUI_DONE, ignored -> onClose())
                .bounds(left, height - 28, half, 20).build());
        fixed(Button.builder(Component.translatable("weltatec.admin.remove_all"),
                ignored -> confirmRemoveAll()).bounds(left + half + 6, height - 28, span - half - 6, 20).build());
        finishLayout();
        if (!requested) {
            requested = true;
            request();
        }
    }

    /**
     * Clearing result keeps the old tab's rows from showing; request() runs before the rebuild so
     * awaiting is already set and the loading text appears.
     */
    private void select(AdminTab next) {
        tab = next;
        page = 0;
        result = null;
        resetScroll();
        request();
        rebuildWidgets();
    }

    /**
     * Only the lower bound is enforced here; a page past the end is settled when accept compares
     * against the server's page count.
     */
    private void changePage(int delta) {
        page = Math.max(0, page + delta);
        resetScroll();
        request();
        rebuildWidgets();
    }

    /**
     * Cancels any pending search countdown, since this request already carries the current query.
     */
    private void request() {
        awaiting = true;
        searchDelay = -1;
        GhostNetwork.sendToServer(new AdminRequest(true, tab, query, page));
    }

    /**
     * Checks the last known status first and tears the screen down if administrator rights are
     * gone; every action except REMOVE_ALL needs a non-blank owner.
     */
    private void action(Action action, String owner, UUID ghost) {
        if (!GhostClient.status.administrator()) {
            revoke();
            return;
        }
        owner = owner.strip();
        if (action != Action.REMOVE_ALL && owner.isBlank()) {
            return;
        }
        awaiting = true;
        GhostNetwork.sendToServer(new AdminAction(action, owner, ghost));
        rebuildWidgets();
    }

    /**
     * The callback returns to this screen only if it is still the active admin screen, because a
     * revoke may have happened while the dialog was open.
     */
    private void confirmRemoveAll() {
        confirmation = new ConfirmScreen(confirmed -> {
            confirmation = null;
            if (GhostClient.activeAdmin != this) return;
            minecraft.gui.setScreen(this);
            if (confirmed) action(Action.REMOVE_ALL, "", null);
        }, Component.translatable("weltatec.admin.confirm_title"),
                Component.translatable("weltatec.admin.confirm_body"));
        minecraft.gui.setScreen(confirmation);
    }

    /**
     * Rechecks both the active screen and administrator status before sending the new limit, for
     * the same reason as the remove-all dialog.
     */
    private void editLimit(AdminRow row) {
        confirmation = new GhostLifetimeScreen(this, true, row.maxLifetimeSeconds(), seconds -> {
            confirmation = null;
            if (GhostClient.activeAdmin != this || !GhostClient.status.administrator()) return;
            minecraft.gui.setScreen(this);
            awaiting = true;
            GhostNetwork.sendToServer(new AdminAction(Action.SET_LIMIT, row.owner().toString(), null, seconds));
            rebuildWidgets();
        });
        minecraft.gui.setScreen(confirmation);
    }

    /**
     * An unauthorized page revokes the screen. Otherwise the page must match tab, query and the
     * page index clamped to the server's last page; for example, asking for page 5 when there are
     * 3 pages expects page 2. The screen then adopts the server's page index.
     */
    public void accept(AdminPage payload) {
        if (!payload.authorized()) {
            revoke();
            return;
        }
        if (payload.tab() != tab || !payload.query().equals(query)
                || payload.page() != Math.min(page, payload.totalPages() - 1)) return;
        result = payload;
        page = payload.page();
        awaiting = false;
        // When another screen is on top, the page is only stored and appears at the next init.
        if (minecraft != null && minecraft.gui.screen() == this) rebuildView();
    }

    @Override
    public void tick() {
        // Counts down once per tick and fires at zero; starting from 8, the request goes out on
        // the eighth tick, and request() resets the delay to -1.
        if (searchDelay >= 0 && --searchDelay <= 0) {
            request();
            rebuildView();
        }
    }

    /**
     * rebuildWidgets replaces the search box, so its focus and cursor position are carried over to
     * the new one.
     */
    private void rebuildView() {
        boolean focused = searchBox != null && searchBox.isFocused();
        int cursor = searchBox == null ? 0 : searchBox.getCursorPosition();
        rebuildWidgets();
        if (focused) {
            setFocused(searchBox);
            searchBox.setFocused(true);
            searchBox.setCursorPosition(cursor);
        }
    }

    /**
     * Clears query, result and widgets and forgets this screen as the active admin. If this screen
     * or its child is showing, it returns to the parent only when that parent is a GhostScreen,
     * and otherwise closes all screens.
     */
    public void revoke() {
        requested = false;
        result = null;
        query = "";
        discardContent();
        searchBox = null;
        if (GhostClient.activeAdmin == this) GhostClient.activeAdmin = null;
        if (minecraft != null && (minecraft.gui.screen() == this || minecraft.gui.screen() == confirmation)) {
            minecraft.gui.setScreen(parent instanceof GhostScreen ? parent : null);
        }
        confirmation = null;
    }

    /**
     * Sends the closing request only if an opening request was sent and a connection still exists.
     */
    @Override
    public void onClose() {
        result = null;
        if (requested && minecraft.getConnection() != null) {
            GhostNetwork.sendToServer(new AdminRequest(false, tab, "", 0));
        }
        requested = false;
        if (GhostClient.activeAdmin == this) GhostClient.activeAdmin = null;
        minecraft.gui.setScreen(parent);
    }

    /**
     * Also runs when a child screen replaces this one, so it returns early while a child is
     * tracked.
     */
    @Override
    public void removed() {
        if (confirmation != null) return;
        result = null;
        query = "";
        discardContent();
        searchBox = null;
        if (requested && minecraft.getConnection() != null) {
            GhostNetwork.sendToServer(new AdminRequest(false, tab, "", 0));
        }
        requested = false;
        if (GhostClient.activeAdmin == this) GhostClient.activeAdmin = null;
    }
}
