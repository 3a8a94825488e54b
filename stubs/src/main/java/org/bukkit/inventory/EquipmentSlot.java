// Stand-in for the Paper API (Minecraft server): equipment slots.
package org.bukkit.inventory;

/** Equipment slots; an interaction comes from one hand. */
public enum EquipmentSlot {
    /**
     * Paper also has OFF_HAND and the armour slots.
     */
    HAND
}
