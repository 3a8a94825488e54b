// Stand-in for the Paper API (Minecraft server): an item's display name and flags.
package org.bukkit.inventory.meta;

import java.util.Objects;

import net.kyori.adventure.text.Component;

/** An item's display name and unbreakable flag; items with equal meta stack. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private boolean unbreakable;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.unbreakable = unbreakable;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Only name and unbreakable count here; Paper also compares lore and enchantments.
        return o instanceof ItemMeta m && m.unbreakable == unbreakable && Objects.equals(m.displayName, displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, unbreakable);
    }
}
