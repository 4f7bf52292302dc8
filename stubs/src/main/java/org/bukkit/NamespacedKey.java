// Stand-in for the Bukkit API (no registry reached here serves it): a namespace:key pair.
package org.bukkit;

import java.util.Objects;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey fromString(String string) {
        // Without a colon this throws, whereas Bukkit reads such a string as a key in the
        // minecraft namespace.
        int colon = string.indexOf(':');
        return new NamespacedKey(string.substring(0, colon), string.substring(colon + 1));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
