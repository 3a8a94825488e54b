// Stand-in for the Paper API (Minecraft server): a namespaced id such as minecraft:oak_log.
package org.bukkit;

/** A namespaced id; {@code toString()} gives {@code namespace:key}. */
public record NamespacedKey(String namespace, String key) {
    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
