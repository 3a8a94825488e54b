// Stand-in for the Paper API (Minecraft server): entity attributes.
package org.bukkit.attribute;

/** Entity attributes. */
public enum Attribute {
    MAX_HEALTH
}
