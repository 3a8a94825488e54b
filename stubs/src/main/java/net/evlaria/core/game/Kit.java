// Replacement for EvlaRia-Core: the items a game hands every player at the start.
package net.evlaria.core.game;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Items handed to every player when a match starts. */
public record Kit(String id, Component name, Material icon, List<ItemStack> items) {

    public static Builder builder(String id) {
        return new Builder(id);
    }

    /** Builds a {@link Kit}. */
    public static final class Builder {
        private final String id;
        private final List<ItemStack> items = new ArrayList<>();
        private Component name;
        private Material icon = Material.BARREL;

        private Builder(String id) {
            this.id = id;
            this.name = Component.text(id);
        }

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder icon(Material icon) {
            this.icon = icon;
            return this;
        }

        public Builder item(ItemStack item) {
            items.add(item.clone());
            return this;
        }

        public Kit build() {
            return new Kit(id, name, icon, List.copyOf(items));
        }
    }
}
