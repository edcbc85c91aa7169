// Stand-in for Fabric API's ResourceManagerHelper: only what WeltaTec uses.
package net.fabricmc.fabric.api.resource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new ConcurrentHashMap<>();
    // Run in order on each resource (re)load of this pack type.
    public final List<SimpleSynchronousResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {}

    public static ResourceManagerHelper get(PackType type) { return HELPERS.computeIfAbsent(type, key -> new ResourceManagerHelper()); }

    /**
     * Repeated ids are kept here; Fabric skips them.
     */
    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) { listeners.add(listener); }
}
