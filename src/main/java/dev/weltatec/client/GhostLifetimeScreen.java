/*
 * Small form for entering a lifetime in seconds and passing it to a callback. Administrator mode
 * accepts -1 from its inherit preset and 0 for no extra cap, while player mode accepts 0 for
 * automatic. Apply is enabled only while the text parses to a number within the allowed range, and
 * Cancel returns to the parent without saving.
 */
package dev.weltatec.client;

import dev.weltatec.core.GhostPolicy;

import java.util.function.LongConsumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

final class GhostLifetimeScreen extends GhostScrollScreen {
    private final Screen parent;
    private final boolean administrator;
    private final LongConsumer save;
    /**
     * Current text of the input, kept in a field so that a rebuild restores what was typed.
     */
    private String value;
    private Button apply;

    GhostLifetimeScreen(Screen parent, boolean administrator, long initial, LongConsumer save) {
        super(Component.translatable(administrator
                ? "weltatec.lifetime.admin_title"
                : "weltatec.lifetime.player_title"));
        this.parent = parent;
        this.administrator = administrator;
        value = Long.toString(initial);
        this.save = save;
    }

    @Override
    protected void init() {
        begin(38, 420);
        int y = paragraph(Component.translatable(administrator
                ? "weltatec.lifetime.admin_help"
                : "weltatec.lifetime.player_help"), 0, 0xDDDDDD) + 12;
        EditBox input = content(new EditBox(font, left, 0, span, 20,
                Component.translatable("weltatec.lifetime.seconds")), y);
        // Eight digits is enough for any accepted value and keeps parsing within the long range.
        input.setMaxLength(8);
        input.setValue(value);
        input.setResponder(text -> {
            value = text;
            // Re-evaluates the input on every edit so Apply is enabled only for an acceptable
            // number.
            if (apply != null) apply.active = valid();
        });
        input.setTooltip(Tooltip.create(Component.translatable("weltatec.lifetime.seconds")));
        y += 28;
        content(Button.builder(Component.translatable(administrator
                        ? "weltatec.lifetime.inherit"
                        : "weltatec.lifetime.automatic"),
                ignored -> input.setValue(administrator ? "-1" : "0"))
                .bounds(left, 0, span, 20).build(), y);
        if (administrator) {
            content(Button.builder(Component.translatable("weltatec.lifetime.no_extra_cap"),
                            ignored -> input.setValue("0"))
                    .bounds(left, 0, span, 20).build(), y + 26);
        }
        int half = (span - 6) / 2;
        fixed(Button.builder(CommonComponents.GUI_CANCEL, ignored -> onClose())
                .bounds(left, height - 28, half, 20).build());
        apply = fixed(Button.builder(Component.translatable("weltatec.apply"), ignored -> {
            // Validity is checked again on click, and the parsed value goes to the caller's
            // callback, which decides which screen comes next.
            if (valid()) save.accept(Long.parseLong(value));
        }).bounds(left + half + 6, height - 28, span - half - 6, 20).build());
        apply.active = valid();
        finishLayout();
    }

    private boolean valid() {
        try {
            long number = Long.parseLong(value);
            // Administrators may go down to -1 and players down to 0, both up to the policy
            // maximum. Text such as "abc" or an empty box fails to parse and counts as invalid.
            return number >= (administrator ? -1 : 0) && number <= GhostPolicy.MAX_LIFETIME_SECONDS;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
