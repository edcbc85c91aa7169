// Stand-in for NeoForge's ModConfigSpec: only what WeltaTec uses, backed by night-config's TOML.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Backs every ConfigValue with one shared night-config TOML object. build seeds each default,
 * load(Path) reads the file and resets a missing or failing entry to its default, and save writes
 * the whole object atomically. get and set go straight to that object under the spec's lock.
 * Values carry no comments or ranges, only a validator predicate.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) {
            value.spec = this;
            config.set(value.path, value.defaultValue);
        }
    }

    // Binds the spec to a TOML file and reads it; a missing or invalid entry takes its default,
    // and the file is (re)written when it was missing or anything was corrected.
    public synchronized void load(Path path) {
        file = path;
        CommentedConfig read = TomlFormat.newConfig(LinkedHashMap::new);
        boolean corrected = !Files.exists(path);
        if (!corrected) TomlFormat.instance().createParser().parse(path, read, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> value : values) {
            Object stored = read.get(value.path);
            if (stored == null || !value.validator.test(stored)) {
                stored = value.defaultValue;
                corrected = true;
            }
            config.set(value.path, stored);
        }
        if (corrected) save();
    }

    // Writes the values to the bound file; nothing to do before a file is bound.
    public synchronized void save() {
        if (file == null) return;
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE_ATOMIC);
    }

    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            ConfigValue<T> value = new ConfigValue<>(path, defaultValue, validator);
            values.put(path, value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values.values())); }
    }

    public static final class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;

        private ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @Override public T get() { synchronized (spec) { return spec.config.get(path); } }
        public void set(T value) { synchronized (spec) { spec.config.set(path, value); } }
    }
}
