/*
 * Holds the mod's identifier string and the single logger shared by the rest of the code.
 */
package dev.weltatec;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class WeltaTec {
    public static final String ID = "weltatec";
    public static final Logger LOGGER = LogUtils.getLogger();

    private WeltaTec() {
    }
}
