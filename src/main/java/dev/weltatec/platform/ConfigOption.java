/*
 * Holds one setting that reads and writes either its own field or, once bound, an external
 * supplier and consumer. The validator supplied by the group guards every set.
 */
package dev.weltatec.platform;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ConfigOption<T> {
    public final String key;
    public final T defaultValue;
    private final Predicate<Object> validator;
    private T value;
    private Supplier<T> reader;
    private Consumer<T> writer;
    public ConfigOption(String key, T initial, Predicate<Object> validator) { this.key = key; this.defaultValue = initial; this.value = initial; this.validator = validator; }
    public T get() { return reader == null ? value : reader.get(); }
    /**
     * Validation runs before either write path, so a bound writer never receives a rejected value.
     * After bind, the local field keeps its last value and is no longer updated.
     */
    public void set(T next) { if (!valid(next)) throw new IllegalArgumentException("Invalid setting: " + key); if (writer == null) value = next; else writer.accept(next); }
    public boolean valid(Object candidate) { return validator.test(candidate); }
    public void bind(Supplier<T> reader, Consumer<T> writer) { this.reader = reader; this.writer = writer; }
}
