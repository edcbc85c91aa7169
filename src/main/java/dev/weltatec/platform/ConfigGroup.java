/*
 * Collects typed config options in registration order and holds one save callback. The factory
 * methods wrap each key and initial value with a validator predicate, and callers run save after
 * changing values. Initial values are stored without going through the validator.
 */
package dev.weltatec.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class ConfigGroup {
    private final List<ConfigOption<?>> options = new ArrayList<>();
    /**
     * Defaults to a no-op so save() can be called before any saver is installed.
     */
    private Runnable save = () -> {};
    public List<ConfigOption<?>> options() { return List.copyOf(options); }
    public void saver(Runnable save) { this.save = save; }
    public void save() { save.run(); }
    public <T> ConfigOption<T> option(String key, T initial, Predicate<Object> validator) { var option = new ConfigOption<>(key, initial, validator); options.add(option); return option; }
    public ConfigOption<Boolean> bool(String key, boolean initial) { return option(key, initial, value -> value instanceof Boolean); }
    /**
     * The bounds are inclusive, and only Integer instances pass, so a Long holding 5 is rejected.
     */
    public ConfigOption<Integer> integer(String key, int initial, int min, int max) { return option(key, initial, value -> value instanceof Integer number && number >= min && number <= max); }
    public ConfigOption<Long> number(String key, long initial, long min, long max) { return option(key, initial, value -> value instanceof Long number && number >= min && number <= max); }
}
