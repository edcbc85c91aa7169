// Stand-in for authlib's PropertyMap (an immutable multimap): only what WeltaTec uses.
package com.mojang.authlib.properties;

import com.google.common.collect.ForwardingMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

public final class PropertyMap extends ForwardingMultimap<String, Property> {
    private final Multimap<String, Property> properties;
    public PropertyMap(Multimap<String, Property> properties) { this.properties = ImmutableMultimap.copyOf(properties); }
    protected Multimap<String, Property> delegate() { return properties; }
}
