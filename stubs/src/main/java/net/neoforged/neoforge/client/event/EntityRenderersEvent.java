// Stand-in for NeoForge's EntityRenderersEvent: only what WeltaTec uses.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

// Fired on the mod bus (the bus library has no IModBusEvent marker to implement).
public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {}
}
