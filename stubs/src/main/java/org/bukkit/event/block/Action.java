// Stand-in for the Paper API (Minecraft server): what a player's click did.
package org.bukkit.event.block;

/** Kinds of click. */
public enum Action {
    /**
     * Paper also has the left-click actions and PHYSICAL.
     */
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
