/*
 * Client display options kept in one ConfigGroup: toggles for other players' ghosts, name tags,
 * chat reports and model details, plus an opacity percentage limited to 0 to 100.
 */
package dev.weltatec.client;

import dev.weltatec.platform.ConfigGroup;
import dev.weltatec.platform.ConfigOption;

public final class GhostClientConfig {
    public static final ConfigGroup SPEC = new ConfigGroup();
    public static final ConfigOption<Boolean> SHOW_OTHERS = SPEC.bool("showOtherGhosts", true);
    public static final ConfigOption<Boolean> SHOW_NAMES = SPEC.bool("showGhostNames", true);
    public static final ConfigOption<Boolean> CHAT_REPORT = SPEC.bool("returnReportInChat", false);
    public static final ConfigOption<Boolean> MINI = SPEC.bool("miniGhostModels", false);
    public static final ConfigOption<Boolean> SHOW_ARMOR = SPEC.bool("showGhostArmor", false);
    public static final ConfigOption<Boolean> SHOW_HANDS = SPEC.bool("showGhostHeldItems", false);
    public static final ConfigOption<Boolean> SHOW_LOOK = SPEC.bool("showGhostLookDirection", true);
    /**
     * GhostModels checks this value and skips the ghost body entirely at 0, while the name tag can
     * still be drawn.
     */
    public static final ConfigOption<Integer> OPACITY = SPEC.integer("ghostOpacityPercent", 40, 0, 100);

    private GhostClientConfig() {
    }
}
