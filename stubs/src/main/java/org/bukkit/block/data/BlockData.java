// Stand-in for the Paper API (Minecraft server): a block state, material plus properties.
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block state such as {@code minecraft:barrel[facing=up]}. */
public record BlockData(Material getMaterial, String getAsString) {

    /** The item that places this block. */
    public Material getPlacementMaterial() {
        return getMaterial;
    }
}
