// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only what WeltaTec uses.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Fired on the mod bus (the bus library has no IModBusEvent marker to implement).
public class RegisterPayloadHandlersEvent extends Event {
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version); }
}
