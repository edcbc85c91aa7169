// Stand-in for Minecraft 26.3's Identifier: only what WeltaTec uses.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace, path;
    private Identifier(String namespace, String path) { this.namespace = namespace; this.path = path; }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        // Throws IllegalArgumentException, where the game throws its own identifier exception
        // type.
        if (!(namespace + ":" + path).matches("[a-z0-9_.-]*:[a-z0-9_.\\-/]*")) throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        return new Identifier(namespace, path);
    }
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return fromNamespaceAndPath(colon < 1 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
    }
    public static Identifier tryParse(String text) {
        try { return parse(text); } catch (IllegalArgumentException e) { return null; }
    }
    public boolean equals(Object o) { return o instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path); }
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    public String toString() { return namespace + ":" + path; }
}
