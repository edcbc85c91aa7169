// Stand-in for Fabric API's Screens: only what WeltaTec uses.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    // The widgets mods add to each screen; whoever runs screens shows them with the screen's own.
    private static final Map<Screen, List<AbstractWidget>> WIDGETS = Collections.synchronizedMap(new WeakHashMap<>());

    private Screens() {}

    public static List<AbstractWidget> getWidgets(Screen screen) {
        return WIDGETS.computeIfAbsent(screen, key -> new ArrayList<>());
    }
}
