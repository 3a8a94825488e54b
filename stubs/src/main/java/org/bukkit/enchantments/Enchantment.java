// Stand-in for the Paper API (Minecraft server): item enchantments.
package org.bukkit.enchantments;

/** Item enchantments. */
public enum Enchantment {
    EFFICIENCY
}
