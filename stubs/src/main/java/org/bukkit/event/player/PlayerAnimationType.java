// Stand-in for the Paper API (Minecraft server): player animations.
package org.bukkit.event.player;

/** Player animations. */
public enum PlayerAnimationType {
    ARM_SWING
}
