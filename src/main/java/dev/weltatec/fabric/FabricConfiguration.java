/*
 * Keeps one group of settings in sync with a JSON file. reload reads the file, converts each entry
 * by the type of the option's default and validates every value, then applies them only if all
 * pass; a missing file is created by save instead. save writes each option's current value through
 * a temporary file and records the modification time, so the next reload skips the file. On a
 * failure the server group switches its feature off, while other groups keep their current values.
 */
package dev.weltatec.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.weltatec.WeltaTec;
import dev.weltatec.platform.ConfigGroup;
import dev.weltatec.platform.ConfigOption;
import dev.weltatec.platform.GhostConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class FabricConfiguration {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private final ConfigGroup group;
    private final Path path;
    /**
     * Modification time of the last file seen; starting at the minimum value makes the first
     * reload parse the file.
     */
    private long modified = Long.MIN_VALUE;

    public FabricConfiguration(final ConfigGroup group, final Path path) {
        this.group = group;
        this.path = path;
        // Registering the saver before the first reload matters because reload calls save when the
        // file is missing.
        group.saver(this::save);
        reload();
    }

    public void reload() {
        try {
            if (!Files.exists(path)) {
                // Writes the current option values, giving the user a complete file to edit.
                save();
                return;
            }
            // Skip parsing when the file has not changed since the last load or save
            final long stamp = Files.getLastModifiedTime(path).toMillis();
            if (stamp == modified) {
                return;
            }
            // Recorded before parsing, so a broken file is reported once and then skipped on the
            // once-a-second checks until it is edited again.
            modified = stamp;
            // Files over 65536 bytes are rejected before they are read.
            if (Files.size(path) > 64 * 1024L) {
                throw new IOException("Configuration exceeds 64 KiB");
            }
            // A syntax error, or a top-level value that is not an object, throws a runtime
            // exception that is caught below like an IOException.
            final JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            final LinkedHashMap<ConfigOption<?>, Object> values = new LinkedHashMap<>();
            for (final ConfigOption<?> option : group.options()) {
                // Options missing from the file fall back to their default, not to their current
                // value.
                Object value = option.defaultValue;
                if (json.has(option.key)) {
                    final JsonElement entry = json.get(option.key);
                    if (value instanceof Boolean) {
                        if (!entry.isJsonPrimitive() || !entry.getAsJsonPrimitive().isBoolean()) {
                            throw new IOException("Expected boolean: " + option.key);
                        }
                        value = entry.getAsBoolean();
                    } else if (value instanceof Integer || value instanceof Long) {
                        if (!entry.isJsonPrimitive() || !entry.getAsJsonPrimitive().isNumber()) {
                            throw new IOException("Expected number: " + option.key);
                        }
                        // intValueExact and longValueExact throw ArithmeticException for fractions
                        // or out-of-range numbers, such as 2.5 or 3000000000 for an int option, so
                        // nothing is silently truncated.
                        value = value instanceof Integer
                            ? (Object) entry.getAsBigDecimal().intValueExact()
                            : entry.getAsBigDecimal().longValueExact();
                    } else if (value instanceof List<?>) {
                        final ArrayList<String> list = new ArrayList<>();
                        // getAsJsonArray throws if the entry is not an array, and every element
                        // must be a JSON string.
                        for (final JsonElement id : entry.getAsJsonArray()) {
                            if (id.isJsonPrimitive() && id.getAsJsonPrimitive().isString()) {
                                list.add(id.getAsString());
                            } else {
                                throw new IOException("Expected dimension ID");
                            }
                        }
                        // Stores an unmodifiable copy of the collected strings.
                        value = List.copyOf(list);
                    }
                }
                if (!option.valid(value)) {
                    throw new IOException("Invalid setting: " + option.key);
                }
                values.put(option, value);
            }
            // Apply only after every option validated, so a bad file changes nothing
            values.forEach(FabricConfiguration::apply);
        } catch (final IOException | RuntimeException exception) {
            // Clears the server feature flag, so a bad server file disables the feature instead of
            // running on partial settings.
            if (group == GhostConfig.SPEC) {
                GhostConfig.ENABLED.set(false);
            }
            WeltaTec.LOGGER.error(
                "Invalid WeltaTec configuration {}; {}",
                path.getFileName(),
                group == GhostConfig.SPEC
                    ? "server feature disabled until corrected"
                    : "previous client settings retained",
                exception
            );
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> void apply(final ConfigOption<T> option, final Object value) {
        option.set((T) value);
    }

    private void save() {
        try {
            final JsonObject json = new JsonObject();
            for (final ConfigOption<?> option : group.options()) {
                // Gson turns booleans, numbers and string lists into the JSON forms that reload
                // checks for.
                json.add(option.key, JSON.toJsonTree(option.get()));
            }
            Files.createDirectories(path.getParent());
            // Writing a sibling ".tmp" file first and then moving it over the target means a
            // failed write does not leave a half-written settings file in place.
            final Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temporary, JSON.toJson(json) + "\n");
            Files.move(
                temporary,
                path,
                StandardCopyOption.REPLACE_EXISTING
            );
            // Records the new time so the next reload sees an unchanged file and does not reparse
            // what was just written.
            modified = Files.getLastModifiedTime(path).toMillis();
        } catch (final IOException exception) {
            // A failed save switches the server feature off, just like a failed load.
            if (group == GhostConfig.SPEC) {
                GhostConfig.ENABLED.set(false);
            }
            WeltaTec.LOGGER.error("Saving WeltaTec configuration", exception);
        }
    }
}
