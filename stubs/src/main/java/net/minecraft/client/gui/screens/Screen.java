// Stand-in for Minecraft 26.3's Screen: only what WeltaTec uses. Each (re)init fires what Fabric's and
// NeoForge's screen hooks fire after it (ScreenEvents.AFTER_INIT, ScreenEvent.Init.Post).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft;
    protected final Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        minecraft = Minecraft.getInstance();
        font = minecraft.font;
    }

    public Component getTitle() { return title; }
    public List<AbstractWidget> children() { return children; }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addWidget));
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() { children.clear(); }

    public void tick() {}

    public void onClose() { minecraft.gui.setScreen(null); }

    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public AbstractWidget getFocused() { return focused; }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void setDragging(boolean dragging) { this.dragging = dragging; }

    public boolean keyPressed(KeyEvent event) {
        // Closes on Escape unconditionally; Minecraft's Screen first asks shouldCloseOnEsc, which
        // subclasses can turn off.
        if (event.key() == 256) { // escape
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        if (event.key() != 258) return false; // tab: next (shift: previous) active widget
        List<AbstractWidget> usable = children.stream().filter(widget -> widget.active && widget.visible).toList();
        if (usable.isEmpty()) return false;
        int at = usable.indexOf(focused), step = event.hasShiftDown() ? -1 : 1;
        setFocused(usable.get(at < 0 ? (step > 0 ? 0 : usable.size() - 1) : Math.floorMod(at + step, usable.size())));
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : children) if (widget.mouseClicked(event, doubleClick)) {
            setFocused(widget);
            setDragging(event.button() == 0);
            return true;
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        // Only ends the drag; Minecraft also passes the release on to a child widget, so widgets
        // here never see a release.
        dragging = false;
        return false;
    }

    /**
     * Ignores scrolling; Minecraft's Screen passes it to the child under the mouse.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
}
