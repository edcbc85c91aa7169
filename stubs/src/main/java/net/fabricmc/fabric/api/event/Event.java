// Stand-in for Fabric API's Event: only what WeltaTec uses.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

// Array-backed: each register replaces the listener snapshot and rebuilds the invoker from it.
public final class Event<T> {
    private final Function<List<T>, T> factory;
    private List<T> listeners = List.of();
    private volatile T invoker;

    public Event(Function<List<T>, T> factory) {
        this.factory = factory;
        this.invoker = factory.apply(listeners);
    }

    public synchronized void register(T listener) {
        List<T> next = new ArrayList<>(listeners);
        next.add(Objects.requireNonNull(listener, "listener"));
        listeners = List.copyOf(next);
        invoker = factory.apply(listeners);
    }

    public T invoker() { return invoker; }
}
