/*
 * Declares the mod's settings as static options registered into SPEC in field order, so class
 * initialisation builds the complete group before anything reads it.
 */
package dev.weltatec.platform;

import dev.weltatec.core.GhostPolicy;

import java.util.List;

public final class GhostConfig {
    public static final ConfigGroup SPEC = new ConfigGroup();
    public static final ConfigOption<Boolean> ENABLED = SPEC.bool("enabled", true);
    /**
     * The range is 0 to 10,000 inclusive, with a default of 4.
     */
    public static final ConfigOption<Integer> MAXIMUM = SPEC.integer("maximumGhosts", 4, 0, 10_000);
    public static final ConfigOption<Long> EXPIRATION = SPEC.number("expirationSeconds", 0L, 0L, GhostPolicy.MAX_LIFETIME_SECONDS);
    public static final ConfigOption<List<? extends String>> ALLOWED_DIMENSIONS = dimensions("allowedDimensions");
    public static final ConfigOption<List<? extends String>> DENIED_DIMENSIONS = dimensions("deniedDimensions");
    public static final ConfigOption<Boolean> COMPACTION_ENABLED = SPEC.bool("journalCompactionEnabled", true);
    public static final ConfigOption<Integer> COMPACTION_MIB = SPEC.integer("journalCompactionMiB", 16, 1, 4096);
    public static final ConfigOption<Integer> COMPACTION_INTERVAL = SPEC.integer("journalCompactionIntervalSeconds", 600, 1, 86_400);
    /**
     * Both dimension lists default to empty. A list passes only if every element is a String that
     * the policy accepts, and an empty list passes because allMatch over no elements is true.
     */
    private static ConfigOption<List<? extends String>> dimensions(String key) { return SPEC.option(key, List.of(), value -> value instanceof List<?> list && list.stream().allMatch(id -> id instanceof String s && GhostPolicy.validDimension(s))); }
    private GhostConfig() {}
}
