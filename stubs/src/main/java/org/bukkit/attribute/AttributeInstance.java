// Stand-in for the Paper API (Minecraft server): an attribute's value on an entity.
package org.bukkit.attribute;

/** An attribute's current value. */
public record AttributeInstance(double getValue) {
}
